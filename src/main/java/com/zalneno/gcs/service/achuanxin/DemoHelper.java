/*
 * Tells whether a Hyphenate user is signed in, through one shared instance that checks whether
 * EMClient has a current user.
 */
package com.zalneno.gcs.service.achuanxin;

import com.hyphenate.chat.EMClient;

/**
 * 环信的登录状态。
 */
public class DemoHelper {
    private static final DemoHelper instance = new DemoHelper();

    public static DemoHelper getInstance() {
        return instance;
    }

    /**
     * 是否已登录环信
     */
    public boolean isLoggedIn() {
        return EMClient.getInstance().getCurrentUser() != null;
    }
}
