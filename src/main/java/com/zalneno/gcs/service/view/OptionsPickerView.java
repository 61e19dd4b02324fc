/*
 * Three-column picker over nested lists. Column two shows options2Items for the first wheel's
 * current index, and column three shows options3Items for the first two wheels' indices. setPicker
 * stores the lists and starts every column at index 0. With linkage on, a finished scroll on
 * wheel1 or wheel2 rebuilds the columns to its right and resets them to their first item.
 * onConfirm reports the three current indices to the listener.
 */
package com.zalneno.gcs.service.view;

import android.content.Context;

import com.zalneno.gcs.service.adapter.timeselecterl.ArrayWheelAdapter;

import java.util.ArrayList;

/**
 * 三级联动选择器（省、市、区）：换省时刷新市和区，换市时刷新区
 */
public class OptionsPickerView<T> extends BasePickerView {

    private ArrayList<T> options1Items;
    private ArrayList<ArrayList<T>> options2Items;
    private ArrayList<ArrayList<ArrayList<T>>> options3Items;
    private boolean linkage;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        super(context);
        wheel1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                if (linkage) {
                    showOptions2(0);
                    showOptions3(0);
                }
            }
        });
        wheel2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                if (linkage) {
                    showOptions3(0);
                }
            }
        });
    }

    /**
     * @param linkage 是否联动
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        this.linkage = linkage;
        wheel1.setAdapter(new ArrayWheelAdapter<T>(options1Items));
        // setPicker resets the selection, so call setSelectOptions after it. Before setPicker,
        // setSelectOptions returns without doing anything.
        setSelectOptions(0, 0, 0);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wheel1.setCyclic(cyclic1);
        wheel2.setCyclic(cyclic2);
        wheel3.setCyclic(cyclic3);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        if (options1Items == null || options1Items.isEmpty()) {
            return;
        }
        wheel1.setCurrentItem(option1);
        // Order matters: wheel1 must be positioned before column two's list is chosen, and wheel2
        // before column three's. showOptions2 and showOptions3 read the current items of the
        // wheels to their left.
        showOptions2(option2);
        showOptions3(option3);
    }

    private void showOptions2(int option2) {
        // Column two always uses the list for wheel1's current item, even without linkage.
        // setCurrentItem does not check the index; a non-cyclic wheel clamps it when the index is
        // read.
        wheel2.setAdapter(new ArrayWheelAdapter<T>(options2Items.get(wheel1.getCurrentItem())));
        wheel2.setCurrentItem(option2);
    }

    private void showOptions3(int option3) {
        wheel3.setAdapter(new ArrayWheelAdapter<T>(options3Items.get(wheel1.getCurrentItem()).get(wheel2.getCurrentItem())));
        wheel3.setCurrentItem(option3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.optionsSelectListener = listener;
    }

    @Override
    protected void onConfirm() {
        if (optionsSelectListener != null && options1Items != null && !options1Items.isEmpty()) {
            optionsSelectListener.onOptionsSelect(wheel1.getCurrentItem(), wheel2.getCurrentItem(), wheel3.getCurrentItem());
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
