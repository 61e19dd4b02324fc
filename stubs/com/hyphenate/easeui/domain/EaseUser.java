package com.hyphenate.easeui.domain;

/** Stand-in for the chat SDK's UI kit (EaseUI), which no registry serves: a chat user. */
public class EaseUser {

    private final String username;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
