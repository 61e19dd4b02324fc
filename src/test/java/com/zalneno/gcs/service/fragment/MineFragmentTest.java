/*
 * Exercises the screens reached from the Mine tab against the reset backend store, signed in as
 * user 10001. Each test builds an activity, waits on Backend until its list or page has loaded,
 * then follows clicks through the intents that were started. next() replays a started intent into
 * a new activity so that screens chain. pullDown() and touch() send raw touch events for
 * pull-to-refresh and for the rating stars. Effects on the server are checked by reading the store
 * while holding its lock.
 */
package com.zalneno.gcs.service.fragment;

import static com.zalneno.gcs.service.Screens.started;
import static com.zalneno.gcs.service.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.activity.MainActivity;
import com.zalneno.gcs.service.activity.mine.CollectgcsActivity;
import com.zalneno.gcs.service.activity.mine.ConfirmCheckActivity;
import com.zalneno.gcs.service.activity.mine.HelpActivity;
import com.zalneno.gcs.service.activity.mine.MySafeguardActivity;
import com.zalneno.gcs.service.activity.mine.OpinionActivity;
import com.zalneno.gcs.service.activity.order.EngineerInfoActivity;
import com.zalneno.gcs.service.activity.order.FinishedOrderActivity;
import com.zalneno.gcs.service.activity.order.OrderRightsingActivity;
import com.zalneno.gcs.service.fragment.opinionl.GoonAdviceActivity;
import com.zalneno.gcs.service.fragment.opinionl.YourAdvicingActivity;
import com.zalneno.gcs.service.utils.ShareUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** The screens of Mine's rows: collected engineers, rights cases, feedback, help and about. */
@RunWith(AppTestRunner.class)
public class MineFragmentTest {
    /**
     * Reset store for each test; it is read only inside synchronized blocks.
     */
    private Store store;

    @Before
    public void setUp() {
        store = Backend.reset();
        Backend.signIn("10001");
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Builds and sets up the activity of the given type from the intent that Screens.started
     * returns for it, so extras pass through unchanged.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup();
    }

