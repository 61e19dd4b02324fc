package com.zalneno.gcs.service.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.gcs.service.app.DigitalApp;

/**
 * 用全局Context加载布局
 */
public class InflateUtils {

    public static View inflate(int layoutId, ViewGroup root, boolean attachToRoot) {
        // Uses the application context, so inflated views take the app theme rather than an
        // activity's. This works only after DigitalApp.onCreate has run.
        return LayoutInflater.from(DigitalApp.context).inflate(layoutId, root, attachToRoot);
    }
}
