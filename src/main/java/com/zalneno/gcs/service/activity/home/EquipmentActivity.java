/*
 * Equipment check form: address and devices are shown, and InstallAcitivity renames the content
 * label.
 */
package com.zalneno.gcs.service.activity.home;

import com.zalneno.gcs.service.global.Global;

/**
 * 设备巡检服务的需求表单
 */
public class EquipmentActivity extends InstallAcitivity {
    public EquipmentActivity() {
        super(Global.EQUIP_CHECK, Global.EQUIPMENT, Global.EQUIPMENTHELP, true, true, null);
    }
}
