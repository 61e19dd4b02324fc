/*
 * Covers publishing a service demand from each of the seven home forms, the order lists the main
 * screen shows afterwards, form validation and the forms' help links. FORMS and TYPES are parallel
 * arrays: the form at index i must store an order whose serviceType is TYPES[i], and the icon ids
 * and help page names in the tests follow the same order. The first test moves the main activity
 * through stop and restart around each form, reads the newest order from the shared Store after
 * each submit, then inspects the first two order tabs. Helpers fill a form according to which
 * sections are visible, confirm the region picker once its data is ready, and read the last-added
 * order.
 */
package com.zalneno.gcs.service.activity.home;

import static com.zalneno.gcs.service.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.MainActivity;
import com.zalneno.gcs.service.activity.mine.HelpActivity;
import com.zalneno.gcs.service.activity.order.ProductProtocolActivity;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.fragment.OrderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import server.Store;

@RunWith(AppTestRunner.class)
public class PublishDemandTest {
    /**
     * Index order is shared with TYPES, the home icon ids and the help page names; reordering one
     * array without the others breaks the tests that use them.
     */
    static final Class<?>[] FORMS = {InstallAcitivity.class, BreakdownActivity.class, EquipmentActivity.class,
            PlanActivity.class, RemoteActivity.class, TrainingActivity.class, OtherActivity.class};
    static final String[] TYPES = {"安装调试服务", "故障维修服务", "设备巡检服务", "售前方案服务", "远程专家服务", "培训服务", "其它服务"};
    private Store store;

    @Before
    public void setUp() {
        // The returned Store is the backend's live data; reads of it elsewhere lock it, as newest
        // does.
        store = Backend.reset();
        Backend.signIn("10001");
    }

