/*
 * Repair request form: the shared form with address and device list shown, and no supplement
 * field.
 */
package com.zalneno.gcs.service.activity.home;

import com.zalneno.gcs.service.global.Global;

/**
 * 故障维修服务的需求表单
 */
public class BreakdownActivity extends InstallAcitivity {
    public BreakdownActivity() {
        super(Global.ST_REPAIR_SERVICE, Global.BREAKDOWN, Global.BREAKHELP, true, true, null);
    }
}
