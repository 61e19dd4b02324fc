/*
 * Opens the rights screen for disputed order 30013 against a freshly reset backend signed in as
 * user 10001, and waits for its order number to be filled asynchronously. It then checks the plan,
 * time, place, money and engineer fields. It follows the agreement link into
 * ServiceProtocolActivity, built from the recorded intent, and fetches the page the WebView was
 * asked to load to check that the order appears there.
 */
package com.zalneno.gcs.service.activity.order;

import static com.zalneno.gcs.service.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class OrderRightsingActivityTest {
    @Before
    public void setUp() {
        Backend.reset();
        Backend.signIn("10001");
    }

    @Test
    public void theDisputedOrderShowsItsPlanTimePlaceMoneyAndEngineerAndOpensItsAgreement() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), OrderRightsingActivity.class).putExtra("ticketId", "30013");
        OrderRightsingActivity a = Robolectric.buildActivity(OrderRightsingActivity.class, it).setup().get();
        // Waiting on the order number lets the other fields be read right after without further
        // waits.
        Backend.waitFor(() -> text(a, R.id.activity_order_rights_ing_tv_no).equals("订单号：DD2024032830013"));
        assertEquals("维权中", text(a, R.id.activity_order_rights_ing_tv_status));
        assertEquals("两天课程，含实验环境演示", text(a, R.id.activity_order_rights_ing_service_yq));
        assertEquals("2024-05-15 09:00:00", text(a, R.id.activity_order_rights_ing_tv_service_time));
        assertEquals("广州市天河区黄埔大道西638号", text(a, R.id.activity_order_rights_ing_tv_service_address));
        assertEquals("4000.00", text(a, R.id.activity_order_rights_ing_tv_service_money));
        // Name and job number are joined by two tab characters.
        assertEquals("刘工\t\t工号：GC0003", text(a, R.id.activity_order_rights_ing_tv_service_engineer));

        a.findViewById(R.id.activity_order_rights_ing_look_service_protocol).performClick();
        ServiceProtocolActivity agreement = Robolectric.buildActivity(ServiceProtocolActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // The WebView shadow records the requested URL instead of loading it.
        String url = shadowOf((WebView) agreement.findViewById(R.id.activity_service_protocol)).getLastLoadedUrl();
        // The trailing & shows the ticket id is followed by further parameters rather than being
        // the prefix of a longer id.
        assertTrue(url, url.contains("ticketId=30013&"));
        // The page is fetched directly with URL.openStream, so its content is checked apart from
        // the URL.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("DD2024032830013") && page.contains("两天课程，含实验环境演示"));
        }
    }
}
