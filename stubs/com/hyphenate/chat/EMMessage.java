package com.hyphenate.chat;

/** Stand-in for the chat SDK, which no registry serves: a text message of a single chat. */
public class EMMessage {

    public enum ChatType { Chat }

    private final String from;
    private final String to;
    private final String body;
    private final long msgTime = System.currentTimeMillis();

    private EMMessage(String from, String to, String body) {
        this.from = from;
        this.to = to;
        this.body = body;
    }

    /** A text from the current user to the chat id {@code to}; send it with {@link EMChatManager#sendMessage}. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), to, content);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** The text of the message. */
    public String getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
