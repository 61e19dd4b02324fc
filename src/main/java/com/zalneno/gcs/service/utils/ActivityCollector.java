/*
 * Tracks activities in a static list so that finishAll can close them all at once.
 */
package com.zalneno.gcs.service.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开过的Activity，退出程序时全部关闭
 */
public class ActivityCollector {

    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void finishAll() {
        for (Activity activity : activities) {
            // Skips activities that are already finishing. The list is then emptied, so a later
            // finishAll starts fresh.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
