package com.zalneno.gcs.service.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

    private static final String TAG = "MyLog";

    /**
     * Logs at error level under one shared tag.
     */
    public static void MyLogE(String msg) {
        Log.e(TAG, msg);
    }
}
