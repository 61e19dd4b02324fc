/*
 * Writes one chat value to the private "chat_data" preferences file, choosing the typed put method
 * from the value's runtime class.
 */
package com.zalneno.gcs.service.achuanxin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天用到的本地数据（如对方头像地址），按值的类型保存
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "chat_data";

    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, such as String, is stored as its toString text, and null is stored
            // as a null string.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply saves to disk in the background, so the method returns before the file is written.
        editor.apply();
    }
}
