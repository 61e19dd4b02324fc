package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the chat SDK, which no registry serves: keeps the messages sent, in memory, in the
 * conversations of the account that sent them (one per partner), and hands each to the message listeners.
 */
public class EMChatManager {

    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<>();
    private final Set<EMMessageListener> messageListeners = new CopyOnWriteArraySet<>();

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /** The conversations are in memory already: nothing to load. */
    public void loadAllConversations() {
    }

    /** The current user's conversations by partner chat id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new HashMap<>(conversationsOf(EMClient.getInstance().getCurrentUser()));
    }

    /** The current user's conversation with {@code id}, or null before the first message. */
    public synchronized EMConversation getConversation(String id) {
        return conversationsOf(EMClient.getInstance().getCurrentUser()).get(id);
    }

    public void sendMessage(EMMessage message) {
        synchronized (this) {
            Map<String, EMConversation> conversations = conversationsOf(message.getFrom());
            EMConversation conversation = conversations.get(message.getTo());
            if (conversation == null) {
                conversation = new EMConversation(message.getTo());
                conversations.put(message.getTo(), conversation);
            }
            conversation.appendMessage(message);
        }
        List<EMMessage> messages = Collections.singletonList(message);
        for (EMMessageListener listener : messageListeners) {
            listener.onMessageReceived(messages);
        }
    }

    private Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new HashMap<>();
            conversationsByUser.put(user, conversations);
        }
        return conversations;
    }
}
