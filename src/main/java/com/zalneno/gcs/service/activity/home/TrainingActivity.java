/*
 * Training form: the address is shown, there is no device list, and the supplement field titled
 * 培训内容 is required.
 */
package com.zalneno.gcs.service.activity.home;

import com.zalneno.gcs.service.global.Global;

/**
 * 培训服务的需求表单：填写培训内容
 */
public class TrainingActivity extends InstallAcitivity {
    public TrainingActivity() {
        super(Global.TRAINING_SERVICE, Global.TRAINING, Global.TRAININGHELP, true, false, "培训内容");
    }
}
