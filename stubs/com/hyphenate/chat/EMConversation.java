package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the chat SDK, which no registry serves: the messages with one partner, oldest first. */
public class EMConversation {

    private final String conversationId;
    private final List<EMMessage> messages = new CopyOnWriteArrayList<>();

    EMConversation(String conversationId) {
        this.conversationId = conversationId;
    }

    /** The partner's chat id. */
    public String conversationId() {
        return conversationId;
    }

    public List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    void appendMessage(EMMessage message) {
        messages.add(message);
    }
}
