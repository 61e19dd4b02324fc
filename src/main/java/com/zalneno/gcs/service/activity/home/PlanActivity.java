/*
 * Pre-sales plan form: the shared form without address, device list or supplement field.
 */
package com.zalneno.gcs.service.activity.home;

import com.zalneno.gcs.service.global.Global;

/**
 * 售前方案服务的需求表单：没有地址和设备
 */
public class PlanActivity extends InstallAcitivity {
    public PlanActivity() {
        super(Global.PLANSERVICE, Global.PLAN, Global.PLANHELP, false, false, null);
    }
}
