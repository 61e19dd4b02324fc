/*
 * Shows short messages: plain or centred system toasts, a centred toast that uses the inflated
 * toast_dialog layout as its view, and a loading dialog. The loading dialog is held in one static
 * field, so showLoadingToast and dismissLoadingToast act on the same dialog whichever screen calls
 * them.
 */
package com.zalneno.gcs.service.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.gcs.service.R;

/**
 * 提示工具：普通Toast、居中Toast、对话框样式Toast和加载中提示
 */
public class ToastUtils {

    /** 同一时间只有一个加载提示 */
    private static ProgressDialog loadingDialog;

    public static void set(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 屏幕中间显示
     */
    public static void setCenter(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showDialogToast(Context context, int resId) {
        showDialogToast(context, context.getString(resId));
    }

    /**
     * 对话框样式的提示，屏幕中间显示
     */
    public static void showDialogToast(Context context, String text) {
        // The layout's root must be a TextView, or this cast throws ClassCastException.
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.toast_dialog, null);
        view.setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 显示加载中，已有的先关闭
     */
    public static void showLoadingToast(Context context) {
        // Closing any earlier dialog first keeps only one loading dialog on screen. The new dialog
        // belongs to the given context.
        dismissLoadingToast();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("加载中...");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public static void dismissLoadingToast() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The field is cleared even when the dialog is no longer showing, for example after a
        // back-key cancel. This drops its context and makes a repeat call harmless.
        loadingDialog = null;
    }
}
