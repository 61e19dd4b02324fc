/*
 * Checks the rights-claim screen reached by rejecting an order that is under way. Each test resets
 * the backend store, signs in, and opens the screen through OrderOperatingActivity's reject
 * button, so it starts from the intent the app itself builds. Photos come in through the add-image
 * popup: album picks are written into Robolectric's media provider, and camera shots are written
 * to the path the app asks for. Each delivered result is awaited until its upload shows in the
 * photo list. Afterwards the test checks the store under its lock and decodes the uploaded image
 * to find out which photo was sent.
 */
package com.zalneno.gcs.service.activity.order;

import static com.zalneno.gcs.service.Screens.text;
import static com.zalneno.gcs.service.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(AppTestRunner.class)
public class YourRightsActvityTest {
    /**
     * Fresh for each test from Backend.reset; every read of it here happens while holding its
     * monitor.
     */
    private Store store;

    @Before
    public void setUp() {
        // Reset comes before sign-in so the signed-in user 10001 sees only the seeded data.
        store = Backend.reset();
        Backend.signIn("10001");
    }

    @Test
    public void aDisputeSendsItsReasonAndThePhotosLeftAndTheOrderIsDisputed() throws Exception {
        YourRightsActvity a = openFromTheOrder("30012");
        assertEquals("订单号：DD2024040530012", text(a, R.id.activity_your_right_tv_no));
        assertEquals("等待验收", text(a, R.id.activity_your_right_tv_status));
        // The album photo is 30 wide and the camera photo 60 wide, so the upload checked below
        // shows which one survived.
        fromAlbum(a, 30, 20);
        fromCamera(a, 60, 40);
        RecyclerView photos = a.findViewById(R.id.activity_your_rights_recyclerview);
        // Deleting row 0 drops the album photo; waiting for one child confirms the list has
        // redrawn before the reason is typed.
        photos.getChildAt(0).findViewById(R.id.item_add_photo_delete).performClick();
        Backend.waitFor(() -> photos.getChildCount() == 1);

        ((EditText) a.findViewById(R.id.activity_your_right_et_reason)).setText("AP仍然掉线");
        a.findViewById(R.id.activity_your_right_btn_commit).performClick();
        Backend.waitFor(() -> "提交成功".equals(toast()));
        // The album and camera requests were also recorded as started intents and are popped
        // first; they carry no component, so the loop below skips them.
        Intent next = shadowOf(a).getNextStartedActivity();
        while (next.getComponent() == null) { // the album's and the camera's requests
            next = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        JsonArray sent;
        synchronized (store) {
            assertEquals("维权中", store.order("30012").get("status").getAsString());
            // "40003" is the rights record the store creates for this claim; status, reason and
            // photo list are read in one locked block.
            JsonObject rights = store.rights.get("40003");
            assertEquals("AP仍然掉线", rights.get("reason").getAsString());
            sent = rights.getAsJsonArray("rightPhotoList");
        }
        assertEquals(1, sent.size());
        // Downloads the single sent URL; a width of 60 shows that the camera photo was uploaded,
        // not the deleted album one.
        try (InputStream in = new URL(sent.get(0).getAsString()).openStream()) {
            assertEquals(60, ImageIO.read(in).getWidth());
        }

        // The order-detail link opens the disputed-order screen with the same ticketId.
        a.findViewById(R.id.activity_your_right_tv_order_detail).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderRightsingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("30012", detail.getStringExtra("ticketId"));
    }

    @Test
    public void noReasonOrNoPhotoIsRefusedAndTheTenthPhotoHidesTheAddButton() throws Exception {
        YourRightsActvity a = openFromTheOrder("30012");
        // Validation order: an empty reason is refused before the photo check runs, so the second
        // click needs a reason to reach "请上传图片".
        a.findViewById(R.id.activity_your_right_btn_commit).performClick();
        assertEquals("请输入维权原因", toast());
        ((EditText) a.findViewById(R.id.activity_your_right_et_reason)).setText("AP仍然掉线");
        a.findViewById(R.id.activity_your_right_btn_commit).performClick();
        assertEquals("请上传图片", toast());

        // The add button must be visible before each of the ten picks; after the tenth it is gone,
        // which makes ten the limit.
        for (int i = 0; i < 10; i++) {
            assertEquals(View.VISIBLE, a.findViewById(R.id.activity_your_rights_iv_add_image).getVisibility());
            fromAlbum(a, 16, 16);
        }
        assertEquals(View.GONE, a.findViewById(R.id.activity_your_rights_iv_add_image).getVisibility());
        // No commit succeeded, so the order keeps its pre-dispute status.
        synchronized (store) {
            assertEquals("等待验收", store.order("30012").get("status").getAsString());
        }
    }

    /** Opens the screen as the order under way does on a rejection. */
    private static YourRightsActvity openFromTheOrder(String ticketId) {
        // Starts OrderOperatingActivity with only the ticketId, as a row of the order list would.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), OrderOperatingActivity.class).putExtra("ticketId", ticketId);
        OrderOperatingActivity order = Robolectric.buildActivity(OrderOperatingActivity.class, it).setup().get();
        View reject = order.findViewById(R.id.activity_order_operating_btn_reject_check);
        // The button bar turns visible only once the order has loaded; the reject button is
        // clicked after that.
        Backend.waitFor(() -> order.findViewById(R.id.activity_order_operating_ll_btn).getVisibility() == View.VISIBLE);
        reject.performClick();
        // The intent the reject click started is replayed to build the rights screen, so its
        // extras are the app's own.
        return Robolectric.buildActivity(YourRightsActvity.class, shadowOf(order).getNextStartedActivity()).setup().get();
    }

    /** Picks a photo of that size, first saved to the album (Robolectric's media provider). */
    private static void fromAlbum(YourRightsActvity a, int width, int height) throws Exception {
        // Puts a row into the URI the pick intent points at, reads back its _data path, and writes
        // a PNG of the requested size there before delivering the row's URI as the result.
        ShadowActivity.IntentForResult pick = choose(a, R.id.pop_photo_goalbum);
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        Uri picked = a.getContentResolver().insert(pick.intent.getData(), photo);
        try (Cursor saved = a.getContentResolver().query(picked, null, null, null, null)) {
            saved.moveToNext();
            png(new File(saved.getString(saved.getColumnIndex("_data"))), width, height);
        }
        received(a, pick, new Intent().setData(picked));
    }

    private static void fromCamera(YourRightsActvity a, int width, int height) throws Exception {
        ShadowActivity.IntentForResult take = choose(a, R.id.pop_photo_takep);
        // The camera request names its output file in EXTRA_OUTPUT; the PNG is written to that
        // path and the result carries no data.
        png(new File(((Uri) take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width, height);
        received(a, take, null);
    }

    private static ShadowActivity.IntentForResult choose(YourRightsActvity a, int option) {
        a.findViewById(R.id.activity_your_rights_iv_add_image).performClick();
        // Tapping the add image opens a popup; the option view is looked up in the latest popup
        // window's content.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Delivers the picked photo and waits for its upload to show. */
    private static void received(YourRightsActvity a, ShadowActivity.IntentForResult request, Intent data) {
        RecyclerView photos = a.findViewById(R.id.activity_your_rights_recyclerview);
        // Counts items before delivery and waits for exactly one more, so each call proves a
        // single upload finished and toasted.
        int before = photos.getAdapter().getItemCount();
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, data);
        Backend.waitFor(() -> photos.getAdapter().getItemCount() == before + 1);
        assertTrue(ShadowToast.showedToast("图片上传成功！"));
    }

    private static void png(File file, int width, int height) throws Exception {
        // The parent folder may not exist yet; the image is all black, since only its size
        // matters.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    }
}
