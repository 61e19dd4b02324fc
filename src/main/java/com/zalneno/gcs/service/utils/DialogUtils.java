package com.zalneno.gcs.service.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框：先 getProgressDialog，再 showProgressDialog，完成后 dismissProgressDialog
 */
public class DialogUtils {

    /**
     * One shared dialog. Each getProgressDialog call replaces it, and the show and dismiss methods
     * act on the latest one.
     */
    private static ProgressDialog progressDialog;

    public static ProgressDialog getProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    public static void showProgressDialog(String message) {
        // Needs a prior getProgressDialog call, otherwise progressDialog is null here.
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        // Does nothing when no dialog was created or when it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
