package com.zalneno.gcs.service.achuanxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ChatTest {
    @Before
    public void setUp() {
        Backend.reset();
        Backend.signIn("10001");
    }

    @After
    public void tearDown() {
        EMClient.getInstance().logout(true);
    }

    @Test
    public void aChatShowsThePartnersNameAndKeepsWhatIsSent() {
        chatLogin("kh10001", "hx10001pw");
        ChatActivity chat = open("20003");
        // The partner's name comes from the backend, so it is waited for rather than asserted at
        // once; texts gathers every TextView in the window.
        Backend.waitFor(() -> texts(chat).contains("刘工"));
        EditText input = find(chat.getWindow().getDecorView(), EditText.class);
        input.setText("交换机明天上午能到吗？");
        // find returns the first Button in a depth-first walk, so this relies on the send button
        // being the first Button in the layout.
        find(chat.getWindow().getDecorView(), Button.class).performClick();
        // An emptied input is the sign that the screen took the send.
        assertEquals("", input.getText().toString());
        assertTrue(messages(chat).contains("交换机明天上午能到吗？"));
        // The last stored message of the conversation must be the one just sent, from the chat
        // account logged in above.
        List<EMMessage> kept = EMClient.getInstance().chatManager().getConversation("20003").getAllMessages();
        assertEquals("kh10001", kept.get(kept.size() - 1).getFrom());
        assertEquals("交换机明天上午能到吗？", kept.get(kept.size() - 1).getBody());

        ChatActivity again = open("20003");
        Backend.waitFor(() -> messages(again).contains("交换机明天上午能到吗？"));

        Intent it = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "20003");
        // This activity goes through pause, saveInstanceState and stop before its list is read.
        // Its intent also lacks the chatType extra that open adds, so the check covers a chat
        // screen that has left the foreground.
        ActivityController<ChatActivity> left = Robolectric.buildActivity(ChatActivity.class, it)
                .create().start().resume().pause().saveInstanceState(new Bundle()).stop();
        Backend.waitFor(() -> messages(left.get()).contains("交换机明天上午能到吗？"));
    }

    @Test
    public void theIncomingCallReceiverAnswersOnlyWhenTheChatIsLoggedIn() {
        Context app = RuntimeEnvironment.getApplication();
        Intent call = new Intent("com.zalneno.gcs.service.action.INCOMING_CALL").setPackage(app.getPackageName())
                .putExtra("from", "20001").putExtra("type", "voice");
        app.sendBroadcast(call);
        // Idling the main looper delivers the broadcast before the log is read, so an empty
        // CallReceiver log means the receiver ignored it while chat is logged out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("CallReceiver").isEmpty());

        chatLogin("kh10001", "hx10001pw");
        app.sendBroadcast(call);
        Backend.waitFor(() -> !ShadowLog.getLogsForTag("CallReceiver").isEmpty());
        assertEquals("app received a incoming call", ShadowLog.getLogsForTag("CallReceiver").get(0).msg);
    }

    private static void chatLogin(String account, String password) {
        // The callbacks do nothing; success is judged below by getCurrentUser equalling the
        // account, so a failed login leaves that condition false.
        EMClient.getInstance().login(account, password, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        Backend.waitFor(() -> account.equals(EMClient.getInstance().getCurrentUser()));
    }

    /** Opens the chat as the order screens do. */
    private static ChatActivity open(String partner) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userId", partner).putExtra("chatType", EMMessage.ChatType.Chat);
        return Robolectric.buildActivity(ChatActivity.class, it).setup().get();
    }

    private static List<String> messages(ChatActivity chat) {
        ListView list = find(chat.getWindow().getDecorView(), ListView.class);
        List<String> shown = new ArrayList<>();
        // A missing ListView yields an empty list instead of an exception. Each item becomes text
        // through String.valueOf, so a match needs an item whose toString equals the message text.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            shown.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return shown;
    }

    private static List<String> texts(ChatActivity chat) {
        List<String> shown = new ArrayList<>();
        collect(chat.getWindow().getDecorView(), shown);
        return shown;
    }

    private static void collect(View view, List<String> shown) {
        if (view instanceof TextView) {
            shown.add(((TextView) view).getText().toString());
        }
        // Preorder walk, parent before children, so texts come out in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), shown);
        }
    }

    /**
     * Returns the first view of the type in depth-first preorder, the root itself included, or
     * null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
