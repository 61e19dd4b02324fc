/*
 * Handles an incoming-call broadcast: it returns at once when the chat helper reports no login;
 * otherwise it reads the caller and call-type extras and only logs that a call arrived.
 */
package com.zalneno.gcs.service.achuanxin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.util.EMLog;

/**
 * incoming call receiver
 *
 */
public class CallReceiver extends BroadcastReceiver{
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        if(!DemoHelper.getInstance().isLoggedIn()){
            return;
        }
        
        intent.getStringExtra("from");
        intent.getStringExtra("type");

        EMLog.d("CallReceiver", "app received a incoming call");
    }
}
