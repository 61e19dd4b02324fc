/*
 * Checks a phone number or email address against a regex that must match the whole string, and
 * shows a toast when it fails.
 */
package com.zalneno.gcs.service.utils;

import android.content.Context;

/**
 * 输入校验，不通过时提示
 */
public class InputCheck {

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean checkPhone(Context context, String phone) {
        if (phone.matches("1\\d{10}")) {
            return true;
        }
        ToastUtils.set(context, "请输入正确的手机号");
        return false;
    }

    public static boolean checkEmail(Context context, String email) {
        if (email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            return true;
        }
        ToastUtils.set(context, "请输入正确的邮箱地址");
        return false;
    }
}
