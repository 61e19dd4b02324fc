/*
 * Tests the finished-order screen for a rated order: the engineer and agreement links, the process
 * steps with their end pictures, and the summary and rating drawers. It also rates an unrated
 * order through the rating popup, and checks that a remote order's process view hides its on-site
 * steps. open() starts the screen with a ticket id and waits until the finished status text
 * appears, which shows the order has loaded. The saved rating is read back from the Store under
 * its lock.
 */
package com.zalneno.gcs.service.activity.order;

import static com.zalneno.gcs.service.Screens.started;
import static com.zalneno.gcs.service.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.view.RatingBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(AppTestRunner.class)
public class FinishedOrderActivityTest {
    private Store store;

    @Before
    public void setUp() {
        store = Backend.reset();
        Backend.signIn("10001");
    }

    @Test
    public void aFinishedOrderShowsItsEngineerAgreementProcessSummaryAndRating() {
        FinishedOrderActivity a = open("30014");
        assertEquals("门禁系统安装调试", text(a, R.id.activity_finished_order_service_name));
        assertEquals("2024-04-03 10:00:00", text(a, R.id.activity_finished_order_tv_finish_time));
        assertEquals("王工\t\t工号：GC0002", text(a, R.id.activity_finished_order_tv_programmer));
        a.findViewById(R.id.activity_finished_order_ll_detail).performClick();
        // started() returns the intent queued for the given screen class, and the engineer link
        // passes the chosen engineer's id.
        assertEquals("20002", started(a, EngineerInfoActivity.class).getStringExtra("userId"));
        a.findViewById(R.id.activity_finished_order_look_service_protocol).performClick();
        assertEquals("30014", started(a, ServiceProtocolActivity.class).getStringExtra("ticketId"));

        a.findViewById(R.id.activity_finished_order_look_process).performClick();
        DoingProcessLookActivity process = Robolectric.buildActivity(DoingProcessLookActivity.class,
                started(a, DoingProcessLookActivity.class)).setup().get();
        assertEquals("2024-04-02 17:00:00", text(process, R.id.activity_doing_process_time3));
        // Opening the third step fills its sign time and the grid of end pictures.
        process.findViewById(R.id.activity_doing_process_look3).performClick();
        assertEquals("2024-04-03 10:00:00", text(process, R.id.signUpTime));
        GridView pictures = process.findViewById(R.id.drawersecondview_gv);
        // The pictures load asynchronously; both cells must exist and hold decoded bitmaps before
        // the grid's items are checked.
        Backend.waitFor(() -> pictures.getChildCount() == 2 && loaded(pictures, 0) && loaded(pictures, 1));
        // The adapter's items are picture locations, and the second one ends with this order's
        // second end picture.
        assertTrue(pictures.getAdapter().getItem(1).toString().endsWith("30014-end-2.png"));

        // The summary and rating drawers fill views in this same activity rather than starting a
        // new screen.
        a.findViewById(R.id.activity_finished_order_tv_summary).performClick();
        assertEquals("2200.00", text(a, R.id.servicePrice));
        assertEquals("2024-04-02", text(a, R.id.serviceTime));
        assertEquals("安装4套门禁并导入员工卡", text(a, R.id.serviceRequire));
        a.findViewById(R.id.activity_finished_order_programmer_eva).performClick();
        assertEquals(4, ((RatingBarView) a.findViewById(R.id.technologyLevel2)).getStarCount());
        assertEquals("安装很快，走线整齐。", text(a, R.id.evaluateTV));
    }

    @Test
    public void anUnratedOrderIsRatedFromItsRatingDrawerAndARemoteOrderHasNoSiteSteps() {
        FinishedOrderActivity a = open("30015");
        a.findViewById(R.id.activity_finished_order_programmer_eva).performClick();
        // popview is the rating popup's view, read straight from the activity because the test
        // shares its package.
        RatingBarView satisfaction = a.popview.findViewById(R.id.popup_bottom_engineer_score_star1);
        float dp = satisfaction.getResources().getDisplayMetrics().density;
        // The touch point is given in dp and multiplied by density, so it lands on the second star
        // at any screen density. The satisfaction bar becomes 2, while the untouched speciality
        // bar keeps 5.
        satisfaction.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 42 * dp, 12 * dp, 0));
        ((EditText) a.popview.findViewById(R.id.popup_bottom_engineer_score_et)).setText("回声消除了");
        a.popview.findViewById(R.id.popup_bottom_engineer_score_btn).performClick();
        // Guards against no toast yet, then waits until the latest toast is the success message.
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null
                && "评价成功".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
        synchronized (store) {
            // The server keeps the score as a JSON object with string values, in the order
            // satisfaction, speciality, comment.
            assertEquals("{\"satisfaction\":\"2\",\"speciality\":\"5\",\"comment\":\"回声消除了\"}",
                    store.order("30015").get("engineerScore").toString());
        }

        FinishedOrderActivity remote = open("30017");
        remote.findViewById(R.id.activity_finished_order_look_process).performClick();
        DoingProcessLookActivity process = Robolectric.buildActivity(DoingProcessLookActivity.class,
                started(remote, DoingProcessLookActivity.class)).setup().get();
        // A remote order hides both on-site step rows, while later steps still show their times.
        assertEquals(View.GONE, process.findViewById(R.id.rl1).getVisibility());
        assertEquals(View.GONE, process.findViewById(R.id.rl2).getVisibility());
        assertEquals("2024-03-08 10:00:00", text(process, R.id.activity_doing_process_time4));
    }

    private static FinishedOrderActivity open(String ticketId) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), FinishedOrderActivity.class).putExtra("ticketId", ticketId);
        FinishedOrderActivity a = Robolectric.buildActivity(FinishedOrderActivity.class, it).setup().get();
        // The finished status appears only after the order loads, so the callers can read the
        // other fields without waiting again.
        Backend.waitFor(() -> text(a, R.id.activity_finished_order_tv_status).equals("完成"));
        return a;
    }

    private static boolean loaded(GridView grid, int i) {
        // A cell counts as loaded only once its ImageView holds a BitmapDrawable.
        return ((ImageView) grid.getChildAt(i).findViewById(R.id.picture_image)).getDrawable() instanceof BitmapDrawable;
    }
}
