package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the chat SDK, which no registry serves: the chat client. Login asks the app's server
 * {@code GET http://im.stub/im/login?username=&password=} (through the JVM's proxy settings), which
 * answers {@code {"result":"success"}} or {@code {"result":"failed","message":"..."}}.
 */
public class EMClient {

    private static final EMClient instance = new EMClient();

    private final OkHttpClient http = new OkHttpClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final Set<EMConnectionListener> connectionListeners = new CopyOnWriteArraySet<>();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    /** Checks the chat account on a background thread; the callback and the listeners are called there. */
    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(() -> {
            HttpUrl url = HttpUrl.get("http://im.stub/im/login").newBuilder()
                    .addQueryParameter("username", username)
                    .addQueryParameter("password", password)
                    .build();
            try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
                JSONObject answer = new JSONObject(response.body().string());
                if (!"success".equals(answer.optString("result"))) {
                    callback.onError(EMError.USER_AUTHENTICATION_FAILED, answer.optString("message"));
                    return;
                }
            } catch (IOException | JSONException e) {
                callback.onError(EMError.SERVER_NOT_REACHABLE, e.getMessage());
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onDisconnected(EMError.SERVER_NOT_REACHABLE);
                }
                return;
            }
            currentUser = username;
            callback.onSuccess();
            for (EMConnectionListener listener : connectionListeners) {
                listener.onConnected();
            }
        }).start();
    }

    /** @param unbindToken kept for the callers; the stand-in has no push token */
    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    /** The chat id logged in, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
