package com.hyphenate;

/** Stand-in for the chat SDK, which no registry serves: the answer to a login. */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
