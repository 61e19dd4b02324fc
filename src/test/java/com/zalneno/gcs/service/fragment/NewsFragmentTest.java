/*
 * Checks the Messages tab of MainActivity against the chat SDK and the reset store. The test logs
 * into EMClient as the signed-in customer, sends messages to engineer 20001 and to "demo_user" a
 * few milliseconds apart, and expects the conversation list ordered with the newest first. Each
 * row shows a name and picture looked up from the store. Clicking a row opens ChatActivity and
 * saves that contact's picture URL in the "chat_data" preferences. Rows are read by asking the
 * adapter for fresh views and searching them by type.
 */
package com.zalneno.gcs.service.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import server.Store;

@RunWith(AppTestRunner.class)
public class NewsFragmentTest {
    private Store store;

    @Before
    public void setUp() {
        store = Backend.reset();
        Backend.signIn("10003");
    }

    @After
    public void tearDown() {
        // Logs out after each test so the next login starts from no current user.
        EMClient.getInstance().logout(true);
    }

    @Test
    public void theMessagesTabListsTheConversationsWithNamesAndPicturesAndOpensOne() throws InterruptedException {
        // The callbacks do nothing; the test waits on getCurrentUser instead.
        EMClient.getInstance().login("kh10003", "hx10003pw", new EMCallBack() {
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
        Backend.waitFor(() -> "kh10003".equals(EMClient.getInstance().getCurrentUser()));
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("布线图纸已发您邮箱", "20001"));
        // The 5 ms gap gives the two messages distinct times, so "demo_user" is the newer
        // conversation and lists first.
        Thread.sleep(5);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("请问发票怎么开？", "demo_user"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_news).performClick();
        // The fragment is attached and its view created only after the tab click has been handled.
        Backend.waitFor(() -> news(main) != null && news(main).getView() != null);
        ListView list = find(news(main).getView(), ListView.class);
        // Waits for both rows, the second named 张工, and for row 0's picture, so the names and
        // images below have loaded.
        Backend.waitFor(() -> list.getAdapter().getCount() == 2 && "张工".equals(name(list, 1))
                && find(list.getAdapter().getView(0, null, list), ImageView.class).getDrawable() != null);
        assertEquals("平台客服", name(list, 0));
        assertNotNull(find(list.getAdapter().getView(1, null, list), ImageView.class).getDrawable());

        // Clicks position 0 through a freshly made row view; the id passed is 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("demo_user", chat.getStringExtra("userId"));
        String picture;
        synchronized (store) {
            picture = store.staff.get("demo_user").get("headPortrait").getAsString();
        }
        // The key is the contact's userId followed by "picUrl".
        assertEquals(picture, main.getSharedPreferences("chat_data", Context.MODE_PRIVATE).getString("demo_userpicUrl", null));

        Thread.sleep(5);
        // A newer message to 20001, then a refresh, moves 张工 to the top.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("图纸收到了吗？", "20001"));
        news(main).refresh();
        Backend.waitFor(() -> "张工".equals(name(list, 0)));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("20001", shadowOf(main).getNextStartedActivity().getStringExtra("userId"));
        synchronized (store) {
            picture = store.engineers.get("20001").get("headPortrait").getAsString();
        }
        assertEquals(picture, main.getSharedPreferences("chat_data", Context.MODE_PRIVATE).getString("20001picUrl", null));
    }

    /**
     * Returns the first NewsFragment the activity's fragment manager holds, or null while the tab
     * has not been created.
     */
    private static NewsFragment news(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment) {
                return (NewsFragment) f;
            }
        }
        return null;
    }

    /**
     * Text of the first TextView found in a newly made row view for that position.
     */
    private static String name(ListView list, int position) {
        return find(list.getAdapter().getView(position, null, list), TextView.class).getText().toString();
    }

    /**
     * Depth-first and parent first: returns the view itself if it matches, otherwise the first
     * match among its children in order, or null. Views that are not groups fail the loop test at
     * once.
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
