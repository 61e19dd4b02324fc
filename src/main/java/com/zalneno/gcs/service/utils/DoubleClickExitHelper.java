/*
 * Turns the back key into a two-press exit: the first press shows a hint, and a second press
 * within two seconds closes every tracked activity.
 */
package com.zalneno.gcs.service.utils;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * 再按一次返回键退出程序
 */
public class DoubleClickExitHelper {

    private static final long EXIT_INTERVAL = 2000;

    private final Activity mActivity;
    private long mLastBackTime;
    private Toast mExitToast;

    public DoubleClickExitHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * 在 Activity 的 onKeyDown 中调用返回键
     * @return 已处理返回 true
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        long now = System.currentTimeMillis();
        // mLastBackTime starts at 0, so the first press always lands here. A press at 10000 then
        // one at 11500 (1500 ms apart) exits. A press at 12500 instead shows the hint again and
        // restarts the window.
        if (now - mLastBackTime > EXIT_INTERVAL) {
            mLastBackTime = now;
            mExitToast = Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT);
            mExitToast.show();
        } else {
            mExitToast.cancel();
            mActivity.finish();
            ActivityCollector.finishAll();
        }
        return true;
    }
}
