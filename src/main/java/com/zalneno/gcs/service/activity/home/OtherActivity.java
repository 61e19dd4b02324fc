/*
 * Other-service form: the address is shown, there is no device list, and the supplement field
 * titled 内容 is required.
 */
package com.zalneno.gcs.service.activity.home;

import com.zalneno.gcs.service.global.Global;

/**
 * 其它服务的需求表单：填写服务内容
 */
public class OtherActivity extends InstallAcitivity {
    public OtherActivity() {
        super(Global.OTHER_SERVICE, Global.OTHER, Global.OTHERHELP, true, false, "内容");
    }
}
