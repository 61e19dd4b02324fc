/*
 * Keeps the application context in a static field for code that has no context of its own, and
 * shows the shared network error toasts.
 */
package com.zalneno.gcs.service.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.zalneno.gcs.service.utils.ToastUtils;

/**
 * 应用入口，保存全局Context，统一网络请求的出错提示
 */
public class DigitalApp extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both static methods below use this field, so they work only after onCreate has run.
        context = getApplicationContext();
    }

    /**
     * 请求出错（连不上服务器、超时等）
     * @param message 异常信息，只写日志
     */
    public static void netWorkErrorTips(String message) {
        Log.e("DigitalApp", "网络请求出错：" + message);
        ToastUtils.dismissLoadingToast();
        ToastUtils.set(context, "网络连接失败，请检查网络");
    }

    /**
     * 服务器返回失败
     */
    public static void netWorkFailTips() {
        ToastUtils.dismissLoadingToast();
        ToastUtils.set(context, "请求失败，请稍后重试");
    }
}