    @Test
    public void eachHomeIconOpensItsFormWhichPublishesTheDemandAndTheMainScreenListsItUnderOrders() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        int[] icons = {R.id.icon_fragment_home_1, R.id.icon_fragment_home_2, R.id.icon_fragment_home_3,
                R.id.icon_fragment_home_4, R.id.icon_fragment_home_5, R.id.icon_fragment_home_6, R.id.icon_fragment_home_7};
        for (int i = 0; i < FORMS.length; i++) {
            // Each round returns to the home tab, since after a publish the main screen switches
            // to the orders tab, as asserted at the end of the round.
            main.get().findViewById(R.id.rb_home).performClick();
            main.get().findViewById(icons[i]).performClick();
            Intent opened = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(FORMS[i].getName(), opened.getComponent().getClassName());
            // Main is stopped while the form is in front, so its restart and resume after the
            // submit replay a real return to the main screen.
            main.pause().stop();
            Activity form = Robolectric.buildActivity((Class<? extends Activity>) FORMS[i], opened).setup().get();
            // Only index 1, the breakdown form, is marked urgent, covering the branch that skips
            // the date.
            boolean urgent = i == 1;
            String region = fill(form, urgent);
            form.findViewById(R.id.install_submit).performClick();
            // Submission completes off the main thread; the form finishing marks the backend's
            // answer as received.
            Backend.waitFor(form::isFinishing);
            assertEquals("需求发布成功", toast());
            main.restart().resume();

            JsonObject o = newest(store);
            assertEquals(TYPES[i], o.get("serviceType").getAsString());
            assertEquals("报名中", o.get("status").getAsString());
            assertEquals("1234", o.get("totalprice").getAsString());
            // isEmergent is stored as "1" or "0"; an urgent order carries no serviceDate, the
            // others carry today's date as ProductProtocolActivity.getTime formats it, because
            // fill confirms the date picker without moving it.
            assertEquals(urgent ? "1" : "0", o.get("isEmergent").getAsString());
            assertEquals(urgent ? null : ProductProtocolActivity.getTime(new Date()), str(o, "serviceDate"));
            // region is null for forms without an address section, so serviceLocation must then be
            // missing or JSON null.
            assertEquals(region, str(o, "serviceLocation"));
            String supplement = str(o, "supplementJson");
            // Forms 0 to 2 send the one device fill returns, as brand, version and count joined by
            // escaped newlines; forms 5 and 6 send the supplement text; forms 3 and 4 must have a
            // supplement that is null or lacks that text.
            assertEquals(i < 3 || i > 4, supplement != null && supplement.contains(i < 3 ? "华为\\nS5720\\n2" : "两天课程"));
            assertTrue(((RadioButton) main.get().findViewById(R.id.rb_order)).isChecked());
            assertEquals("订单", ((TextView) main.get().findViewById(R.id.alltitle_allTitleName)).getText().toString());
        }
        // The fragment manager also holds fragments for the other tabs, so only the visible
        // OrderFragment is taken.
        OrderFragment orders = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment && f.isVisible()) {
                orders = (OrderFragment) f;
            }
        }
        ViewPager pager = orders.getView().findViewById(R.id.fragment_order_vp);
        TabLayout tabs = orders.getView().findViewById(R.id.fragment_order_tab);
        // After the loop the newest order is the one from the last form, OtherActivity, which is
        // why both tabs expect the other-services label.
        String id = newest(store).get("ticketId").getAsString();
        // Per tab: the tab label, the service text, then the price text; both show 1234 with two
        // decimals, and the tendering tab prefixes a budget label.
        String[][] shown = {{"全部", "其它服务", "1234.00"}, {"招标中", "其它服务", "预算：1234.00"}};
        int[][] views = {{R.id.item_fragment_order_all_tv_content, R.id.item_fragment_order_all_tv_price},
                {R.id.item_fragment_order_tendering_service_name, R.id.item_fragment_order_tendering_tv_budget}};
        for (int tab = 0; tab < 2; tab++) {
            assertEquals(shown[tab][0], tabs.getTabAt(tab).getText().toString());
            // Each page keeps its ListView inside a PullToRefreshLayout, reached through
            // getPullableView.
            View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
            ListView list = (ListView) ((PullToRefreshLayout) page.findViewById(R.id.fragment_order_all_ptr)).getPullableView();
            // The page loads asynchronously; the wait ends only when the newly published order is
            // the first row.
            Backend.waitFor(() -> list.getAdapter() != null && id.equals(((OrdersAllBean) list.getAdapter().getItem(0)).getTicketId()));
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(shown[tab][1], ((TextView) row.findViewById(views[tab][0])).getText().toString());
            assertEquals(shown[tab][2], ((TextView) row.findViewById(views[tab][1])).getText().toString());
        }
    }

    @Test
    public void emptyRequiredFieldsAreRefusedAZeroBudgetIsClearedAndTheBackendsRefusalIsShown() {
        Activity form = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        // The count is kept so the end can show the refused submit stored nothing.
        int orders = store.orders.size();
        EditText budget = form.findViewById(R.id.install_budget);
        // Refusals in the order the form checks them; each round fixes only the field just
        // refused, so the next click reaches the next check.
        String[] refusals = {"请填写服务需求", "请选择服务日期", "请填写服务地址", "请输入预算价格", "请填写培训内容"};
        for (int step = 0; step < refusals.length; step++) {
            form.findViewById(R.id.install_submit).performClick();
            assertEquals(refusals[step], ShadowToast.getTextOfLatestToast());
            if (step == 0) {
                ((EditText) form.findViewById(R.id.install_content)).setText("运维培训");
            } else if (step == 1) {
                // Marking the order urgent satisfies the date check without opening the picker.
                form.findViewById(R.id.install_urgent).performClick();
            } else if (step == 2) {
                pickRegion(form);
                ((EditText) form.findViewById(R.id.install_street)).setText("科技园");
            } else if (step == 3) {
                // A zero is refused as it is typed: the toast appears and the field is emptied at
                // once.
                budget.setText("0");
                assertEquals("预算价格应大于0", ShadowToast.getTextOfLatestToast());
                assertEquals("", budget.getText().toString());
                // A lone "." is not empty, so the form's own checks pass and the request reaches
                // the backend, whose refusal toast is awaited below.
                budget.setText(".");
            }
        }
        ((EditText) form.findViewById(R.id.install_supplement)).setText("两天课程");
        form.findViewById(R.id.install_submit).performClick();
        Backend.waitFor(() -> "请填写服务类型和预算".equals(toast()));
        assertFalse(form.isFinishing());
        assertEquals(orders, store.orders.size());
    }

    @Test
    public void eachFormsHelpIconOpensThatServicesHelpPage() {
        // Help page names in FORMS order; the numbers are not sequential, for example plan uses 11
        // and remote uses 10.
        String[] pages = {"help_6", "help_8", "help_9", "help_11", "help_10", "help_12", "help_13"};
        for (int i = 0; i < FORMS.length; i++) {
            Activity form = Robolectric.buildActivity((Class<? extends Activity>) FORMS[i]).setup().get();
            form.findViewById(R.id.alltitle_liucheng).performClick();
            Intent help = shadowOf(form).getNextStartedActivity();
            assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
            WebView page = Robolectric.buildActivity(HelpActivity.class, help).setup().get().findViewById(R.id.activity_help_wb);
            // Only the page name differs between forms; the host and the Help path are fixed.
            assertEquals("http://203.0.113.10/Help/" + pages[i] + ".html", shadowOf(page).getLastLoadedUrl());
        }
    }

    /** Fills what the form shows; devices come back from the device list as it returns them. Returns the region. */
    private static String fill(Activity form, boolean urgent) {
        ((EditText) form.findViewById(R.id.install_content)).setText("新机房交换机上架");
        // Urgent replaces the date, so the picker is used only for non-urgent orders.
        if (urgent) {
            form.findViewById(R.id.install_urgent).performClick();
        } else {
            form.findViewById(R.id.install_date).performClick();
            // Confirming without moving the picker keeps its initial value, which the first test
            // expects to be today.
            ShadowDialog.getLatestDialog().findViewById(R.id.picker_confirm).performClick();
        }
        String region = null;
        // Sections are filled only when visible, so one helper serves all seven forms.
        if (shown(form, R.id.install_address_ll)) {
            region = pickRegion(form);
            ((EditText) form.findViewById(R.id.install_street)).setText("科技园南区8栋");
        }
        ((EditText) form.findViewById(R.id.install_budget)).setText("1234");
        if (shown(form, R.id.install_supplement_ll)) {
            ((EditText) form.findViewById(R.id.install_supplement)).setText("两天课程");
        }
        if (shown(form, R.id.install_devices_ll)) {
            form.findViewById(R.id.install_devices).performClick();
            // Rather than driving the list screen, the test fakes its result with one device in
            // the three parallel lists the list screen returns.
            Intent devices = new Intent()
                    .putStringArrayListExtra(EquipmentListActivity.BRAND, new ArrayList<>(Arrays.asList("华为")))
                    .putStringArrayListExtra(EquipmentListActivity.VERSION, new ArrayList<>(Arrays.asList("S5720")))
                    .putStringArrayListExtra(EquipmentListActivity.NUMBER, new ArrayList<>(Arrays.asList("2")));
            // 888 is the result code the device list returns on preview.
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, 888, devices);
        }
        return region;
    }

    /** The region picker has its provinces once the background parse is in: confirm until it sets the region. */
    static String pickRegion(Activity form) {
        // Opening and confirming are retried until the region text is non-empty, since a confirm
        // before the province data is ready leaves it blank.
        TextView region = form.findViewById(R.id.install_region_tv);
        Backend.waitFor(() -> {
            form.findViewById(R.id.install_region).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.picker_confirm).performClick();
            return region.length() > 0;
        });
        return region.getText().toString();
    }

    private static boolean shown(Activity form, int id) {
        return form.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static JsonObject newest(Store store) {
        synchronized (store) {
            // Copies the values and takes the last one; the lock keeps the size read and the copy
            // consistent with backend writes.
            return new ArrayList<>(store.orders.values()).get(store.orders.size() - 1);
        }
    }

    private static String str(JsonObject o, String key) {
        // Returns null for a missing key and for an explicit JSON null alike, so assertions treat
        // both the same.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
