/*
 * Remote expert form: the shared form without address, device list or supplement field.
 */
package com.zalneno.gcs.service.activity.home;

import com.zalneno.gcs.service.global.Global;

/**
 * 远程专家服务的需求表单：没有地址和设备
 */
public class RemoteActivity extends InstallAcitivity {
    public RemoteActivity() {
        super(Global.REMOTE_SERVICE, Global.REMOTE, Global.REMOTEHELP, false, false, null);
    }
}
