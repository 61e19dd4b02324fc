/*
 * Checks that a cancelled order is shown on its screen, and that its resend button opens the
 * publishing form that fits the order's service type, with the form filled in from the order. Each
 * test resets the backend Store and signs in before it opens any screen. open() starts the screen
 * with only a ticket id, then waits until the order number appears, because the order loads
 * asynchronously. The first test also submits the filled form and reads the Store to check that a
 * new open order was added while the cancelled order stayed cancelled.
 */
package com.zalneno.gcs.service.activity.order;

import static com.zalneno.gcs.service.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.home.BreakdownActivity;
import com.zalneno.gcs.service.activity.home.EquipmentActivity;
import com.zalneno.gcs.service.activity.home.InstallAcitivity;
import com.zalneno.gcs.service.activity.home.OtherActivity;
import com.zalneno.gcs.service.activity.home.PlanActivity;
import com.zalneno.gcs.service.activity.home.RemoteActivity;
import com.zalneno.gcs.service.activity.home.TrainingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.Store;

@RunWith(AppTestRunner.class)
public class CanceledDemandActivityTest {
    /**
     * Store returned by Backend.reset(); the test locks it before reading orders so the read does
     * not interleave with updates.
     */
    private Store store;

    @Before
    public void setUp() {
        // The reset must run before signIn so every test starts from the same seeded orders and
        // users.
        store = Backend.reset();
        Backend.signIn("10001");
    }

    @Test
    public void theCancelledOrderIsShownAndRepublishedFromItsFormFilledFromTheOrder() {
        Activity canceled = open("30016");
        assertEquals("订单号：DD2024030530016", text(canceled, R.id.activity_canceled_demand_tv_orderno));
        assertEquals("取消", text(canceled, R.id.activity_canceled_demand_tv_status));
        assertEquals("打印服务器故障", text(canceled, R.id.activity_canceled_demand_service_name));
        assertEquals("2024-03-05 09:20", text(canceled, R.id.activity_canceled_demand_publish_time));
        // Under Robolectric the click does not start the form; the intent is queued, and
        // getNextStartedActivity removes and returns it.
        canceled.findViewById(R.id.activity_canceled_demand_tv_resend).performClick();
        Intent next = shadowOf(canceled).getNextStartedActivity();
        assertEquals(BreakdownActivity.class.getName(), next.getComponent().getClassName());

        // The form is built from the recorded intent so it receives exactly the extras the
        // cancelled screen put there.
        Activity form = Robolectric.buildActivity(BreakdownActivity.class, next).setup().get();
        assertEquals("打印服务器无法连接，全公司无法打印。", text(form, R.id.install_content));
        assertTrue(((CheckBox) form.findViewById(R.id.install_urgent)).isChecked());
        assertEquals("广东省 深圳市 南山区", text(form, R.id.install_region_tv));
        assertEquals("300.00", text(form, R.id.install_budget));
        // The order's supplement yields exactly one device row in the form.
        assertEquals(1, ((ViewGroup) form.findViewById(R.id.install_devices_container)).getChildCount());
        form.findViewById(R.id.install_submit).performClick();
        // Submission finishes asynchronously, and the form calls finish only after the publish
        // succeeds.
        Backend.waitFor(form::isFinishing);
        assertEquals("需求发布成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        JsonObject o;
        synchronized (store) {
            // Relies on store.orders iterating in insertion order, so the last value is the order
            // just published.
            o = new ArrayList<>(store.orders.values()).get(store.orders.size() - 1);
        }
        assertEquals("报名中", o.get("status").getAsString());
        assertEquals("故障维修服务", o.get("serviceType").getAsString());
        assertEquals("打印服务器无法连接，全公司无法打印。", o.get("serviceContent").getAsString());
        assertEquals("1", o.get("isEmergent").getAsString());
        assertEquals("后海大道2388号怡化金融科技大厦", o.get("fullAddress").getAsString());
        // The Java literal \\n matches a backslash followed by n, so the device fields appear
        // newline-escaped inside the stored supplement text.
        assertTrue(o.get("supplementJson").getAsString().contains("惠普\\nM403d\\n1"));
        // Republishing adds a new order and leaves the cancelled one unchanged.
        assertEquals("取消", store.order("30016").get("status").getAsString());
    }

    @Test
    public void eachServiceTypeIsRepublishedInItsOwnForm() {
        // tickets and forms are parallel arrays of seven entries; tickets[i] must carry the
        // service type that opens forms[i].
        String[] tickets = {"30001", "30016", "30003", "30017", "30018", "30004", "30005"};
        Class<?>[] forms = {InstallAcitivity.class, BreakdownActivity.class, EquipmentActivity.class,
                PlanActivity.class, RemoteActivity.class, TrainingActivity.class, OtherActivity.class};
        for (int i = 0; i < tickets.length; i++) {
            Activity canceled = open(tickets[i]);
            canceled.findViewById(R.id.activity_canceled_demand_tv_resend).performClick();
            // The ticket id is the assertion message, so a failure names the order whose form was
            // wrong.
            assertEquals(tickets[i], forms[i].getName(), shadowOf(canceled).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** As the order lists open it: the ticket id alone; waits for the order to show. */
    private static Activity open(String ticketId) {
        Bundle bundle = new Bundle();
        bundle.putString("ticketId", ticketId);
        // setup() runs the activity through create, start and resume, so the screen's load request
        // has already gone out when this returns.
        Activity a = Robolectric.buildActivity(CanceledDemandActivity.class, new Intent().putExtras(bundle)).setup().get();
        Backend.waitFor(() -> text(a, R.id.activity_canceled_demand_tv_orderno).length() > 0);
        return a;
    }
}
