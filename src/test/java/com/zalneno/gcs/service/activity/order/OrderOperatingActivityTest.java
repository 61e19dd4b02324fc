/*
 * Drives the order-in-progress screen through Robolectric against the test backend, which is reset
 * and signed in as user 10001 before each test. Each test opens the screen with a ticket id and an
 * optional status extra, then waits until the step list has rows, since the order arrives
 * asynchronously. Clicks on rows, buttons and popups are followed by reading the views they fill
 * or the intent the screen started. Where the next screen's content matters, that intent is built
 * into the following activity. Results the backend writes are checked in the shared store, read
 * under its monitor.
 */
package com.zalneno.gcs.service.activity.order;

import static com.zalneno.gcs.service.Screens.text;
import static com.zalneno.gcs.service.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.activity.MainActivity;
import com.zalneno.gcs.service.view.RatingBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(AppTestRunner.class)
public class OrderOperatingActivityTest {
    /**
     * Backend data returned by the reset; tests read orders and rights cases from it and change
     * them directly.
     */
    private Store store;

    @Before
    public void setUp() {
        // Fresh data for each test, so status changes made by one test never reach the next.
        store = Backend.reset();
        Backend.signIn("10001");
    }

    @Test
    public void theOrderUnderWayShowsItsStepsWithTheirDrawersItsDetailAndEngineerAndCallsOrChatsWithHim() {
        OrderOperatingActivity a = open("30012", null);
        assertEquals("订单号： DD2024040530012", text(a, R.id.activity_canceled_demand_tv_orderno));
        assertEquals("服务时间： 2024-05-20", text(a, R.id.activity_order_operating_tv_service_time));
        assertEquals("GC0001", text(a, R.id.activity_waiting_money_tv_idno));
        // Rows are zero-based, so row 2 carries the third step.
        assertEquals("第三步：工程师完工", text(row(a, 2), R.id.item_order_operating_step));
        // The fourth row shows no look button, so it has no drawer to open.
        assertEquals(View.INVISIBLE, row(a, 3).findViewById(R.id.item_order_operating_look).getVisibility());

        // The first step's drawer shows the sign-in time and place.
        row(a, 0).findViewById(R.id.item_order_operating_look).performClick();
        assertEquals("2024-05-20 08:55:00", text(a, R.id.signUpTime));
        assertEquals("深圳市南山区科苑路15号", text(a, R.id.signUpLocal));
        // Steps 1 and 2 both open the second drawer, each with its own title and pictures.
        for (int step = 1; step <= 2; step++) {
            row(a, step).findViewById(R.id.item_order_operating_look).performClick();
            assertEquals(step == 1 ? "工程师开工" : "工程师完工", text(a, R.id.drawersecondview_tv_top));
            GridView pictures = a.findViewById(R.id.drawersecondview_gv);
            // The pictures load asynchronously; the wait holds until both grid cells exist and
            // each image view holds a bitmap, so the adapter check below sees a filled grid.
            Backend.waitFor(() -> pictures.getChildCount() == 2 && loaded(pictures, 0) && loaded(pictures, 1));
            // For step 1, item 0 ends with the ticket's start picture; for step 2 it ends with its
            // end picture.
            assertTrue(pictures.getAdapter().getItem(0).toString().endsWith(step == 1 ? "30012-start-1.png" : "30012-end-1.png"));
        }

        a.findViewById(R.id.activity_order_operating_rl_orders).performClick();
        // Robolectric does not start the next screen itself; it is built here from the intent the
        // click recorded.
        OrdersDetailActivity detail = Robolectric.buildActivity(OrdersDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("DD2024040530012", text(detail, R.id.activity_order_detail_tv_orderno));
        a.findViewById(R.id.activity_order_operating_rl_engineer_info).performClick();
        EngineerInfoActivity engineer = Robolectric.buildActivity(EngineerInfoActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // The engineer profile fills asynchronously, so the name is awaited rather than asserted
        // at once.
        Backend.waitFor(() -> text(engineer, R.id.activity_engineer_info_user_name).equals("张工"));

        a.findViewById(R.id.activity_order_operating_tv_contact_ta).performClick();
        // The contact popup shows the engineer's phone number.
        assertEquals("13600000001", text(a.popview, R.id.popup_contact_ta_phone_number));
        a.popview.findViewById(R.id.popup_contact_ta_ll_dial).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Takes whatever the dial click recorded off the started list, so the intent read after
        // the permission result is the call itself.
        shadowOf(a).getNextStartedActivity();
        // Robolectric does not answer permission requests, so the grant is delivered to the screen
        // by hand.
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13600000001", call.getDataString());

        // The popup is opened again to take the chat path, which starts ChatActivity with the
        // engineer's user id.
        a.findViewById(R.id.activity_order_operating_tv_contact_ta).performClick();
        a.popview.findViewById(R.id.popup_contact_ta_hx).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20001", chat.getStringExtra("userId"));
    }

    @Test
    public void stepsAndButtonsFollowTheStatusAndARefusedPhonePermissionIsTold() {
        // Order 30009 lists a single step with its time view hidden, and its accept/reject bar
        // stays hidden.
        OrderOperatingActivity remote = open("30009", null);
        assertEquals("第一步：完成服务", text(row(remote, 0), R.id.item_order_operating_step));
        assertEquals(View.INVISIBLE, row(remote, 0).findViewById(R.id.item_order_operating_time).getVisibility());
        assertEquals(View.INVISIBLE, remote.findViewById(R.id.activity_order_operating_ll_btn).getVisibility());
        // With the 维权中 status extra the button bar shows, but its reject button is hidden.
        OrderOperatingActivity disputed = open("30013", "维权中");
        assertEquals(View.VISIBLE, disputed.findViewById(R.id.activity_order_operating_ll_btn).getVisibility());
        assertEquals(View.INVISIBLE, disputed.findViewById(R.id.activity_order_operating_btn_reject_check).getVisibility());

        remote.findViewById(R.id.activity_order_operating_tv_contact_ta).performClick();
        remote.popview.findViewById(R.id.popup_contact_ta_ll_dial).performClick();
        shadowOf(remote).getNextStartedActivity();
        // A denied result shows a toast and starts no call.
        remote.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拨打电话权限被拒绝", toast());
        assertNull(shadowOf(remote).getNextStartedActivity());
    }

    @Test
    public void acceptingTheWorkFinishesTheOrderRatesTheEngineerAndOpensTheMainScreen() {
        OrderOperatingActivity a = open("30012", null);
        // Accepting makes the backend mark the order 完成, and a rating popup appears on the screen.
        confirm(a);
        // The submit is asynchronous, so the store is read only after its success toast.
        Backend.waitFor(() -> "提交成功".equals(toast()));
        synchronized (store) {
            assertEquals("完成", store.order("30012").get("status").getAsString());
        }
        // Three stars for satisfaction and four for speciality, matched by the JSON checked below.
        star(a.popview.findViewById(R.id.popup_bottom_engineer_score_star1), 3);
        star(a.popview.findViewById(R.id.popup_bottom_engineer_score_star2), 4);
        ((EditText) a.popview.findViewById(R.id.popup_bottom_engineer_score_et)).setText("修好了，信号稳定");
        a.popview.findViewById(R.id.popup_bottom_engineer_score_btn).performClick();
        // Rating also submits asynchronously; the start of the main screen marks that it has
        // finished.
        Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("评价成功", toast());
        synchronized (store) {
            // Scores are stored as strings in the engineerScore object, in the order satisfaction,
            // speciality, comment.
            assertEquals("{\"satisfaction\":\"3\",\"speciality\":\"4\",\"comment\":\"修好了，信号稳定\"}",
                    store.order("30012").get("engineerScore").toString());
        }
    }

    @Test
    public void acceptingADisputedOrderEndsItsRightsCaseAndARefusedAcceptanceRatesNothing() {
        // Accepting an order under the rights status also closes its rights case 40001.
        confirm(open("30013", "维权中"));
        Backend.waitFor(() -> "提交成功".equals(toast()));
        synchronized (store) {
            assertEquals("完成", store.order("30013").get("status").getAsString());
            assertEquals("已结束", store.rights.get("40001").get("rightsStatus").getAsString());
        }

        // The store is changed after the screen has loaded, so the screen still offers acceptance
        // but the backend refuses it.
        OrderOperatingActivity a = open("30018", null);
        synchronized (store) {
            store.order("30018").addProperty("status", "完成");
        }
        confirm(a);
        Backend.waitFor(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // When acceptance fails, no rating popup is created.
        assertNull(a.popview);
    }

    /**
     * The status extra is put only when given, so null leaves it absent rather than present with a
     * null value.
     */
    private static OrderOperatingActivity open(String ticketId, String status) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), OrderOperatingActivity.class).putExtra("ticketId", ticketId);
        if (status != null) {
            it.putExtra("status", status);
        }
        OrderOperatingActivity a = Robolectric.buildActivity(OrderOperatingActivity.class, it).setup().get();
        // The list fills asynchronously; returning before it has rows would make row() return
        // null.
        Backend.waitFor(() -> list(a).getChildCount() > 0);
        return a;
    }

