/*
 * Tests each entry point to customer service: a shake on MainActivity or on HelpActivity, the Mine
 * and Messages tabs, the title-bar icon of Help and Opinion, a chosen demand's row and the
 * protocol screen. Every entry goes through contact. It first marks all three staff members busy
 * in the shared Store and expects the server's busy dialog, then frees only kefu03 and expects
 * ChatActivity to start for it. Most checks also read the staffname preference. Between two
 * entries in one test that preference is set back to null, so the second entry cannot pass on the
 * first one's value. The shake tests also check the popup's feedback and thanks lines.
 */
package com.zalneno.gcs.service.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.activity.mine.HelpActivity;
import com.zalneno.gcs.service.activity.mine.OpinionActivity;
import com.zalneno.gcs.service.activity.order.ProgrammerProtocolingActivity;
import com.zalneno.gcs.service.adapter.orderwh.OrdersTenderingAdapter;
import com.zalneno.gcs.service.utils.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import server.Store;

@RunWith(AppTestRunner.class)
public class CustomerServiceTest {
    /**
     * The Store returned by Backend.reset; tests change staff state in it directly, under its
     * lock.
     */
    private Store store;

    @Before
    public void setUp() {
        store = Backend.reset();
        Backend.signIn("10001");
    }

    @Test
    public void shakeOnTheMainScreenOffersContactFeedbackAndThanks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // contact runs this click twice, so each run sends a fresh shake and clicks the popup that
        // it shows.
        contact(main, () -> shake(main, R.id.item_pop_kefu_contact_tv), "kefu03");
        assertEquals("kefu03", ShareUtils.getString(main, "staffname", null));
        linesBesideContact(main);
    }

    @Test
    public void shakeOnAScreenBuiltOnAbsBaseActivityOffersContactFeedbackAndThanks() {
        HelpActivity help = help();
        contact(help, () -> shake(help, R.id.item_pop_kefu_contact_tv), "kefu03");
        linesBesideContact(help);
    }

    @Test
    public void minesRowAndTheMessagesTabsIconContactCustomerService() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        shadowOf(main.getMainLooper()).idle();
        contact(main, () -> main.findViewById(R.id.fragment_mine_kefu).performClick(), "kefu03");
        assertEquals("kefu03", ShareUtils.getString(main, "staffname", null));

        // Cleared so the next assertion proves that the messages tab wrote the value again.
        ShareUtils.setString(main, "staffname", null);
        main.findViewById(R.id.rb_news).performClick();
        shadowOf(main.getMainLooper()).idle();
        contact(main, () -> main.findViewById(R.id.alltitle_liucheng).performClick(), "kefu03");
        assertEquals("kefu03", ShareUtils.getString(main, "staffname", null));
    }

    @Test
    public void theTitleBarIconsOfHelpAndOpinionContactCustomerService() {
        HelpActivity help = help();
        contact(help, () -> help.findViewById(R.id.alltitle_liucheng).performClick(), "kefu03");
        assertEquals("kefu03", ShareUtils.getString(help, "staffname", null));

        ShareUtils.setString(help, "staffname", null);
        OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        contact(opinion, () -> opinion.findViewById(R.id.alltitle_liucheng).performClick(), "kefu03");
        assertEquals("kefu03", ShareUtils.getString(opinion, "staffname", null));
    }

    @Test
    public void aChosenDemandsRowAndTheProtocolScreenContactCustomerService() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_order).performClick();
        shadowOf(main.getMainLooper()).idle();
        ((ViewPager) main.findViewById(R.id.fragment_order_vp)).setCurrentItem(1);
        View[] row = new View[1];
        Backend.waitFor(() -> (row[0] = chosenRow(main.getWindow().getDecorView())) != null);
        contact(main, () -> row[0].findViewById(R.id.item_fragment_order_tendering_service_man).performClick(), "kefu03");
        assertEquals("kefu03", ShareUtils.getString(main, "staffname", null));

        ShareUtils.setString(main, "staffname", null);
        Intent it = new Intent(main, ProgrammerProtocolingActivity.class)
                .putExtra("ticketId", "30003").putExtra("status", "已选择");
        Activity protocol = Robolectric.buildActivity(ProgrammerProtocolingActivity.class, it).setup().get();
        contact(protocol, () -> protocol.findViewById(R.id.activity_programmer_protocoling_tv_contact_kf).performClick(), "kefu03");
        assertEquals("kefu03", ShareUtils.getString(protocol, "staffname", null));
    }

    /** Clicks with every staff member busy (the server's message shows), then with kefu03 free (the chat opens). */
    private void contact(Activity screen, Runnable click, String chatId) {
        busy(true);
        click.run();
        // getLatestDialog may be null or not yet showing, so both are checked before the message
        // text is compared with the busy message.
        Backend.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView m = d == null ? null : d.findViewById(android.R.id.message);
            return m != null && d.isShowing() && "客服人员正忙，请稍后再试".equals(m.getText().toString());
        });
        // Dismissed so that the second click's result is not read from this dialog.
        ShadowDialog.getLatestDialog().dismiss();
        busy(false);
        click.run();
        // peek leaves the intent queued, so the get below still returns it for the assertions.
        Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(chatId, chat.getStringExtra("userId"));
    }

    private void busy(boolean allBusy) {
        synchronized (store) {
            for (String id : new String[]{"demo_user", "sampleuser", "kefu03"}) {
                // With allBusy false, demo_user and sampleuser stay busy and only kefu03 is free;
                // with allBusy true, all three are busy.
                store.staff.get(id).addProperty("busy", allBusy || !id.equals("kefu03"));
            }
        }
    }

    private void linesBesideContact(Activity screen) {
        shake(screen, R.id.item_pop_kefu_suggest_tv);
        // The feedback line must start OpinionActivity; the thanks line only closes the popup and
        // starts nothing.
        assertEquals(OpinionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        PopupWindow popup = shake(screen, R.id.item_pop_kefu_thankyou_tv);
        assertFalse(popup.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Shakes the phone, then clicks a line of the popup that shows. */
    private PopupWindow shake(Activity screen, int line) {
        SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // One accelerometer reading with a large y value is sent to every registered listener. The
        // main looper is idled afterwards so the popup it triggers exists before it is looked up.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{3f, 25f, 9.8f}).build());
        shadowOf(screen.getMainLooper()).idle();
        PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(line).performClick();
        return popup;
    }

    private HelpActivity help() {
        Bundle extras = new Bundle();
        extras.putString("WOOID", "帮助");
        // The help screen is built with a WOOID extra, the key that the help intents carry in the
        // other tests.
        return Robolectric.buildActivity(HelpActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    /** The tendering list's row of a chosen demand, as its adapter makes it; null before the list arrives. */
    private static View chosenRow(View view) {
        // Only a ListView backed by OrdersTenderingAdapter is searched. The row comes from getView
        // with no recycled view, so it is a fresh row bound to the first chosen item, not
        // necessarily one on screen.
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof OrdersTenderingAdapter) {
            OrdersTenderingAdapter adapter = (OrdersTenderingAdapter) ((ListView) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if ("已选择".equals(adapter.getItem(i).getStatus())) {
                    return adapter.getView(i, null, (ListView) view);
                }
            }
        }
        // Otherwise recurse depth-first. The result stays null until the list and its data exist,
        // which is what the caller's waitFor polls for.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = chosenRow(((ViewGroup) view).getChildAt(i));
            if (row != null) {
                return row;
            }
        }
        return null;
    }
}
