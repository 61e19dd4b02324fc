/*
 * Walks orders through choosing who writes the service agreement, writing and confirming it,
 * cancelling, escrowing the fee and viewing the agreement page, each test on a reset backend
 * signed in as user 10001. Screens are built by Robolectric from the intents earlier screens
 * record: next() waits for such an intent and build() turns it into the following activity.
 * Dialogs are driven through the latest shown dialog, and every store read or write takes the
 * store's monitor. Activity results are delivered by hand, and the payment SDK is shadowed for the
 * one test that needs a paid answer.
 */
package com.zalneno.gcs.service.activity.order;

import static com.zalneno.gcs.service.Screens.text;
import static com.zalneno.gcs.service.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.activity.MainActivity;
import com.zalneno.gcs.service.activity.home.EquipmentListActivity;
import com.zalneno.gcs.service.activity.mine.EmalbindActivity;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.view.LoginEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import server.Store;

/** The service agreement and the escrow payment: ProgrammerProtocoling, ProductProtocol, WaitingServiceMoney, Pay. */
@RunWith(AppTestRunner.class)
public class ServiceAgreementTest {
    /**
     * Reset backend data; tests read statuses and plans from it and set statuses to put an order
     * in the state a screen needs.
     */
    private Store store;

    /** The payment service answering paid: for one test only. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * The order string PayActivity passed, kept for the signature check in
         * paidEscrowMovesTheOrderOn.
         */
        static String payInfo;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
            payInfo = orderInfo;
            // Every payV2 call returns this result status, which the paid test expects PayActivity
            // to treat as paid.
            return Collections.singletonMap("resultStatus", "9000");
        }
    }

    @Before
    public void setUp() {
        store = Backend.reset();
        Backend.signIn("10001");
    }

    /** Opens a screen with the extras the order list passes; order screens wait for their order. */
    private static <T extends Activity> T open(Class<T> screen, String ticketId, String status) {
        // Status may be null; the extra is then present with a null value.
        T a = Robolectric.buildActivity(screen, new Intent().putExtra("ticketId", ticketId).putExtra("status", status)).setup().get();
        // ProgrammerProtocolingActivity shows its order number in its own view; the other order
        // screens share one id.
        int no = screen == ProgrammerProtocolingActivity.class ? R.id.activity_programmer_protocol_tv_orderno
                : R.id.activity_canceled_demand_tv_orderno;
        // The agreement screen has no order-number view to wait on.
        if (screen != ServiceProtocolActivity.class) {
            // Waits until the order has loaded and filled in its number.
            Backend.waitFor(() -> text(a, no).length() > 0);
        }
        return a;
    }

    private static <T extends Activity> T build(Class<T> screen, Intent it) {
        return Robolectric.buildActivity(screen, it).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Clicks in the most recently shown dialog, so it must follow the click that opened that
     * dialog.
     */
    private static void dialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static Intent next(Activity a) {
        // Single-slot array, because the lambda can only write through an effectively final
        // reference.
        Intent[] next = new Intent[1];
        // Each poll takes the next recorded start, so the one returned is consumed from the
        // started list.
        Backend.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void nextIs(Activity a, Class<?> screen) {
        assertEquals(screen.getName(), next(a).getComponent().getClassName());
    }

    private String status(String ticketId) {
        synchronized (store) {
            return store.order(ticketId).get("status").getAsString();
        }
    }

    private void setStatus(String ticketId, String status) {
        synchronized (store) {
            store.order(ticketId).addProperty("status", status);
        }
    }

    /**
     * The plan is kept as a JSON string inside the order and is parsed on each call.
     */
    private JsonObject plan(String ticketId) {
        synchronized (store) {
            return JsonParser.parseString(store.order(ticketId).get("plan").getAsString()).getAsJsonObject();
        }
    }

    /**
     * Presets the flag that dismissing the tips dialog sets, so no tips dialog opens over the
     * screen.
     */
    private static void noTips() {
        ShareUtils.setString(RuntimeEnvironment.getApplication(), "isNotify", "true");
    }

    /** ProductProtocolActivity as ProgrammerProtocolingActivity opens it from 生成协议 / 重新生成协议. */
    private static ProductProtocolActivity writePlan(String ticketId, String status) {
        ProgrammerProtocolingActivity order = open(ProgrammerProtocolingActivity.class, ticketId, status);
        click(order, R.id.activity_programmer_protocol_btn_product);
        // At 工程师确认协议中 the button starts ProductProtocolActivity without asking, so there is no
        // dialog to confirm.
        if (!status.equals("工程师确认协议中")) {
            dialog(R.id.dialog_choose_ta_confirm);
        }
        // The agreement writer is built from the intent the button recorded, after the confirm
        // when there is one.
        return build(ProductProtocolActivity.class, next(order));
    }

    /** 联系TA: asks for the call permission and dials the engineer when it is granted, or opens the chat with them. */
    private static void dialAndChat(AbsBaseActivity a, int contact, String engineer, String phone) {
        click(a, contact);
        a.popview.findViewById(R.id.popup_contact_ta_ll_dial).performClick();
        // Dialing first asks for CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Drops whatever was recorded before the grant, so next() below returns the call intent.
        shadowOf(a).getNextStartedActivity();
        // Robolectric does not answer permission requests, so the grant is delivered by hand.
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = next(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone, call.getDataString());
        // The popup is opened again for the chat path.
        click(a, contact);
        a.popview.findViewById(R.id.popup_contact_ta_hx).performClick();
        Intent chat = next(a);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(engineer, chat.getStringExtra("userId"));
    }

    @Test
    public void chosenEngineerTipsThenTheUserOrTheEngineerWritesTheAgreement() {
        ProgrammerProtocolingActivity a = open(ProgrammerProtocolingActivity.class, "30003", "已选择");
        assertEquals("订单号：DD2024051030003", text(a, R.id.activity_programmer_protocol_tv_orderno));
        assertEquals("王工", text(a, R.id.item_orders_programmers_name));
        // The first visit shows the tips dialog; both its area and its button are clicked to
        // dismiss it.
        dialog(R.id.pop_importent_tips_ll);
        dialog(R.id.pop_importent_tips_btn);
        // Dismissing stores isNotify as "true", the same value noTips() presets.
        assertEquals("true", ShareUtils.getString(a, "isNotify", null));

        click(a, R.id.activity_programmer_protocol_btn_product);
        assertEquals("确定由您自己生成服务协议吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_ta_text)).getText().toString());
        dialog(R.id.dialog_choose_ta_confirm);
        // The writer screen receives the order as a serialized OrdersAllBean, and the store moves
        // to 请您生成协议.
        assertEquals("30003", ((OrdersAllBean) next(a).getSerializableExtra("orderAll")).getTicketId());
        assertEquals("请您生成协议", status("30003"));

        // The order is put back so the second screen offers the other choice.
        setStatus("30003", "已选择");
        ProgrammerProtocolingActivity again = open(ProgrammerProtocolingActivity.class, "30003", "已选择");
        // The tips are not shown again, so the latest dialog is not a tips dialog.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.pop_importent_tips_btn));
        click(again, R.id.activity_programmer_protocol_btn_product_him);
        dialog(R.id.dialog_choose_ta_confirm);
        // Handing the writing to the engineer is asynchronous, so the status text is awaited;
        // after that the bottom bar is gone.
        Backend.waitFor(() -> text(again, R.id.activity_programmer_protocol_tv_status).equals("工程师生成协议中"));
        assertEquals(View.GONE, again.findViewById(R.id.activity_programmer_protocol_ll_bottom).getVisibility());
        assertEquals("工程师生成协议中", status("30003"));
    }

    @Test
    public void eachAgreementStatusShowsItsButtons() {
        // While the user must write the agreement, the hand-over button is gone.
        ProgrammerProtocolingActivity mine = open(ProgrammerProtocolingActivity.class, "30004", "请您生成协议");
        assertEquals(View.GONE, mine.findViewById(R.id.activity_programmer_protocol_btn_product_him).getVisibility());
        // Once the engineer is confirming, the write button offers to write the agreement again.
        ProgrammerProtocolingActivity redo = open(ProgrammerProtocolingActivity.class, "30006", "工程师确认协议中");
        assertEquals("重新生成协议", text(redo, R.id.activity_programmer_protocol_btn_product));
        // While the engineer writes, the user has no bottom bar at all.
        ProgrammerProtocolingActivity engineer = open(ProgrammerProtocolingActivity.class, "30005", "工程师生成协议中");
        assertEquals(View.GONE, engineer.findViewById(R.id.activity_programmer_protocol_ll_bottom).getVisibility());
    }

    @Test
    public void cancellingTheChoiceIsFreeOnlyBeforeTheAgreementIsUnderWay() {
        noTips();
        ProgrammerProtocolingActivity free = open(ProgrammerProtocolingActivity.class, "30003", "已选择");
        click(free, R.id.item_orders_programmers_btn_choose_ta);
        // At 已选择 the confirm dialog appears asynchronously, hence the wait before clicking it.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_ta_confirm) != null);
        dialog(R.id.dialog_choose_ta_confirm);
        nextIs(free, MainActivity.class);
        assertEquals("取消成功", toast());
        // The order goes back to signing up.
        assertEquals("报名中", status("30003"));

        // Once the agreement is under way, cancelling the choice needs a reason on
        // CancelEngineerActivity.
        ProgrammerProtocolingActivity paid = open(ProgrammerProtocolingActivity.class, "30004", "请您生成协议");
        click(paid, R.id.item_orders_programmers_btn_choose_ta);
        CancelEngineerActivity cancel = build(CancelEngineerActivity.class, next(paid));
        click(cancel, R.id.activity_cancel_engineer_btn_commit);
        // Submitting without a reason is refused with a toast.
        assertEquals("请选择取消原因", toast());
        // The third reason also needs a written description before it is accepted.
        click(cancel, R.id.activity_cancel_engineer_rb3);
        click(cancel, R.id.activity_cancel_engineer_btn_commit);
        assertEquals("请描述您的其他原因", toast());
        ((EditText) cancel.findViewById(R.id.activity_cancel_engineer_et)).setText("时间冲突");
        click(cancel, R.id.activity_cancel_engineer_btn_commit);
        nextIs(cancel, MainActivity.class);
        synchronized (store) {
            assertEquals("报名中", status("30004"));
            // The description, not the option label, is stored as _cancelReason.
            assertEquals("时间冲突", store.order("30004").get("_cancelReason").getAsString());
        }
    }

    @Test
    public void cancelOrderContactTheEngineerAndGoBack() {
        noTips();
        ProgrammerProtocolingActivity a = open(ProgrammerProtocolingActivity.class, "30003", "已选择");
        click(a, R.id.activity_programmer_protocoling_cancel_order);
        CancelOrderActivity cancel = build(CancelOrderActivity.class, next(a));
        // The third cancel reason is hidden for an order at 已选择.
        assertEquals(View.GONE, cancel.findViewById(R.id.activity_cancel_order_rb3).getVisibility());
        click(cancel, R.id.activity_cancel_order_rb1);
        click(cancel, R.id.activity_cancel_order_btn_commit);
        nextIs(cancel, MainActivity.class);
        // Cancelling the whole order sets it to 取消; the first screen is still used for the contact
        // checks after it.
        assertEquals("取消", status("30003"));

        dialAndChat(a, R.id.item_orders_programmers_contacts, "20002", "13600000002");
        // Both the title back button and the hardware back key lead to the main screen.
        click(a, R.id.alltitle_backTo);
        nextIs(a, MainActivity.class);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        nextIs(a, MainActivity.class);
    }

    @Test
    public void userWritesThePlanWithPickersAndDeviceListAndItReadsBack() {
        noTips();
        // noTips keeps the tips dialog from becoming the latest dialog, which writePlan's confirm
        // would otherwise hit.
        ProductProtocolActivity p = writePlan("30003", "已选择");
        // This service type has no service-content row.
        assertEquals(View.GONE, p.findViewById(R.id.activity_product_protocol_ll_service_content).getVisibility());
        // inletAddress fills the form from the order, including its street and the 3000.00 budget.
        click(p, R.id.inletAddress);
        assertEquals("西丽留仙洞园区A座", text(p, R.id.inputStreet));
        assertEquals("3000.00", text(p, R.id.inputAllMoney));
        EditText money = p.findViewById(R.id.inputAllMoney);
        // Zero is refused as soon as it is typed: the field is emptied and a toast is shown.
        money.setText("0");
        assertEquals("", money.getText().toString());
        assertEquals("预算价格应大于0", ShadowToast.getTextOfLatestToast());
        money.setText("3200");
        ((EditText) p.findViewById(R.id.inputServiceRequire)).setText("巡检核心与接入交换机");

        // The date picker's default, confirmed unchanged, is today.
        click(p, R.id.textServiceTime);
        dialog(R.id.picker_confirm);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, text(p, R.id.textServiceTime));
        click(p, R.id.activity_product_protocol_rl_address);
        View pick = ShadowDialog.getLatestDialog().findViewById(R.id.picker_confirm);
        // The region picker's data arrives asynchronously, so confirm is clicked on every poll
        // until the region text is filled.
        Backend.waitFor(() -> pick.performClick() && text(p, R.id.localAreaTV).equals("北京市 北京市 东城区"));

        click(p, R.id.activity_product_protocol_rl_devices);
        Intent edit = shadowOf(p).getNextStartedActivity(); // taken off the started list, so the submit's start is the next
        // The device editor is given the brands the order already lists.
        assertEquals(Arrays.asList("华为", "华三"), edit.getStringArrayListExtra(EquipmentListActivity.BRAND));
        EquipmentListActivity list = build(EquipmentListActivity.class, edit);
        click(list, R.id.increaseEquipmentItem);
        LinearLayout rows = list.findViewById(R.id.equipmentContainer);
        // The row added by the click is the last one.
        View row = rows.getChildAt(rows.getChildCount() - 1);
        ((EditText) row.findViewById(R.id.equipmentBrandET)).setText("锐捷");
        ((EditText) row.findViewById(R.id.equipmentVersionET)).setText("RG-S2910");
        ((EditText) row.findViewById(R.id.equipmentNumberET)).setText("4");
        // Preview sets the editor's result; Robolectric does not deliver it, so it is passed back
        // to the writer by hand.
        click(list, R.id.preview);
        shadowOf(p).receiveResult(edit, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Two devices from the order plus the one just added.
        assertEquals(3, ((LinearLayout) p.findViewById(R.id.equipment_container)).getChildCount());

        click(p, R.id.submitData);
        nextIs(p, MainActivity.class);
        JsonObject plan = plan("30003");
        // Each device is stored as brand, model and count lines, each ending in a newline, in list
        // order.
        String devices = "设备品牌:华为\n设备型号:S5720\n数量:6\n设备品牌:华三\n设备型号:MSR3620\n数量:2\n"
                + "设备品牌:锐捷\n设备型号:RG-S2910\n数量:4\n";
        assertEquals(devices, plan.get("devices").getAsString());
        assertEquals(today, plan.get("serviceTime").getAsString());
        assertEquals("北京市 北京市 东城区", plan.get("region").getAsString());
        assertEquals("巡检核心与接入交换机", plan.get("requirement").getAsString());
        assertEquals("工程师确认协议中", status("30003"));

        // The fee screen is opened at the escrow status to read the plan back.
        setStatus("30003", "请您托管服务费");
        WaitingServiceMoneyActivity w = open(WaitingServiceMoneyActivity.class, "30003", "请您托管服务费");
        assertEquals(devices, text(w, R.id.activity_waiting_service_money_service_device));
        // The typed 3200 comes back with two decimals.
        assertEquals("3200.00", text(w, R.id.activity_waiting_service_money_price));
    }

    @Test
    public void takenOverDevicesAreSentRefusalsShownAndTheFormFollowsTheServiceType() {
        // Rewriting an agreement the engineer is confirming keeps the devices already in its plan.
        ProductProtocolActivity redo = writePlan("30006", "工程师确认协议中");
        click(redo, R.id.inletAddress);
        click(redo, R.id.submitData);
        // Waits for the submit's screen start, so the plan is read after it has been saved.
        next(redo);
        assertEquals("设备品牌:深信服\n设备型号:AF-1000\n数量:2\n", plan("30006").get("devices").getAsString());

        // A training order relabels the content and requirement fields and fills the content from
        // the order.
        ProductProtocolActivity training = writePlan("30004", "请您生成协议");
        assertEquals("培训内容", text(training, R.id.activity_product_protocol_tv_service_content));
        assertEquals("培训要求", text(training, R.id.activity_product_protocol_tv_service_yq));
        click(training, R.id.inletAddress);
        assertEquals("学员约15人，需提供课件", text(training, R.id.activity_product_protocol_et_service_content));
        ((EditText) training.findViewById(R.id.inputAllMoney)).setText("");
        click(training, R.id.submitData);
        Backend.waitFor(() -> "请填写正确的服务金额".equals(toast()));

        // A bare bean with only the service type is enough to build the writer; for 售前方案服务 the
        // address row and device list are hidden.
        OrdersAllBean presale = new OrdersAllBean();
        presale.setServiceType("售前方案服务");
        ProductProtocolActivity p = build(ProductProtocolActivity.class, new Intent().putExtra("orderAll", presale));
        assertEquals(View.GONE, p.findViewById(R.id.activity_product_protocol_rl_address).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.equipmentListData).getVisibility());
    }

    @Test
    public void userConfirmsTheEngineersAgreementAndIsAskedForTheFee() {
        // At 请您确认协议 the screen shows the engineer's agreement, without the fee tips.
        WaitingServiceMoneyActivity a = open(WaitingServiceMoneyActivity.class, "30007", "请您确认协议");
        assertEquals("张工", text(a, R.id.activity_waiting_money_tv_engineer_name));
        assertEquals("2024-05-29", text(a, R.id.activity_waiting_service_money_service_time));
        // Here the device text has no trailing newline, unlike the plan read back in
        // userWritesThePlanWithPickersAndDeviceListAndItReadsBack.
        assertEquals("设备品牌:思科\n设备型号:C9300-48T\n数量:1", text(a, R.id.activity_waiting_service_money_service_device));
        assertEquals(View.GONE, a.findViewById(R.id.activity_waiting_service_ll_tips).getVisibility());
        // Confirming finishes this screen and starts a new one for the same order, which shows the
        // new status.
        click(a, R.id.activity_waiting_service_money_btn_confirm);
        dialog(R.id.dialog_choose_ta_confirm);
        WaitingServiceMoneyActivity fee = build(WaitingServiceMoneyActivity.class, next(a));
        assertTrue(a.isFinishing());
        assertEquals("请您托管服务费", status("30007"));
        // The new screen fills asynchronously; once it has, the tips show and the confirm bar is
        // gone.
        Backend.waitFor(() -> text(fee, R.id.activity_canceled_demand_tv_status).equals("请您托管服务费"));
        assertEquals(View.VISIBLE, fee.findViewById(R.id.activity_waiting_service_ll_tips).getVisibility());
        assertEquals(View.GONE, fee.findViewById(R.id.activity_waiting_service_ll_sure).getVisibility());
    }

    @Test
    public void agreementToConfirmRejectedCancelledOrItsEngineerContacted() {
        WaitingServiceMoneyActivity a = open(WaitingServiceMoneyActivity.class, "30007", "请您确认协议");
        // The agreement link passes the ticket id.
        click(a, R.id.activity_waiting_service_look_protocol);
        assertEquals("30007", next(a).getStringExtra("ticketId"));
        // The engineer row opens the engineer's profile with their user id.
        click(a, R.id.activity_waiting_service_money_engineer);
        Intent profile = next(a);
        assertEquals(EngineerInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("20001", profile.getStringExtra("userId"));
        dialAndChat(a, R.id.activity_waiting_service_money_tv_contacta, "20001", "13600000001");

        // Rejecting sends the agreement back to the engineer and returns to the main screen.
        click(a, R.id.activity_waiting_service_money_btn_reject);
        dialog(R.id.dialog_choose_ta_confirm);
        nextIs(a, MainActivity.class);
        assertEquals("工程师生成协议中", status("30007"));

        // Put back so the same screen's cancel-engineer path runs from the confirm state.
        setStatus("30007", "请您确认协议");
        click(a, R.id.activity_waiting_service_money_cancel_choose);
        CancelEngineerActivity engineer = build(CancelEngineerActivity.class, next(a));
        // The second reason needs no description.
        click(engineer, R.id.activity_cancel_engineer_rb2);
        click(engineer, R.id.activity_cancel_engineer_btn_commit);
        nextIs(engineer, MainActivity.class);
        assertEquals("报名中", status("30007"));

        // Order 30008, at the fee stage, cancels the whole order.
        WaitingServiceMoneyActivity fee = open(WaitingServiceMoneyActivity.class, "30008", "请您托管服务费");
        click(fee, R.id.activity_waiting_service_money_cancel_order);
        CancelOrderActivity cancel = build(CancelOrderActivity.class, next(fee));
        // At the fee stage the first cancel reason is hidden.
        assertEquals(View.GONE, cancel.findViewById(R.id.activity_cancel_order_rb1).getVisibility());
        click(cancel, R.id.activity_cancel_order_rb6);
        click(cancel, R.id.activity_cancel_order_btn_commit);
        nextIs(cancel, MainActivity.class);
        synchronized (store) {
            assertEquals("取消", status("30008"));
            // Option six's label is stored as the reason.
            assertEquals("没有合适的工程师", store.order("30008").get("_cancelReason").getAsString());
        }
    }

    /** From the order at 请您托管服务费 through the pay tips to PayActivity, and its pay button. */
    private static PayActivity pay() {
        // Order 30008 waits for its fee; the pay button asks first, then PayActivity shows the
        // amount to escrow.
        WaitingServiceMoneyActivity order = open(WaitingServiceMoneyActivity.class, "30008", "请您托管服务费");
        click(order, R.id.activity_waiting_service_money_btn);
        dialog(R.id.dialog_pay_confirm);
        PayActivity pay = build(PayActivity.class, next(order));
        assertEquals("2500.00", text(pay, R.id.activity_pay_money));
        click(pay, R.id.activity_pay_btn);
        return pay;
    }

    @Test
    public void unpaidEscrowSaysThePaymentFailed() {
        // Without the PaidPayTask shadow the payment is not reported as paid: a failure toast, no
        // screen started and the status unchanged.
        PayActivity pay = pay();
        Backend.waitFor(() -> "支付失败".equals(toast()));
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("请您托管服务费", status("30008"));
    }

    /**
     * The shadow replaces PayTask.payV2, and instrumenting the SDK package lets Robolectric apply
     * it.
     */
    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void paidEscrowMovesTheOrderOn() {
        nextIs(pay(), MainActivity.class);
        assertEquals("支付成功", toast());
        assertEquals("订单进行中", status("30008"));
        // The order string carries the ticket id in URL-encoded quotes and ends with a sign
        // parameter of at least 300 base64 characters.
        assertTrue(PaidPayTask.payInfo.matches("(?s).*%2230008%22.*&sign=[A-Za-z0-9+/=]{300,}"));
    }

    @Test
    public void agreementPageOfTheOrderAndItsCallToBindTheEmail() throws Exception {
        ServiceProtocolActivity a = open(ServiceProtocolActivity.class, "30007", null);
        // Stored after the page is opened; the bind screen reads it when it is built.
        ShareUtils.setString(a, "eMail", "liming@example.com");
        WebView web = a.findViewById(R.id.activity_service_protocol);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL carries the ticket id, the stored access token and a 14-digit time.
        assertTrue(url, url.matches("http://203\\.0\\.113\\.10/agreement/agreement\\.html\\?ticketId=30007&token="
                + ShareUtils.getString(a, "access_token", null) + "&time=\\d{14}&email=111"));
        // The page itself is fetched directly and must show the order number.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("DD2024042830007"));
        }
        // The page's gotoMy bridge is called by reflection as JavaScript would call it;
        // setAccessible lets the call through whatever the class's access is.
        Object js = shadowOf(web).getJavascriptInterface("gotoMy");
        Method gotoMy = js.getClass().getMethod("gotoMy");
        gotoMy.setAccessible(true);
        gotoMy.invoke(js);
        // The bridge opens the email binding screen, prefilled with the stored email.
        EmalbindActivity bind = build(EmalbindActivity.class, next(a));
        assertEquals("liming@example.com", ((LoginEditText) bind.findViewById(R.id.inputYouEmail)).getTextString());
    }

    /** OrdersDetailActivity as an order screen opens it, once its order is in. */
    private static OrdersDetailActivity detail(Class<? extends Activity> screen, String ticketId, String status, int detailId) {
        // Same extras as open(), but without waiting on a view.
        Activity order = Robolectric.buildActivity(screen, new Intent().putExtra("ticketId", ticketId).putExtra("status", status)).setup().get();
        Intent[] next = new Intent[1];
        // The detail row starts nothing until the order is in, so it is clicked on every poll
        // until a start is recorded.
        Backend.waitFor(() -> order.findViewById(detailId).performClick() && (next[0] = shadowOf(order).getNextStartedActivity()) != null);
        return build(OrdersDetailActivity.class, next[0]);
    }

    @Test
    public void orderDetailShowsUrgentUnlessAPlanGivesTheTime() {
        // An order with no plan shows 紧急 and no agreement button.
        OrdersDetailActivity d = detail(DemandApplyingActivity.class, "30002", null, R.id.activity_demand_applying_rl_detail);
        assertEquals("DD2024052230002", text(d, R.id.activity_order_detail_tv_orderno));
        assertEquals("紧急", text(d, R.id.activity_order_detail_tv_service_time));
        assertEquals(View.GONE, d.findViewById(R.id.activity_orders_detail_btn_look_protocol).getVisibility());

        noTips();
        synchronized (store) {
            // Marked urgent, yet the plan's date is shown instead.
            store.order("30006").addProperty("isEmergent", "1");
        }
        OrdersDetailActivity planned = detail(ProgrammerProtocolingActivity.class, "30006", "工程师确认协议中", R.id.activity_programmer_protocol_rl_detail);
        assertEquals("2024-06-03", text(planned, R.id.activity_order_detail_tv_service_time));
    }

    @Test
    public void orderDetailOpensTheAgreementOfItsOrder() {
        // From the operating screen, the detail links to the agreement for the same ticket.
        OrdersDetailActivity d = detail(OrderOperatingActivity.class, "30009", null, R.id.activity_order_operating_rl_orders);
        click(d, R.id.activity_orders_detail_btn_look_protocol);
        Intent look = next(d);
        assertEquals(ServiceProtocolActivity.class.getName(), look.getComponent().getClassName());
        assertEquals("30009", look.getStringExtra("ticketId"));
    }
}
