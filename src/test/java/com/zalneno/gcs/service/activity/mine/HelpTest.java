/*
 * Checks how HelpActivity maps the CLAUSE_ID extra to a page path and a title, and that each
 * resulting URL is actually served. Each table row holds the key, the path under the backend host
 * and the expected title; the key is also the assertion message, so a failure names it. Besides
 * checking the WebView's URL, the test fetches each page over HTTP and requires status 200 and a
 * title tag.
 */
package com.zalneno.gcs.service.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.global.Global;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class HelpTest {
    @Before
    public void setUp() {
        Backend.reset();
    }

    /** Every key its openers send: the page it names (served by the stand-in) and the title shown. */
    @Test
    public void eachKeyLoadsItsPageWithItsTitle() throws Exception {
        // Keys mix literal strings and Global constants, matching what the opening screens send.
        String[][] pages = {
                {"帮助", "Help/help_c.html", "帮助"},
                {"注册协议", "register/register_c.html ", "神州邦邦服务条款"},
                {"mainhelp", "Help/help_5.html", "帮助"},
                {Global.INSTALLHELP, "Help/help_6.html", "帮助"},
                {Global.BREAKHELP, "Help/help_8.html", "帮助"},
                {Global.EQUIPMENTHELP, "Help/help_9.html", "帮助"},
                {Global.PLANHELP, "Help/help_11.html", "帮助"},
                {Global.REMOTEHELP, "Help/help_10.html", "帮助"},
                {Global.TRAININGHELP, "Help/help_12.html", "帮助"},
                {Global.OTHERHELP, "Help/help_13.html", "帮助"},
                {"关于我们", "AboutUS/aboutus.html", "关于我们"},
                {"ORDER_ALL", "Help/help_14.html", "帮助"},
                {"ORDER_TENDERING", "Help/help_15.html", "帮助"},
                {"ORDER_DOING", "Help/help_16.html", "帮助"},
        };
        for (String[] page : pages) {
            // The intent is built the same way the opening screens build it, with the key as the
            // only extra.
            Intent intent = new Intent(DigitalApp.context, HelpActivity.class).putExtra(Global.CLAUSE_ID, page[0]);
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
            String url = shadowOf((WebView) help.findViewById(R.id.activity_help_wb)).getLastLoadedUrl();
            assertEquals(page[0], "http://203.0.113.10/" + page[1], url);
            assertEquals(page[0], page[2], ((TextView) help.findViewById(R.id.alltitle_allTitleName)).getText().toString());

            // trim() removes the register path's trailing space before the page is fetched.
            HttpURLConnection c = (HttpURLConnection) new URL(url.trim()).openConnection();
            assertEquals(page[0], 200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                // The body only has to be HTML with a title tag; its content is not checked
                // further.
                assertTrue(page[0], new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>"));
            }
        }
    }
}
