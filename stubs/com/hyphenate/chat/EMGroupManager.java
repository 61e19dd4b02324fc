package com.hyphenate.chat;

/** Stand-in for the chat SDK, which no registry serves: the stand-in has single chats only, so no groups. */
public class EMGroupManager {

    public void loadAllGroups() {
    }
}
