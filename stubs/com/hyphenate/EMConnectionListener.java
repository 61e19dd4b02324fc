package com.hyphenate;

/** Stand-in for the chat SDK, which no registry serves: told when the chat connection comes or goes. */
public interface EMConnectionListener {

    void onConnected();

    /** @param errorCode an {@link EMError} code */
    void onDisconnected(int errorCode);
}
