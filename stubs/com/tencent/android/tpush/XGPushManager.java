// Stand-in for the XG push SDK, which no registry serves: a local push service with no network. A
// registration succeeds on the main thread with a device token made from the account and the package
// name (their SHA-1 in hex).
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XGPushManager {

    public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
        final String token;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((account + "@" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
            token = String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        if (XGPushConfig.debug) {
            Log.d("XGPush", "registered " + account + ", token " + token);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(token, 0));
    }
}
