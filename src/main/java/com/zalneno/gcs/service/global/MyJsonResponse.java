/*
 * Base callback for server replies. Both hooks do nothing, so subclasses override only the outcome
 * they handle and keep the context for their own use.
 */
package com.zalneno.gcs.service.global;

import android.content.Context;

import org.json.JSONObject;

/**
 * 接口返回的处理：成功、失败各一个回调，子类按需覆盖
 */
public class MyJsonResponse {

    protected Context context;

    public MyJsonResponse(Context context) {
        this.context = context;
    }

    public void onMySuccess(JSONObject result) {
    }

    public void onMyFailure(JSONObject result) {
    }
}
