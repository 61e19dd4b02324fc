/*
 * Checks the four order lists in the Orders tab of MainActivity, each a ListView inside a
 * PullToRefreshLayout, against the reset store. openOrdersTab() fills the main field and waits
 * until every list has loaded page one. The tests then drag lists up and down, click rows, and
 * draw the countdown rings of tendering rows. Time moves only by idling the main looper, so hints
 * that reset and countdowns that tick follow the simulated clock. checkRows maps each shown status
 * through screen() to the activity its click must start.
 */
package com.zalneno.gcs.service.fragment.orderwh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.MainActivity;
import com.zalneno.gcs.service.activity.order.CanceledDemandActivity;
import com.zalneno.gcs.service.activity.order.DemandApplyingActivity;
import com.zalneno.gcs.service.activity.order.FinishedOrderActivity;
import com.zalneno.gcs.service.activity.order.OrderOperatingActivity;
import com.zalneno.gcs.service.activity.order.ProgrammerProtocolingActivity;
import com.zalneno.gcs.service.activity.order.WaitingServiceMoneyActivity;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.fragment.OrderFragment;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Store;

@RunWith(AppTestRunner.class)
public class OrderListsTest {
    /**
     * Statuses whose started intent carries a "status" extra; for any other status the extra must
     * be null.
     */
    private static final List<String> WITH_STATUS = Arrays.asList("已选择", "请您生成协议", "工程师生成协议中",
            "工程师确认协议中", "请您确认协议", "请您托管服务费", "实施中", "维权中");
    private Store store;
    /**
     * Set by openOrdersTab; checkRows reads the started intents from it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        store = Backend.reset();
        Backend.signIn("10001");
    }

    @Test
    public void eachListShowsItsOrdersPagesAsPulledUpAndPullingDownReloadsPageOneAndEndsTheRefresh() throws Exception {
        // Page-one row counts for the four tabs, in tab order.
        int[] pageOne = {10, 8, 6, 4};
        ListView[] lists = openOrdersTab();
        for (int i = 0; i < 4; i++) {
            assertEquals(pageOne[i], lists[i].getCount());
        }
        ListView all = lists[0];
        // Scrolls to the last row so an upward drag triggers loading; page two adds 8 rows, for 18
        // in all.
        all.setSelection(9);
        idle(0);
        drag(all, -400);
        assertEquals("正在加载...", hint(all, 2));
        Backend.waitFor(() -> all.getCount() == 18);
        // The loading hint returns to its idle text only after the looper runs 2 s of delayed
        // work.
        idle(2000);
        assertEquals("上拉加载更多", hint(all, 2));

        // Back at the top, every list is dragged down; each one reloads page one, so the full list
        // drops back to 10.
        all.setSelection(0);
        idle(0);
        for (ListView list : lists) {
            drag(list, 400);
            assertEquals("正在刷新...", hint(list, 1));
        }
        Backend.waitFor(() -> all.getCount() == 10);
        idle(2000);
        for (ListView list : lists) {
            assertEquals("下拉刷新", hint(list, 1));
        }
    }

    @Test
    public void eachRowOpensTheScreenOfItsStatusWithTheExtrasThatScreenReads() throws Exception {
        ListView[] lists = openOrdersTab();
        checkRows(lists[0], R.id.item_fragment_order_all_main, R.id.item_fragment_order_all_tv_status);
        // Tab 1 rows use the tendering layout, so its clickable area and status view have other
        // ids.
        checkRows(lists[1], R.id.item_fragment_order_tendering_main_rl, R.id.item_fragment_order_tendering_tv_status);
        checkRows(lists[2], R.id.item_fragment_order_all_main, R.id.item_fragment_order_all_tv_status);
        checkRows(lists[3], R.id.item_fragment_order_all_main, R.id.item_fragment_order_all_tv_status);
    }

    @Test
    public void theRingOfATenderingRowWithoutApplicantsCountsDownTheStageOfTheOrdersAge() throws Exception {
        int[] ages = {10, 60, 200, 500};
        synchronized (store) {
            for (int i = 0; i < ages.length; i++) {
                // Four copies of order 30002 get ticketIds 30020 to 30023 and creation times 10,
                // 60, 200 and 500 minutes ago.
                JsonObject o = store.order("30002").deepCopy();
                o.addProperty("ticketId", "3002" + i);
                o.addProperty("creatDate", LocalDateTime.now().minusMinutes(ages[i])
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                store.orders.put("3002" + i, o);
            }
        }
        ListView list = openOrdersTab()[1];
        View[] rings = new View[6];
        for (int i = 0; i < 6; i++) {
            rings[i] = list.getAdapter().getView(i, null, list).findViewById(R.id.item_fragment_order_tendering_countdownprogress);
        }
        // newest first: ages 10, 60, 200, 500 minutes, then 30002 (years old) and 30001 with applicants
        assertRemaining(20 * 60, rings[0]);
        assertRemaining(90 * 60, rings[1]);
        assertRemaining(250 * 60, rings[2]);
        assertEquals(View.GONE, rings[3].getVisibility());
        assertEquals(View.GONE, rings[4].getVisibility());
        assertEquals(View.GONE, rings[5].getVisibility());

        // After 21 minutes the 10-minute order is 31 minutes old and is in the next stage: 150 −
        // 31 = 119 minutes left. The others count on to 150 − 81 = 69 and 450 − 221 = 229.
        idle(21 * 60 * 1000);
        assertRemaining(120 * 60 - 60, rings[0]);
        assertRemaining(69 * 60, rings[1]);
        assertRemaining(229 * 60, rings[2]);
        // The 200-minute order passes 450 minutes, so its ring hides.
        idle(230 * 60 * 1000);
        assertEquals(View.GONE, rings[2].getVisibility());
    }

    @Test
    public void theAllOrdersListOpenedOfflineFillsWhenTheScreenResumesOnline() {
        // With no active network the all-orders list opens empty; the saved network info is
        // restored before the pause and resume.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.rb_order).performClick();
        idle(0);
        shadowOf(cm).setActiveNetworkInfo(online);
        c.pause().resume();
        OrderFragment orders = null;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            // Keeps the last OrderFragment found; it is null if there is none, and the lookup
            // below then fails.
            orders = f instanceof OrderFragment ? (OrderFragment) f : orders;
        }
        ListView all = (ListView) ((PullToRefreshLayout) orders.getChildFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.fragment_order_all_ptr)).getPullableView();
        Backend.waitFor(() -> all.getCount() == 10);
    }

    /**
     * Opens the tab, picks the four child fragments in order, and waits until each list has rows.
     */
    private ListView[] openOrdersTab() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_order).performClick();
        idle(0);
        OrderFragment orders = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            orders = f instanceof OrderFragment ? (OrderFragment) f : orders;
        }
        ListView[] lists = new ListView[4];
        List<Fragment> tabs = orders.getChildFragmentManager().getFragments();
        for (int i = 0; i < 4; i++) {
            lists[i] = (ListView) ((PullToRefreshLayout) tabs.get(i).getView()
                    .findViewById(R.id.fragment_order_all_ptr)).getPullableView();
            ListView list = lists[i];
            Backend.waitFor(() -> list.getCount() > 0);
        }
        Thread.sleep(300); // each list asks for page one twice (initData, onResume): let the second answer in
        idle(0);
        return lists;
    }

    /**
     * For each row, its shown status must equal the store's status, and a click must start
     * screen(status) with its ticketId. The status text is also the assert message, so a failure
     * names the case.
     */
    private void checkRows(ListView list, int mainId, int statusId) {
        for (int i = 0; i < list.getCount(); i++) {
            OrdersAllBean bean = (OrdersAllBean) list.getAdapter().getItem(i);
            View row = list.getAdapter().getView(i, null, list);
            String status = ((TextView) row.findViewById(statusId)).getText().toString();
            synchronized (store) {
                assertEquals(store.order(bean.getTicketId()).get("status").getAsString(), status);
            }
            row.findViewById(mainId).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(status, screen(status).getName(), next.getComponent().getClassName());
            assertEquals(bean.getTicketId(), next.getStringExtra("ticketId"));
            assertEquals(status, WITH_STATUS.contains(status) ? status : null, next.getStringExtra("status"));
        }
    }

    /**
     * Checks run in order, so "请您确认协议" reaches WaitingServiceMoney before the broader 协议 rule.
     * "工程师确认协议中" and "已选择" go to ProgrammerProtocoling, and any other status goes to
     * OrderOperating.
     */
    private static Class<?> screen(String s) {
        return s.equals("报名中") ? DemandApplyingActivity.class : s.equals("取消") ? CanceledDemandActivity.class
                : s.equals("完成") ? FinishedOrderActivity.class
                : s.matches("请您(确认协议|托管服务费)") ? WaitingServiceMoneyActivity.class
                : s.matches("已选择|.*协议.*") ? ProgrammerProtocolingActivity.class : OrderOperatingActivity.class;
    }

    /**
     * Draws the ring on a 48×48 bitmap and parses its first drawn text as mm:ss. For example,
     * "19:58" gives 1198 seconds, within the allowed 10 of 1200.
     */
    private static void assertRemaining(int seconds, View ring) {
        assertEquals(View.VISIBLE, ring.getVisibility());
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        ring.draw(canvas);
        String[] shown = shadowOf(canvas).getDrawnTextEvent(0).text.split(":");
        int left = Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]);
        assertTrue(left + " left, " + seconds + " expected", Math.abs(left - seconds) <= 10);
    }

    /**
     * Child 1 of the pull layout holds the pull-down hint and child 2 the pull-up hint, as the
     * tests use them.
     */
    private static String hint(ListView list, int index) {
        return ((TextView) ((PullToRefreshLayout) list.getParent()).getChildAt(index)).getText().toString();
    }

    /**
     * Down, a move of dy/8, a move of the full dy, then up, all at x 100. With dy 400 and start 20
     * the y values are 20, 70, 420, 420; with dy −400 and start 300 they are 300, 250, −100, −100.
     */
    private static void drag(ListView list, int dy) {
        PullToRefreshLayout ptr = (PullToRefreshLayout) list.getParent();
        long t = SystemClock.uptimeMillis();
        int y = dy > 0 ? 20 : 300;
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 8},
                {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}}) {
            MotionEvent event = MotionEvent.obtain(t, t, e[0], 100, y + e[1], 0);
            ptr.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Moves the main looper's clock forward by millis and runs what falls due; idle(0) runs only
     * tasks that are already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
