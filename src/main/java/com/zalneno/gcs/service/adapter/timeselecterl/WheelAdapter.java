/*
 * Gives positional access to a sequence of T: fetch by index, count, and reverse lookup.
 */
package com.zalneno.gcs.service.adapter.timeselecterl;

public interface WheelAdapter<T> {
    T getItem(int index);
    int getItemsCount();
    int indexOf(T item);
}