    /**
     * Clicks the accept button, then the confirm button of the dialog that click has just shown.
     */
    private static void confirm(OrderOperatingActivity a) {
        a.findViewById(R.id.activity_order_operating_btn_confirm_check).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_ta_confirm).performClick();
    }

    private static ListView list(OrderOperatingActivity a) {
        return a.findViewById(R.id.activity_order_operating_lv);
    }

    private static View row(OrderOperatingActivity a, int position) {
        return list(a).getChildAt(position);
    }

    /**
     * A cell counts as loaded once its image view holds a BitmapDrawable.
     */
    private static boolean loaded(GridView grid, int i) {
        return ((ImageView) grid.getChildAt(i).findViewById(R.id.picture_image)).getDrawable() instanceof BitmapDrawable;
    }

    /** Touches the n-th star of a RatingBarView (24dp stars, 6dp apart). */
    private static void star(RatingBarView stars, int n) {
        // The star layout is in dp, so offsets are converted to pixels with the screen density.
        float dp = stars.getResources().getDisplayMetrics().density;
        // Each star spans 24dp plus a 6dp gap, 30dp in all, and the touch lands 12dp into star n.
        // For example, n = 3 gives 30 × 2 + 12 = 72dp, inside the third star's 60–84dp span; 12dp
        // down is half a 24dp star.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (30 * (n - 1) + 12) * dp, 12 * dp, 0));
        // A single ACTION_DOWN is enough to set the count.
        assertEquals(n, stars.getStarCount());
    }
}
