/*
 * Checks each place the customer can contact an engineer: an applicant row, the chosen engineer on
 * three order-stage screens, and a collected-engineers row. Each one must start ChatActivity with
 * that engineer's user id. Screens start with a ticket id and an optional status. List rows are
 * built straight from the adapter once it holds enough items. The contact popup's chat line is
 * clicked and the started intent is checked.
 */
package com.zalneno.gcs.service.activity.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.activity.mine.CollectgcsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class EngineerChatTest {
    @Before
    public void setUp() {
        Backend.reset();
        Backend.signIn("10001");
    }

    @Test
    public void anApplicantTheChosenEngineerAndACollectedEngineerOpenTheirChats() {
        // With a null status the extra is left out; see open().
        Activity applying = open(DemandApplyingActivity.class, "30001", null);
        // The first applicant row is built through the adapter rather than taken from the laid-out
        // children.
        View applicant = row(applying, R.id.activity_demand_applying_lv, 0);
        assertEquals("张工", ((TextView) applicant.findViewById(R.id.item_orders_programmers_name)).getText().toString());
        applicant.findViewById(R.id.item_orders_programmers_contacts).performClick();
        chatLine(applying, "20001");

        // The chosen engineer's name and contact views have different ids on each screen, so
        // chosen() takes them as arguments.
        chosen(open(ProgrammerProtocolingActivity.class, "30003", "已选择"), R.id.item_orders_programmers_name,
                R.id.item_orders_programmers_contacts, "王工", "20002");
        chosen(open(WaitingServiceMoneyActivity.class, "30008", "请您托管服务费"), R.id.activity_waiting_money_tv_engineer_name,
                R.id.activity_waiting_service_money_tv_contacta, "陈工", "20004");
        chosen(open(OrderOperatingActivity.class, "30009", null), R.id.activity_order_operating_tv_ename,
                R.id.activity_order_operating_tv_contact_ta, "陈工", "20004");

        Activity collect = Robolectric.buildActivity(CollectgcsActivity.class).setup().get();
        // The second collected engineer; its row has its own contact button, outside the popup.
        View collected = row(collect, R.id.collectgcs_lv, 1);
        collected.findViewById(R.id.contact_tv).performClick();
        // The collected row starts the chat directly, without the popup's chat line.
        assertChat(collect, "20004");
    }

    private static Activity open(Class<? extends Activity> screen, String ticketId, String status) {
        Intent it = new Intent().putExtra("ticketId", ticketId);
        if (status != null) {
            it.putExtra("status", status);
        }
        return Robolectric.buildActivity(screen, it).setup().get();
    }

    /** Waits for the list's rows and makes row {@code position} as its adapter does. */
    private static View row(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // Waits until the adapter is set and has more than position items; for position 1 it needs
        // at least 2.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        ListAdapter adapter = list.getAdapter();
        // Passing a null convertView makes the adapter inflate a fresh row with its click
        // listeners attached.
        return adapter.getView(position, null, list);
    }

    /** Waits for the chosen engineer's name, then contacts him through the popup's chat line. */
    private static void chosen(Activity screen, int nameId, int contactId, String name, String engineer) {
        // The chosen name appears only after the order has loaded, so the contact click then has
        // an engineer to use.
        Backend.waitFor(() -> name.equals(((TextView) screen.findViewById(nameId)).getText().toString()));
        screen.findViewById(contactId).performClick();
        chatLine(screen, engineer);
    }

    private static void chatLine(Activity screen, String engineer) {
        // The contact options sit in the popup window the click just showed, found as the
        // application's latest popup.
        shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_contact_ta_hx).performClick();
        assertChat(screen, engineer);
    }

    private static void assertChat(Activity screen, String engineer) {
        // Takes the oldest queued start; if the click started nothing, it is null and the next
        // line throws.
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(engineer, chat.getStringExtra("userId"));
    }
}
