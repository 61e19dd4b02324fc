/*
 * Implementers expose one display string, which lets any type serve as an entry.
 */
package com.zalneno.gcs.service.bean.needl;

public interface iPickerViewData {
    /**
     * 获取PickerView需要显示的数据
     */
    public String getPickerViewText();
}
