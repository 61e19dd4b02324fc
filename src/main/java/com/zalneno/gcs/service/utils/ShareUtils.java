/*
 * Stores and reads string and boolean values by key in one private preferences file, FILE_NAME,
 * which every method opens through getSp, so all callers share the same store. Writes use apply,
 * so the new value can be read at once and is saved to disk in the background.
 */
package com.zalneno.gcs.service.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的用户信息（登录token、用户资料、标记等）
 */
public class ShareUtils {

    private static final String FILE_NAME = "config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    /**
     * @param value 为null时删除该key
     */
    public static void setString(Context context, String key, String value) {
        // A null value removes the key, so a later getString returns its defValue rather than
        // null.
        if (value == null) {
            getSp(context).edit().remove(key).apply();
        } else {
            getSp(context).edit().putString(key, value).apply();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    /**
     * 注意参数顺序：值在前，key在后
     */
    public static void setBoolean(Context context, boolean value, String key) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 清空所有数据（退出登录）
     */
    public static void clearAllData(Context context) {
        getSp(context).edit().clear().apply();
    }
}
