/*
 * Drives the customer's screens for an open demand and its engineers: the applicant list and
 * choosing an applicant, calling or chatting with an applicant, raising the price, cancelling with
 * a reason, the cancelled-order view, an engineer profile with collecting and paged ratings, and
 * taps on screens whose data never loaded. Each test resets the Store and signs in first. open()
 * turns its varargs into key/value intent extras. Data arrives asynchronously, so assertions come
 * after Backend.waitFor. Started activities are taken from Robolectric's shadow queue and rebuilt
 * with the same intent, and the Store is read or changed under its lock to set up or check server
 * state.
 */
package com.zalneno.gcs.service.activity.order;

import static com.zalneno.gcs.service.Screens.started;
import static com.zalneno.gcs.service.Screens.text;
import static com.zalneno.gcs.service.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.activity.MainActivity;
import com.zalneno.gcs.service.activity.mine.CollectgcsActivity;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(AppTestRunner.class)
public class DemandsAndEngineersTest {
    private Store store;

    @Before
    public void setUp() {
        store = Backend.reset();
        Backend.signIn("10001");
    }

    @Test
    public void aDemandShowsItsApplicantsAndChoosingOneOpensTheAgreementScreenAtSelected() {
        DemandApplyingActivity a = open(DemandApplyingActivity.class, "ticketId", "30001");
        ListView lv = a.findViewById(R.id.activity_demand_applying_lv);
        // The seeded demand has three applicants, and the rows exist only after the list is laid
        // out.
        Backend.waitFor(() -> lv.getChildCount() == 3);
        assertEquals("DD2024052030001", text(a, R.id.activity_demand_applying_tv_orderno));
        assertEquals("2000.00", text(a, R.id.activity_demand_applying_tv_price));
        // With applicants present, the price-raising area stays hidden; the no-applicant test
        // shows the opposite case.
        assertEquals(View.GONE, a.findViewById(R.id.activity_demand_applying_center_ll).getVisibility());
        assertEquals("刘工", text(lv.getChildAt(2), R.id.item_orders_programmers_name));
        // Clicking the third row (position 2, id 2) opens that applicant's profile with the row's
        // user id.
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(EngineerInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("20003", info.getStringExtra("userId"));

        a.findViewById(R.id.activity_demand_applying_rl_detail).performClick();
        Activity detail = Robolectric.buildActivity(OrdersDetailActivity.class, shadowOf(a).getNextStartedActivity())
                .setup().get();
        assertEquals("机房交换机安装调试", text(detail, R.id.activity_order_detail_tv_style));

        // The second row's choose button, then the dialog's confirm; the dialog closes at once,
        // before the server answers.
        lv.getChildAt(1).findViewById(R.id.item_orders_programmers_btn_choose_ta).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_ta_confirm).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // peek does not take the intent off the queue, so the getNextStartedActivity call below
        // still returns it.
        Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProgrammerProtocolingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("已选择", next.getStringExtra("status"));
        assertEquals("30001", next.getStringExtra("ticketId"));
        // The server records both the new status and the second row's engineer as the chosen one.
        synchronized (store) {
            assertEquals("已选择", store.order("30001").get("status").getAsString());
            assertEquals("20002", store.order("30001").get("_chosen").getAsString());
        }
        ProgrammerProtocolingActivity p = Robolectric.buildActivity(ProgrammerProtocolingActivity.class, next)
                .setup().get();
        // The agreement screen loads the chosen engineer separately, so the test waits for the
        // name before clicking.
        Backend.waitFor(() -> text(p, R.id.item_orders_programmers_name).equals("王工"));
        p.findViewById(R.id.activity_programmer_protocol_layout_engineer).performClick();
        assertEquals("20002", shadowOf(p).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void anApplicantsPhoneIsDialledOnlyWithThePermissionAndChatOpensWithTheEngineer() {
        DemandApplyingActivity a = open(DemandApplyingActivity.class, "ticketId", "30001");
        ListView lv = a.findViewById(R.id.activity_demand_applying_lv);
        Backend.waitFor(() -> lv.getChildCount() == 3);
        View contact = lv.getChildAt(1).findViewById(R.id.item_orders_programmers_contacts);
        contact.performClick();
        assertEquals("13600000002", text(popup(), R.id.popup_contact_ta_phone_number));
        // Without CALL_PHONE granted, dialling only requests the permission.
        popup().findViewById(R.id.popup_contact_ta_ll_dial).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Drops whatever the first click queued, so the assertNull below sees only what the denial
        // starts.
        shadowOf(a).getNextStartedActivity();
        // The denial is delivered with request code 100, so the screen must have asked with that
        // code for the result to be handled.
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拨打电话权限被拒绝", toast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Once the application holds the permission, the dial line starts an ACTION_CALL intent
        // directly, with no request.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.performClick();
        popup().findViewById(R.id.popup_contact_ta_ll_dial).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13600000002", call.getDataString());

        // The popup is opened again for each action, because choosing a line from it closes it.
        contact.performClick();
        popup().findViewById(R.id.popup_contact_ta_hx).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20002", chat.getStringExtra("userId"));
    }

    @Test
    public void withoutApplicantsItWaitsThenOffersToRaiseThePriceAndRefusesANewPriceNotAboveTheOld() {
        String seeded;
        synchronized (store) {
            // Saves the seeded creation date so it can be put back after the first screen has read
            // the altered one.
            seeded = store.order("30002").get("creatDate").getAsString();
            // Sets the creation date 440 minutes back, in the same pattern the store uses; at that
            // age the raise-price views stay hidden.
            store.order("30002").addProperty("creatDate", LocalDateTime.now().minusMinutes(440)
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }
        DemandApplyingActivity young = open(DemandApplyingActivity.class, "ticketId", "30002");
        // Waits for the load before restoring the date; otherwise this screen could read the
        // restored value.
        Backend.waitFor(() -> text(young, R.id.activity_demand_applying_tv_price).length() > 0);
        synchronized (store) {
            store.order("30002").addProperty("creatDate", seeded);
        }
        DemandApplyingActivity a = open(DemandApplyingActivity.class, "ticketId", "30002");
        Backend.waitFor(() -> text(a, R.id.activity_demand_applying_tv_price).length() > 0);
        for (int id : new int[]{R.id.activity_demand_applying_top_ll, R.id.activity_demand_applying_center_ll,
                R.id.activity_demand_applying_text_bt}) {
            // Each of the three raise-price views is hidden on the 440-minute-old order and
            // visible with the older seeded date.
            assertEquals(View.GONE, young.findViewById(id).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }

        // An empty price is refused with the toast, and the dialog stays open.
        assertTrue(raise(a, "").isShowing());
        assertEquals("新价格必须大于原价格", toast());
        // 800 equals the old price of 800.00, so it is also refused, and this time the dialog
        // closes.
        Dialog dialog = raise(a, "800");
        assertEquals("新价格必须大于原价格", toast());
        assertFalse(dialog.isShowing());
        // 1000 is above 800, so it is sent to the server. The screen then shows 1000.00, while the
        // store keeps the raw value 1000.
        raise(a, "1000");
        Backend.waitFor(() -> "修改成功".equals(toast()));
        assertEquals("1000.00", text(a, R.id.activity_demand_applying_tv_price));
        synchronized (store) {
            assertEquals("1000", store.order("30002").get("totalprice").getAsString());
        }
    }

    @Test
    public void cancellingTakesAReasonFromTheOpenersListOrAnOtherTextAndLeavesTheDemandCancelled() {
        DemandApplyingActivity a = open(DemandApplyingActivity.class, "ticketId", "30002");
        Backend.waitFor(() -> text(a, R.id.activity_demand_applying_tv_price).length() > 0);
        a.findViewById(R.id.activity_demand_applying_btn_cancel_order).performClick();
        CancelOrderActivity c = Robolectric.buildActivity(CancelOrderActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // When the cancel screen is opened from the demand, it offers reasons 1, 2 and 7 only.
        assertReasons(c, "127");
        c.findViewById(R.id.activity_cancel_order_btn_commit).performClick();
        assertEquals("请选择取消原因", toast());
        // The last option needs free text; the typed text becomes the stored reason.
        c.findViewById(R.id.activity_cancel_order_rb7).performClick();
        c.findViewById(R.id.activity_cancel_order_btn_commit).performClick();
        assertEquals("请描述您的其他原因", toast());
        ((EditText) c.findViewById(R.id.activity_cancel_order_et)).setText("预算不足");
        c.findViewById(R.id.activity_cancel_order_btn_commit).performClick();
        Backend.waitFor(() -> "取消成功".equals(toast()));
        // A successful cancellation goes back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertCancelled("30002", "预算不足");

        // When the cancel screen is opened with the WaitingServiceMoneyActivity marker, it offers
        // reasons 3 to 7 instead.
        CancelOrderActivity w = open(CancelOrderActivity.class, "ticketId", "30008",
                "activity", "WaitingServiceMoneyActivity");
        assertReasons(w, "34567");
        w.findViewById(R.id.activity_cancel_order_rb5).performClick();
        w.findViewById(R.id.activity_cancel_order_btn_commit).performClick();
        // The navigation after the server reply marks when the cancellation has been stored.
        Backend.waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
        // For a listed option, the option's own label is stored as the reason.
        assertCancelled("30008", "价格原因");
    }

    @Test
    public void aCancelledOrderShowsItsNumberStatusServiceAndDate() {
        CanceledDemandActivity c = open(CanceledDemandActivity.class, "ticketId", "30016");
        Backend.waitFor(() -> text(c, R.id.activity_canceled_demand_tv_status).length() > 0);
        assertEquals("订单号：DD2024030530016", text(c, R.id.activity_canceled_demand_tv_orderno));
        assertEquals("取消", text(c, R.id.activity_canceled_demand_tv_status));
        assertEquals("打印服务器故障", text(c, R.id.activity_canceled_demand_service_name));
        assertEquals("2024-03-05 09:20", text(c, R.id.activity_canceled_demand_publish_time));
    }

    @Test
    public void aCollectedEngineersProfileShowsDetailsCollectsAndPagesItsGoodRatings() {
        // Appends nine deep copies of the first history rating, with distinct names and days 1 to
        // 9 of one month. The added good ratings push the list past one page, which loads 10 items
        // first and 12 after a pull-up.
        synchronized (store) {
            JsonArray history = store.engineers.get("20001").getAsJsonArray("_history");
            for (int i = 1; i <= 9; i++) {
                JsonObject rating = history.get(0).getAsJsonObject().deepCopy();
                rating.addProperty("serviceName", "旧项目" + i);
                rating.addProperty("finishDate", "2022-01-0" + i + " 10:00:00");
                history.add(rating);
            }
        }
        CollectgcsActivity collected = Robolectric.buildActivity(CollectgcsActivity.class).setup().get();
        ListView rows = collected.findViewById(R.id.collectgcs_lv);
        // The signed-in user's collected list holds two engineers.
        Backend.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.gotogcsdetail).performClick();
        EngineerInfoActivity a = Robolectric.buildActivity(EngineerInfoActivity.class,
                shadowOf(collected).getNextStartedActivity()).setup().get();
        Backend.waitFor(() -> text(a, R.id.activity_engineer_info_user_name).length() > 0);
        assertEquals("张工", text(a, R.id.activity_engineer_info_user_name));
        assertEquals("GC0001", text(a, R.id.activity_engineer_info_job_id));
        assertEquals("13", text(a, R.id.activity_engineer_info_all_order));
        assertEquals("12", text(a, R.id.activity_engineer_info_good_text));
        assertEquals("0", text(a, R.id.activity_engineer_info_bad_text));
        ViewGroup certificates = a.findViewById(R.id.activity_engineer_info_ll_container);
        assertEquals(2, certificates.getChildCount());
        assertEquals("华为HCIE认证", text(certificates.getChildAt(1), R.id.textview_line_txt));
        // image() returns the resource id the drawable was created from, so the star level and the
        // collect icon can be compared with mipmap ids.
        assertEquals(R.mipmap.xfive, image(a, R.id.activity_engineer_info_level_star));
        assertEquals(R.mipmap.shixin, image(a, R.id.activity_engineer_info_iamge_iscollect));

        // Each tap toggles the collection on the server; the icon changes only after the reply,
        // and collects() then reads the same change from the store.
        a.findViewById(R.id.activity_engineer_info_iamge_iscollect).performClick();
        Backend.waitFor(() -> image(a, R.id.activity_engineer_info_iamge_iscollect) == R.mipmap.kongxin);
        assertFalse(collects());
        a.findViewById(R.id.activity_engineer_info_iamge_iscollect).performClick();
        Backend.waitFor(() -> image(a, R.id.activity_engineer_info_iamge_iscollect) == R.mipmap.shixin);
        assertTrue(collects());

        a.findViewById(R.id.activity_engineer_info_rl_good_eva).performClick();
        EvaluateActivity good = Robolectric.buildActivity(EvaluateActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        PullToRefreshLayout ptr = good.findViewById(R.id.activity_evaluate_ptr);
        ListView list = (ListView) ptr.getPullableView();
        // The first page holds 10 ratings.
        Backend.waitFor(() -> list.getCount() == 10);
        // Selecting the last row puts the list at its bottom, where an upward drag loads more
        // instead of refreshing.
        list.setSelection(9);
        // idle(0) runs tasks already due, such as the layout that the selection causes.
        idle(0);
        // A drag of -400 pixels moves the finger upward; see drag().
        drag(ptr, -400);
        // Advances the main looper two seconds so callbacks the layout posts with delays can run.
        idle(2000);
        Backend.waitFor(() -> list.getCount() == 12);
        // The layout's third child is the footer text; after loading it returns to its idle
        // pull-up label.
        assertEquals("上拉加载更多", ((TextView) ptr.getChildAt(2)).getText().toString());
        // The twelfth item is the day-1 copy, and it shows only the date part of its finish time,
        // followed by a space.
        assertEquals("2022-01-01 ", text(list.getAdapter().getView(11, null, list), R.id.item_evaluate_finish_time));
    }

    @Test
    public void theMiddleAndBadListsShowOnlyTheirRatingsAndAnEmptyListSaysSo() {
        EngineerInfoActivity a = open(EngineerInfoActivity.class, "userId", "20003");
        // This engineer has one bad rating and no middle ratings.
        Backend.waitFor(() -> text(a, R.id.activity_engineer_info_bad_text).equals("1"));
        assertEquals("0", text(a, R.id.activity_engineer_info_mid_text));
        a.findViewById(R.id.activity_engineer_info_rl_bad_eva).performClick();
        EvaluateActivity bad = Robolectric.buildActivity(EvaluateActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = (ListView) ((PullToRefreshLayout) bad.findViewById(R.id.activity_evaluate_ptr)).getPullableView();
        Backend.waitFor(() -> list.getCount() == 1);
        assertEquals("多次返工才调通。", text(list.getAdapter().getView(0, null, list), R.id.item_evaluate_get_evaluate));

        a.findViewById(R.id.activity_engineer_info_rl_mid_eva).performClick();
        // Only setup is needed; the empty middle list shows nothing but a toast.
        Robolectric.buildActivity(EvaluateActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("暂无数据", toast());
    }

    @Test
    public void tapsOnScreensWhoseOrderOrEngineerDidNotLoadOpenOnlyWhatTheIdAlone() {
        // This ticket id gives screens that never fill in an order; tap() asserts that none of the
        // listed clicks start an activity.
        String other = "39999";
        tap(open(WaitingServiceMoneyActivity.class, "ticketId", other, "status", "请您托管服务费"),
                R.id.activity_waiting_service_money_engineer, R.id.activity_waiting_service_money_tv_contacta,
                R.id.activity_waiting_service_money_cancel_choose, R.id.activity_waiting_service_money_btn);
        tap(open(OrderOperatingActivity.class, "ticketId", other), R.id.activity_order_operating_rl_orders,
                R.id.activity_order_operating_rl_engineer_info, R.id.activity_order_operating_tv_contact_ta,
                R.id.activity_order_operating_btn_reject_check);
        tap(open(FinishedOrderActivity.class, "ticketId", other), R.id.activity_finished_order_ll_detail,
                R.id.activity_finished_order_look_service_protocol, R.id.activity_finished_order_tv_summary,
                R.id.activity_finished_order_look_process, R.id.activity_finished_order_programmer_eva);
        tap(open(CanceledDemandActivity.class, "ticketId", other), R.id.activity_canceled_demand_tv_resend);
        synchronized (store) {
            // Without _chosen the order loads but has no engineer, so the engineer and
            // cancel-choice taps start nothing.
            store.order("30008").remove("_chosen");
        }
        WaitingServiceMoneyActivity noEngineer = open(WaitingServiceMoneyActivity.class, "ticketId", "30008", "status", "请您托管服务费");
        Backend.waitFor(() -> text(noEngineer, R.id.activity_waiting_service_money_service_yq).length() > 0);
        tap(noEngineer, R.id.activity_waiting_service_money_engineer, R.id.activity_waiting_service_money_cancel_choose);
        // For an engineer that does not load, collecting does nothing, but the good-ratings row
        // still opens the list with the id alone.
        EngineerInfoActivity engineer = open(EngineerInfoActivity.class, "userId", "29999");
        tap(engineer, R.id.activity_engineer_info_iamge_iscollect);
        engineer.findViewById(R.id.activity_engineer_info_rl_good_eva).performClick();
        assertEquals("29999", started(engineer, EvaluateActivity.class).getStringExtra("userId"));

        // The cancel buttons on both screens still open CancelOrderActivity with just the ticket
        // id, even though the order never loaded.
        for (Class<? extends Activity> screen : new Class[]{WaitingServiceMoneyActivity.class, DemandApplyingActivity.class}) {
            Activity a = open(screen, "ticketId", other);
            a.findViewById(screen == DemandApplyingActivity.class ? R.id.activity_demand_applying_btn_cancel_order
                    : R.id.activity_waiting_service_money_cancel_order).performClick();
            assertEquals(other, started(a, CancelOrderActivity.class).getStringExtra("ticketId"));
        }
    }

    /**
     * Clicks every id in order and then checks that the queue is empty; getNextStartedActivity
     * returns the oldest queued intent, so a start from any click fails the check.
     */
    private static void tap(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Tells whether the signed-in user's collected set in the store holds the engineer whose
     * profile is under test.
     */
    private boolean collects() {
        synchronized (store) {
            return store.collects.get("10001").contains("20001");
        }
    }

    private static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends DOWN, two MOVEs and UP at x = 100, all with one timestamp. With dy = -400, y goes 300,
     * 250, -100, -100, an upward drag in two steps.
     */
    private static void drag(View ptr, int dy) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 8},
                {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}}) {
            MotionEvent event = MotionEvent.obtain(t, t, e[0], 100, 300 + e[1], 0);
            ptr.dispatchTouchEvent(event);
            // recycle returns the event to MotionEvent's pool once it has been dispatched.
            event.recycle();
        }
    }

    /**
     * Opens a new raise dialog each call and checks that it shows the old price before entering
     * the new one. It returns the dialog so the caller can check whether it stayed open.
     */
    private Dialog raise(Activity a, String price) {
        a.findViewById(R.id.activity_demand_applying_btn_add_money).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The original-price field is read through the decor view, where text() can search the
        // dialog's content.
        assertEquals("800.00", text(dialog.getWindow().getDecorView(), R.id.dialog_add_money_et_origin_price));
        ((EditText) dialog.findViewById(R.id.dialog_add_money_et_new_price)).setText(price);
        dialog.findViewById(R.id.dialog_add_money_tv_confirm).performClick();
        return dialog;
    }

    private void assertCancelled(String ticketId, String reason) {
        synchronized (store) {
            assertEquals("取消", store.order(ticketId).get("status").getAsString());
            assertEquals(reason, store.order(ticketId).get("_cancelReason").getAsString());
        }
    }

    /**
     * shown lists the visible reasons as digits. For example, with "127", rb1, rb2 and rb7 must be
     * VISIBLE and rb3 to rb6 GONE. Single digits suffice because there are seven options.
     */
    private static void assertReasons(Activity c, String shown) {
        int[] ids = {R.id.activity_cancel_order_rb1, R.id.activity_cancel_order_rb2, R.id.activity_cancel_order_rb3,
                R.id.activity_cancel_order_rb4, R.id.activity_cancel_order_rb5, R.id.activity_cancel_order_rb6,
                R.id.activity_cancel_order_rb7};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown.contains("" + (i + 1)) ? View.VISIBLE : View.GONE, c.findViewById(ids[i]).getVisibility());
        }
    }

    /**
     * extras alternate key then value, so an odd count throws ArrayIndexOutOfBoundsException. The
     * explicit component lets the screen's own class receive the intent.
     */
    private static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            it.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, it).setup().get();
    }

    /**
     * Contact actions appear in a popup window, reached through the application's shadow as the
     * latest one shown.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
