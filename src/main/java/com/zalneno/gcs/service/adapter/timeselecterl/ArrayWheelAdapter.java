/*
 * Serves wheel entries straight from a list.
 */
package com.zalneno.gcs.service.adapter.timeselecterl;

import java.util.List;

/**
 * 滚轮的列表数据
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
     */
    @Override
    public T getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public int indexOf(T item) {
        // Matches with equals and returns -1 when the item is absent.
        return items.indexOf(item);
    }
}
