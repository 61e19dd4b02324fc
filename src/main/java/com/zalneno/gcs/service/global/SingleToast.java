package com.zalneno.gcs.service.global;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 只用一个Toast，新的提示替换正在显示的
 */
public class SingleToast {

    /**
     * Created on the first call and reused afterwards. Later calls only change the text, so the
     * centred gravity and application context from the first call stay.
     */
    private static Toast toast;

    /**
     * 屏幕中间显示
     */
    public static void showMiddleToast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
