/*
 * Tests MainActivity after Backend.signIn of customer 10001. It covers which fragment and title
 * each bottom tab shows, where the title-bar icon leads on each tab, the two-press back exit, the
 * busy message from customer service, the update dialogs driven by the Store's version entry, and
 * the push device token sent to the server. Store changes are made under its lock before open
 * builds the screen. open builds each screen with an explicit intent from the app context.
 */
package com.zalneno.gcs.service.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.android.tpush.XGPushManager;
import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.activity.mine.HelpActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.fragment.HomeFragment;
import com.zalneno.gcs.service.fragment.MineFragment;
import com.zalneno.gcs.service.fragment.NewsFragment;
import com.zalneno.gcs.service.fragment.OrderFragment;
import com.zalneno.gcs.service.utils.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import server.Store;

/** The main screen after a login: tabs, title-bar icon, back, and the version check and push registration at start. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {
    /**
     * Compared in full, newlines included, against both the optional and the forced dialog.
     */
    private static final String UPDATE = "您好，请升级应用，否则将不能使用功能。\n1. 优化订单列表\n2. 修复已知问题";
    private Store store;

    @Before
    public void setUp() {
        store = Backend.reset();
        Backend.signIn("10001");
    }

    @Test
    public void tabsShowTheirPagesTitlesAndHelpAndBackTwiceLeaves() {
        MainActivity main = open();
        assertTab(main, HomeFragment.class, "神州邦邦服务");
        main.findViewById(R.id.alltitle_liucheng).performClick();
        assertHelp(main, "mainhelp");

        main.findViewById(R.id.rb_order).performClick();
        assertTab(main, OrderFragment.class, "订单");
        ((TabLayout) main.findViewById(R.id.fragment_order_tab)).getTabAt(1).select();
        main.findViewById(R.id.alltitle_liucheng).performClick();
        assertHelp(main, "ORDER_TENDERING");

        main.findViewById(R.id.rb_news).performClick();
        assertTab(main, NewsFragment.class, "消息");
        main.findViewById(R.id.alltitle_liucheng).performClick();
        // On the messages tab the icon goes through customer service, whose answer comes from the
        // backend, so the started chat is waited for; demo_user must be the staff member picked
        // and saved.
        Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("demo_user", chat.getStringExtra("userId"));
        assertEquals("demo_user", ShareUtils.getString(DigitalApp.context, "staffname", null));

        main.findViewById(R.id.rb_mine).performClick();
        assertTab(main, MineFragment.class, "我的");
        // The Mine tab hides the title-bar icon altogether.
        assertEquals(View.GONE, main.findViewById(R.id.alltitle_liucheng).getVisibility());

        // The first back press only shows a toast and keeps the screen; the second press finishes
        // it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void customerServiceOnTheMessagesTabSaysWhenEveryoneIsBusy() {
        synchronized (store) {
            for (JsonObject staff : store.staff.values()) {
                staff.addProperty("busy", true);
            }
        }
        MainActivity main = open();
        main.findViewById(R.id.rb_news).performClick();
        main.findViewById(R.id.alltitle_liucheng).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("客服人员正忙，请稍后再试", message.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void versionBelowTheLastOrTheLimitVersionShowsItsUpdateDialog() {
        synchronized (store) {
            // Raising lastVersion gives the optional dialog, closed with its ignore button.
            // Raising limitVersion as well gives the forced dialog, which uses other layout ids.
            store.version.addProperty("lastVersion", "1.0.1");
        }
        open();
        Backend.waitFor(() -> shownDialog() != null);
        AlertDialog optional = shownDialog();
        assertEquals(UPDATE, ((TextView) optional.findViewById(R.id.dialog_update_content)).getText().toString());
        optional.findViewById(R.id.dialog_update_ignore).performClick();
        assertFalse(optional.isShowing());

        synchronized (store) {
            store.version.addProperty("limitVersion", "1.0.1");
        }
        open();
        Backend.waitFor(() -> shownDialog() != null);
        AlertDialog forced = shownDialog();
        assertEquals(UPDATE, ((TextView) forced.findViewById(R.id.updateContent)).getText().toString());
        // Not cancelable, so only its own updateOk button closes it here.
        assertFalse(shadowOf(forced).isCancelable());
        forced.findViewById(R.id.updateOk).performClick();
        assertFalse(forced.isShowing());
    }

    @Test
    public void theDeviceTokenOfThePushServiceReachesTheServerForThePhone() {
        AtomicReference<Object> token = new AtomicReference<>();
        // Registers with the push library directly to capture the token it hands out. That token
        // is then compared with what the server stored for the phone once MainActivity has
        // started.
        XGPushManager.registerPush(DigitalApp.context, "13800138000", new com.tencent.android.tpush.XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                token.set(data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
        open();
        Backend.waitFor(() -> {
            synchronized (store) {
                return store.deviceTokens.containsKey("13800138000");
            }
        });
        // Read without the lock, after waitFor has already seen the key.
        assertEquals(token.get(), store.deviceTokens.get("13800138000"));
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(DigitalApp.context, MainActivity.class)).setup().get();
    }

    private static AlertDialog shownDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only the latest alert dialog counts, and only while it shows, so a dismissed one from
        // earlier in the test reads as null.
        return d != null && d.isShowing() ? d : null;
    }

    private static void assertTab(MainActivity main, Class<? extends Fragment> page, String title) {
        // The condition is already true, so this wait is only a step taken before the fragments
        // are read.
        Backend.waitFor(() -> true);
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                // Exactly one fragment may be visible: a second visible one fails here, and none
                // leaves shown null, which fails the class check below.
                assertNull(shown);
                shown = f;
            }
        }
        assertEquals(page, shown.getClass());
        assertEquals(title, ((TextView) main.findViewById(R.id.alltitle_allTitleName)).getText().toString());
    }

    private static void assertHelp(MainActivity main, String page) {
        // getNextStartedActivity removes the intent it returns, so each help check sees the first
        // start queued since the previous one.
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(page, help.getStringExtra("WOOID"));
    }
}
