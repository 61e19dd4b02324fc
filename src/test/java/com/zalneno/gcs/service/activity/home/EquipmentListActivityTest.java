/*
 * Drives the device-list screen under Robolectric against the in-process backend, which is reset
 * and signed in before each test. The first test opens the list from the install form's devices
 * button, adds and fills rows, and deletes one. It then previews and hands the returned intent,
 * with result code 888, to both the install form and the product-protocol screen. Finally it
 * reopens the list from the protocol screen and checks that the rows come back filled in. The
 * second test checks that previewing with a blank field shows a toast and leaves the screen open.
 */
package com.zalneno.gcs.service.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.order.ProductProtocolActivity;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class EquipmentListActivityTest {
    @Before
    public void setUp() {
        // Reset comes before sign-in so each test starts from the same store contents with user
        // 10001 logged in.
        Backend.reset();
        Backend.signIn("10001");
    }

    @Test
    public void rowsAddedWithTheTappedOneDeletedAreSavedBackToTheOpenerWhichReopensTheListWithThem() {
        // Opening the list through the form's button captures the exact intent the form sends, so
        // the list's result can later be delivered back to it with receiveResult.
        Activity form = Robolectric.buildActivity(InstallAcitivity.class).setup().get();
        form.findViewById(R.id.install_devices).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(form).getNextStartedActivityForResult();
        Activity list = Robolectric.buildActivity(EquipmentListActivity.class, opened.intent).setup().get();
        ViewGroup rows = list.findViewById(R.id.equipmentContainer);
        // The list starts with one row, so two clicks give the three rows filled below.
        list.findViewById(R.id.increaseEquipmentItem).performClick();
        list.findViewById(R.id.increaseEquipmentItem).performClick();
        String[][] devices = {{"华为", "S5720", "6"}, {"思科", "C9300", "1"}, {"华三", "MSR3620", "2"}};
        for (int i = 0; i < 3; i++) {
            type(rows.getChildAt(i), devices[i]);
        }
        // Deleting the middle row leaves the first and third; the next assertions check that the
        // survivor is renumbered "(2)".
        rows.getChildAt(1).findViewById(R.id.deleteEquipmentItem).performClick();
        assertEquals(2, rows.getChildCount());
        assertEquals("(2)", ((TextView) rows.getChildAt(1).findViewById(R.id.equipmentNumber)).getText().toString());
        // Preview returns the rows as three parallel string lists under BRAND, VERSION and NUMBER,
        // index i across all three being one row, with result code 888.
        list.findViewById(R.id.preview).performClick();
        assertEquals(888, shadowOf(list).getResultCode());
        Intent saved = shadowOf(list).getResultIntent();
        // The deleted second device is absent, so each list holds the first and third devices in
        // their original order.
        assertEquals(Arrays.asList("华为", "华三"), saved.getStringArrayListExtra(EquipmentListActivity.BRAND));
        assertEquals(Arrays.asList("S5720", "MSR3620"), saved.getStringArrayListExtra(EquipmentListActivity.VERSION));
        assertEquals(Arrays.asList("6", "2"), saved.getStringArrayListExtra(EquipmentListActivity.NUMBER));

        // The same result fed to the install form must produce one display row per device.
        shadowOf(form).receiveResult(opened.intent, 888, saved);
        ViewGroup shown = form.findViewById(R.id.install_devices_container);
        assertEquals(2, shown.getChildCount());
        assertEquals("华三", ((TextView) shown.getChildAt(1).findViewById(R.id.equipment_brandTV)).getText().toString());

        // The protocol screen is given its order as a serialized bean under the "orderAll" extra,
        // as an opener would pass it.
        Bundle order = new Bundle();
        OrdersAllBean bean = new OrdersAllBean();
        bean.setServiceType("安装调试服务");
        order.putSerializable("orderAll", bean);
        Activity protocol = Robolectric.buildActivity(ProductProtocolActivity.class, new Intent().putExtras(order)).setup().get();
        protocol.findViewById(R.id.activity_product_protocol_rl_devices).performClick();
        ShadowActivity.IntentForResult fromProtocol = shadowOf(protocol).getNextStartedActivityForResult();
        // The list's result intent is reused unchanged, showing both openers read the same three
        // extras.
        shadowOf(protocol).receiveResult(fromProtocol.intent, 888, saved);
        assertEquals(2, ((ViewGroup) protocol.findViewById(R.id.equipment_container)).getChildCount());
        // Opening the list again after a result must pass the current rows along, so the new list
        // starts with the two saved devices.
        protocol.findViewById(R.id.activity_product_protocol_rl_devices).performClick();
        Activity again = Robolectric.buildActivity(EquipmentListActivity.class,
                shadowOf(protocol).getNextStartedActivityForResult().intent).setup().get();
        ViewGroup reopened = again.findViewById(R.id.equipmentContainer);
        assertEquals(2, reopened.getChildCount());
        assertEquals("MSR3620", ((EditText) reopened.getChildAt(1).findViewById(R.id.equipmentVersionET)).getText().toString());
    }

    @Test
    public void anIncompleteRowIsRefused() {
        // Built without an intent, the list starts with one empty row.
        Activity list = Robolectric.buildActivity(EquipmentListActivity.class).setup().get();
        ViewGroup rows = list.findViewById(R.id.equipmentContainer);
        list.findViewById(R.id.increaseEquipmentItem).performClick();
        type(rows.getChildAt(0), new String[]{"华为", "S5720", "6"});
        // One empty count field is enough to refuse the whole list.
        type(rows.getChildAt(1), new String[]{"思科", "C9300", ""});
        list.findViewById(R.id.preview).performClick();
        assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the screen open so the row can be completed.
        assertFalse(list.isFinishing());
    }

    /**
     * Fills one row by index: 0 brand, 1 version, 2 count, matching the device arrays in the
     * tests.
     */
    private static void type(View row, String[] device) {
        ((EditText) row.findViewById(R.id.equipmentBrandET)).setText(device[0]);
        ((EditText) row.findViewById(R.id.equipmentVersionET)).setText(device[1]);
        ((EditText) row.findViewById(R.id.equipmentNumberET)).setText(device[2]);
    }
}