    /**
     * A single event whose down time and event time are both now, with no meta state.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * A finger drags the list down from the top and lets go: the layout starts refreshing. Robolectric
     * draws no frames, so the end of the spinner's move, which tells the layout's listener, is played here.
     */
    private static void pullDown(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // Goes down at y 10, moves from 40 to 640 in steps of 30 (21 moves), and lifts at 640: a
        // 630-pixel pull from the horizontal middle.
        float x = layout.getWidth() / 2f;
        touch(layout, MotionEvent.ACTION_DOWN, x, 10);
        for (int y = 40; y <= 640; y += 30) {
            touch(layout, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(layout, MotionEvent.ACTION_UP, x, 640);
        assertTrue(layout.isRefreshing());
        // mListener is the support library's private field; if it is renamed, this throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * The resource id the star image was inflated from, compared against the mipmap star levels.
     */
    private static int star(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.gcsstarcon_tv)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the row, opens the HelpActivity it started, and checks that the title and the URL
     * loaded in its WebView match.
     */
    private static void opens(MainActivity main, int row, String title, String url) {
        main.findViewById(row).performClick();
        HelpActivity help = next(main, HelpActivity.class).get();
        assertEquals(title, text(help, R.id.alltitle_allTitleName));
        assertEquals(url, shadowOf((WebView) help.findViewById(R.id.activity_help_wb)).getLastLoadedUrl());
    }

    @Test
    public void helpAndAboutRowsOpenTheirPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        // The Mine fragment's views exist only after the tab switch has gone through.
        Backend.waitFor(() -> main.findViewById(R.id.fragment_mine_help) != null);
        opens(main, R.id.fragment_mine_help, "帮助", "http://203.0.113.10/Help/help_c.html");
        opens(main, R.id.fragment_aboutus, "关于我们", "http://203.0.113.10/AboutUS/aboutus.html");
    }

    @Test
    public void collectedEngineersAreListedOpenProfileAndChatAndReloadOnPull() throws Exception {
        CollectgcsActivity a = Robolectric.buildActivity(CollectgcsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.collectgcs_lv);
        // Waits for both rows and for the second row's avatar to finish loading, so the rows
        // checked below are complete.
        Backend.waitFor(() -> list.getChildCount() == 2
                && ((ImageView) list.getChildAt(1).findViewById(R.id.gcsHead_img)).getDrawable() instanceof BitmapDrawable);
        View row = list.getChildAt(0);
        assertEquals("张伟", text(row, R.id.gcsName_tv));
        assertEquals("GC0001", text(row, R.id.gcsIdNum_tv));
        // Engineer 20001 shows five stars and 陈静 shows two.
        assertEquals(R.mipmap.xfive, star(row));
        assertEquals("陈静", text(list.getChildAt(1), R.id.gcsName_tv));
        assertEquals(R.mipmap.xtwo, star(list.getChildAt(1)));

        // Both the profile link and the contact link pass the engineer's userId, 20001 for the
        // first row.
        row.findViewById(R.id.gotogcsdetail).performClick();
        assertEquals("20001", started(a, EngineerInfoActivity.class).getStringExtra("userId"));
        row.findViewById(R.id.contact_tv).performClick();
        assertEquals("20001", started(a, ChatActivity.class).getStringExtra("userId"));

        // Removes the collection straight from the store, so only a reload can make the row
        // disappear.
        synchronized (store) {
            store.collects.get("10001").remove("20001");
        }
        pullDown(a.findViewById(R.id.activity_gcs_swiperefresh));
        Backend.waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.gcsName_tv).equals("陈静"));

        // With the stored access_token replaced, a pull must still end the refreshing state
        // instead of leaving the spinner on.
        ShareUtils.setString(a, "access_token", "expired");
        SwipeRefreshLayout refresh = a.findViewById(R.id.activity_gcs_swiperefresh);
        pullDown(refresh);
        Backend.waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void rightsCasesOpenByStateAndConfirmingAnOpenOneLeadsToRatingTheEngineer() {
        MySafeguardActivity a = Robolectric.buildActivity(MySafeguardActivity.class).setup().get();
        ListView list = a.findViewById(R.id.activity_mysafeguard_lv);
        // Two cases: the open one ("进行中") in row 0 and the ended one ("已结束") in row 1.
        Backend.waitFor(() -> list.getChildCount() == 2);
        View open = list.getChildAt(0);
        assertEquals("进行中", text(open, R.id.item_mysafeguardState));
        assertEquals("防火墙运维培训", text(open, R.id.mysafeneedtype));
        assertEquals("已结束", text(list.getChildAt(1), R.id.item_mysafeguardState));

        // An ended case opens the finished-order screen, which loads order 30017.
        list.getChildAt(1).performClick();
        FinishedOrderActivity finished = next(a, FinishedOrderActivity.class).get();
        Backend.waitFor(() -> text(finished, R.id.activity_finished_order_tv_no).equals("订单号：DD2024022030017"));

        // An open case opens the confirm screen with its reason and two photos; the second photo
        // is awaited until it is a loaded bitmap.
        open.performClick();
        ConfirmCheckActivity check = next(a, ConfirmCheckActivity.class).get();
        RecyclerView photos = check.findViewById(R.id.activity_saferight_recyclerview);
        Backend.waitFor(() -> photos.getChildCount() == 2
                && ((ImageView) photos.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
        assertEquals("约定两天课程，实际只讲了一天，实验环境也没有准备。", text(check, R.id.activity_saferight_et_reason));
        check.findViewById(R.id.activity_your_right_tv_order_detail).performClick();
        OrderRightsingActivity disputed = next(check, OrderRightsingActivity.class).get();
        Backend.waitFor(() -> text(disputed, R.id.activity_order_rights_ing_tv_no).equals("订单号：DD2024032830013"));

        // Commit opens the rating popup; the test waits for it to appear before touching the
        // stars.
        check.findViewById(R.id.activity_your_right_btn_commit).performClick();
        Backend.waitFor(() -> shadowOf(check.getApplication()).getLatestPopupWindow() != null);
        View popup = shadowOf(check.getApplication()).getLatestPopupWindow().getContentView();
        // An x far past the right end of the first bar gives its top score (5), and x = 1 on the
        // second gives 1, as the asserts below show.
        touch(popup.findViewById(R.id.popup_bottom_engineer_score_star1), MotionEvent.ACTION_DOWN, 10000, 5);
        touch(popup.findViewById(R.id.popup_bottom_engineer_score_star2), MotionEvent.ACTION_DOWN, 1, 5);
        ((EditText) popup.findViewById(R.id.popup_bottom_engineer_score_et)).setText("最后补上了实验课。");
        popup.findViewById(R.id.popup_bottom_engineer_score_btn).performClick();
        // Waits until the submit has started the next screen, which must be MainActivity.
        Backend.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        started(check, MainActivity.class);
        // Confirming completes order 30013, ends rights record 40001, and stores both scores as
        // strings.
        synchronized (store) {
            assertEquals("完成", store.order("30013").get("status").getAsString());
            assertEquals("已结束", store.rights.get("40001").get("rightsStatus").getAsString());
            JsonObject score = store.order("30013").getAsJsonObject("engineerScore");
            assertEquals("5", score.get("satisfaction").getAsString());
            assertEquals("1", score.get("speciality").getAsString());
        }
    }

    @Test
    public void feedbackIsSentListedAndAThreadIsContinued() throws Exception {
        OpinionActivity a = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        ListView mine = a.findViewById(R.id.fragment_yoradvicelv);
        // Two earlier feedback items are loaded before the new one is sent.
        Backend.waitFor(() -> mine.getChildCount() == 2);
        type(a, R.id.adviceTitleEdit, "希望支持夜间服务");
        type(a, R.id.inputAdviceEdit, "晚上十点后也能下单。");
        type(a, R.id.adviceEmailEdit, "liming@example.com");
        ((Switch) a.findViewById(R.id.switch2)).setChecked(true);
        a.findViewById(R.id.pleaseSubmit).performClick();
        Backend.waitFor(() -> "您的建议已收到!感谢!我们会尽快答复您".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (store) {
            // 50003 is the id the store gives this new advice.
            JsonObject sent = store.advices.get("50003");
            assertEquals("晚上十点后也能下单。", sent.get("describeInfo").getAsString());
            assertEquals("liming@example.com", sent.get("contantMail").getAsString());
            assertEquals("1", sent.get("canContant").getAsString());
        }

        // Tab 1 is the "我的意见" list; clicking the parent of its custom view selects the tab.
        TabLayout.Tab tab = ((TabLayout) a.findViewById(R.id.activity_opinion_tl)).getTabAt(1);
        assertEquals("我的意见", ((TextView) tab.getCustomView()).getText().toString());
        ((View) tab.getCustomView().getParent()).performClick();
        // The new advice shows only after a pull; it comes first, making three rows.
        pullDown(a.findViewById(R.id.fragment_youradviceRresh));
        Backend.waitFor(() -> mine.getChildCount() == 3);
        assertEquals("希望支持夜间服务", text(mine.getChildAt(0), R.id.item_your_advice_title));
        // Row 2 is the earlier thread titled "希望增加发票开具功能".
        mine.getChildAt(2).performClick();

        ActivityController<YourAdvicingActivity> c = next(a, YourAdvicingActivity.class);
        ListView thread = c.get().findViewById(R.id.activity_youradivicing_lv);
        // The adapter is set asynchronously; 5 entries make up the thread before the reply.
        Backend.waitFor(() -> thread.getAdapter() != null && thread.getAdapter().getCount() == 5);
        assertEquals("希望增加发票开具功能", text(thread, R.id.activity_youradvicing_titleTv));
        // Staff replies and the user's own messages are labelled differently in the title field.
        assertEquals("示例平台客服:", text(thread.getChildAt(1), R.id.item_youradvicing_titleTv));
        assertEquals("我", text(thread.getChildAt(2), R.id.item_youradvicing_titleTv));
        assertEquals("大概什么时候上线？", text(thread.getChildAt(2), R.id.item_youradvicing_contentTv));

        thread.findViewById(R.id.activity_youradvicing_goon_tv).performClick();
        GoonAdviceActivity goon = next(c.get(), GoonAdviceActivity.class).get();
        assertEquals("希望增加发票开具功能", text(goon, R.id.activity_goonadvice_titleEd));
        type(goon, R.id.activity_goonadvice_contentEd, "上线后请邮件通知我。");
        goon.findViewById(R.id.activity_goon_pleaseSubmit).performClick();
        // Submitting the follow-up finishes GoonAdviceActivity.
        Backend.waitFor(goon::isFinishing);

        // Returning to the thread screen runs it through pause, stop, restart, start and resume,
        // which reloads it to 6 entries.
        c.pause().stop().restart().start().resume();
        Backend.waitFor(() -> thread.getAdapter().getCount() == 6);
        // Scrolls until position 5 is visible, because ListView has child views only for visible
        // rows.
        thread.setSelection(5);
        Backend.waitFor(() -> thread.getLastVisiblePosition() == 5);
        // The child index is the adapter position minus the first visible position.
        View last = thread.getChildAt(4 - thread.getFirstVisiblePosition());
        assertEquals("我", text(last, R.id.item_youradvicing_titleTv));
        assertEquals("上线后请邮件通知我。", text(last, R.id.item_youradvicing_contentTv));
    }
}
