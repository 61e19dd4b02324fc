/*
 * Binds each in-tendering order row of a list. convert fills the budget, sign-up count, status
 * badge, urgency icon and staged countdown circle from an OrdersAllBean, and wires three taps. The
 * cancel button opens CancelOrderActivity with the ticket id. A tap on the row body goes through
 * goWhitchActivity, which picks a detail screen from the status text. The customer-service label
 * calls openkefu, which asks the server for a staff member and then either shows a busy dialog or
 * opens ChatActivity. The context stored by the constructor is shared by all of these for intents,
 * preferences and dialogs.
 */
package com.zalneno.gcs.service.adapter.orderwh;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.activity.order.CancelOrderActivity;
import com.zalneno.gcs.service.activity.order.DemandApplyingActivity;
import com.zalneno.gcs.service.activity.order.ProgrammerProtocolingActivity;
import com.zalneno.gcs.service.activity.order.WaitingServiceMoneyActivity;
import com.zalneno.gcs.service.adapter.MyBaseAdapter;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.DecimalUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.view.CountDownProgress;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部订单里面的正在招标适配器
 */

public class OrdersTenderingAdapter extends MyBaseAdapter<OrdersAllBean> {
    private TextView mCountDown;
    /**
     * Elapsed milliseconds since order creation, measured by the server clock, for the row most
     * recently passed to processCircle. Each call overwrites it, and the second stage branch there
     * shifts it in place to an offset within that stage.
     */
    private long mDuration;
    /**
     * Kept from the constructor to start activities, to read and write ShareUtils preferences and
     * to build the busy dialog.
     */
    private Context context;

    /**
     * Hands the list and row layout to MyBaseAdapter and also keeps the context for later use by
     * the click handlers.
     */
    public OrdersTenderingAdapter(Context context, List<OrdersAllBean> listBeans, int layoutId) {
        super(context, listBeans, layoutId);
        this.context = context;

    }

    /**
     * Runs for each row with its bean. Every listener is set again on each call, so a reused row
     * view acts on the bean it now shows, because the anonymous listeners capture the final
     * ordersAllBean.
     */
    @Override
    public void convert(ViewHolder holder, final OrdersAllBean ordersAllBean) {
        Button btnCancel = holder.findViewById(R.id.item_fragment_order_tendering_btn_cancel);
        // Only the ticket id travels to the cancel screen under the key "ticketId"; the cancel
        // screen receives no status.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CancelOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ticketId", ordersAllBean.getTicketId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        ImageView view = holder.findViewById(R.id.item_fragment_order_tendering_iv_left);
        TextView txtBudget = holder.findViewById(R.id.item_fragment_order_tendering_tv_budget);
        TextView txtPeople = holder.findViewById(R.id.item_fragment_order_tendering_tv_people);
        final CountDownProgress cdProgress = holder.findViewById(R.id.item_fragment_order_tendering_countdownprogress);

        TextView txtBroadcast = holder.findViewById(R.id.item_fragment_order_tendering_broadcast);
        TextView txtServiceMan = holder.findViewById(R.id.item_fragment_order_tendering_service_man);
        txtServiceMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openkefu();
            }
        });
        TextView txtStatus = holder.findViewById(R.id.item_fragment_order_tendering_tv_status);
        TextView txtServiceName = holder.findViewById(R.id.item_fragment_order_tendering_service_name);
        RelativeLayout mainLayout = holder.findViewById(R.id.item_fragment_order_tendering_main_rl);
        ImageView imageIsHurry = holder.findViewById(R.id.item_fragment_order_tendering_iv_hurry);
        mCountDown = holder.findViewById(R.id.item_fragment_order_tendering_countdown);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goWhitchActivity(ordersAllBean.getStatus(), ordersAllBean.getTicketId());
            }
        });

        // Parses the price text to a double for two-decimal formatting. Any failure, such as null
        // or non-numeric text, falls back to showing the raw string after the same label.
        try {
            txtBudget.setText("预算：" + DecimalUtils.format2Decimal(Double.parseDouble(ordersAllBean.getTotalprice())));
        } catch (Exception e) {
            txtBudget.setText("预算：" + ordersAllBean.getTotalprice());
        }

        txtPeople.setText("已应标人数：" + ordersAllBean.getSignUpNum() + "人");
        txtStatus.setText(ordersAllBean.getStatus());
        txtServiceName.setText(ordersAllBean.getServiceName());
        // The status text decides the badge colour, which hint label is visible and, on tap, which
        // screen opens. It is compared with equals here, so the bean is expected to carry a
        // non-null status.
        String status = ordersAllBean.getStatus();
        // Only "已选择" gets the orange badge; every other status gets the green one.
        if (status.equals("已选择")) {
            txtStatus.setBackgroundResource(R.drawable.orangesolidshape);
        } else {
            txtStatus.setBackgroundResource(R.drawable.greenshape);
        }
        // At most one of the broadcast hint and the customer-service label is shown: the broadcast
        // hint for "报名中", the service label for "已选择", and neither for any other status.
        if (status.equals("报名中")) {
            txtBroadcast.setVisibility(View.VISIBLE);
            txtServiceMan.setVisibility(View.GONE);
        } else if (status.equals("已选择")) {
            txtServiceMan.setVisibility(View.VISIBLE);
            txtBroadcast.setVisibility(View.GONE);
        } else {
            txtServiceMan.setVisibility(View.GONE);
            txtBroadcast.setVisibility(View.GONE);
        }
        // The null check comes before equals, so a missing flag hides the icon instead of
        // throwing; only the exact string "1" shows it.
        if (ordersAllBean.getIsEmergent() != null && ordersAllBean.getIsEmergent().equals("1")) {
            imageIsHurry.setVisibility(View.VISIBLE);
        } else {
            imageIsHurry.setVisibility(View.GONE);
        }
        // Passes the raw timestamp strings and sign-up count; parsing and every visibility
        // decision for the circle happen inside processCircle.
        processCircle(ordersAllBean.getCreatDate(), ordersAllBean.getSysCurrrentTime(), cdProgress, ordersAllBean.getSignUpNum());
    }

    /**
     * 客服操作
     */
    private void openkefu() {
        // Both values come from saved preferences with a null default, so a user who is not logged
        // in sends null for both.
        String userId = ShareUtils.getString(context, Global.USER_ID, null);
        String mToken = ShareUtils.getString(context, "access_token", null);
        //请求数据
        OkHttpUtils
                .get()
                .url("http://203.0.113.10:8080/server/customerService/allotCustomerService")
                .addParams(Global.USER_ID, userId)
                .addHeader("Content-type", "application/json")
                .addHeader("access_token", mToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {//失败
                        // Network failures are only passed to the app-wide tip; no dialog or chat
                        // is opened.
                        DigitalApp.netWorkErrorTips(e.getMessage());

                    }

                    @Override
                    public void onResponse(String response, int id) {//成功

                        Log.d("FPKF", response);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            String result = object.optString(Global.RESULT);

                            // Anything other than Global.SUCCESS in the result field is ignored
                            // silently.
                            if (result.equals(Global.SUCCESS)) {
                                JSONObject object1 = object.getJSONObject("body");
                                String message = object1.optString(Global.MESSAGE);
                                String busyness = object1.optString("status");
                                String staffName = object1.optString("staffname");
                                // A body status of "busyness" shows the server's message in a
                                // dialog and takes precedence over any staff name in the same
                                // reply.
                                if (object1.optString("status") != null && busyness.equals("busyness")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle(context.getString(R.string.warmprompt));
                                    builder.setMessage(message);
                                    builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    builder.show();
                                } else if (object1.optString("staffname", null) != null) {
                                    Intent intent = new Intent(context, ChatActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The staff name is passed under both "userId" and
                                    // Global.USER_ID and is also saved to preferences as
                                    // "staffname" before ChatActivity starts.
                                    bundle.putString("userId", staffName);
                                    bundle.putString(Global.USER_ID, staffName);
                                    intent.putExtras(bundle);
                                    ShareUtils.setString(context, "staffname", staffName);
                                    context.startActivity(intent);
                                }

                            }

                        } catch (JSONException e) {
                            // A malformed reply, or a success reply without a "body" object, ends
                            // here; getJSONObject throws in that case, and the user sees nothing.
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Shows the staged countdown only when both timestamps are present and no one has signed up;
     * in every other case the view is hidden.
     */
    private void processCircle(String creatDate, String sysCurrrentTime, final CountDownProgress cdProgress, String signUpNum) {
        int signUpNumber = 0;
        try {
            // A count that fails to parse leaves signUpNumber at 0, so it is treated as no
            // sign-ups and the circle can still appear.
            signUpNumber = Integer.parseInt(signUpNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (creatDate != null && sysCurrrentTime != null && signUpNumber <= 0) {
            //System.currentTimeMillis：返回当前时间距离1970.1.1，00:00:00的毫秒数
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date createTime;
            Date systemCurrentTime;
            try {
                createTime = simpleDateFormat.parse(creatDate);//订单创建时间
                systemCurrentTime = simpleDateFormat.parse(sysCurrrentTime);//时间戳
                // The offset of the server clock from the device clock, so elapsed time does not
                // depend on the phone's own clock being right.
                long sysDuration = systemCurrentTime.getTime() - System.currentTimeMillis();
                // The offset is saved under "sysDuration" for reuse elsewhere; it is rewritten
                // each time a row is bound.
                ShareUtils.setString(context, "sysDuration", sysDuration + "");
                // Equals server time minus creation time. Example: creation at T, server time
                // T+1,200,000, device clock 5,000 ms behind, so sysDuration is 5,000. With now =
                // T+1,195,000 the result is 1,195,000 + 5,000 = 1,200,000.
                mDuration = System.currentTimeMillis() - createTime.getTime() + sysDuration;
                // Elapsed time picks the stage to resume: before HALFOFHOUR, before YBWSECONDS, or
                // up to SBWSECONDS. A negative value or one past SBWSECONDS falls through and
                // hides the view.
                if (mDuration >= 0 && mDuration < Global.HALFOFHOUR) {
                    cdProgress.setVisibility(View.VISIBLE);
                    // Three chained stages: the elapsed time with HALFOFHOUR, then on finish 0
                    // with TWOHOUR, then 0 with FIVEHOUR. After the last stage the view hides.
                    cdProgress.setCurrentTime(mDuration, new CountDownProgress.OnCountdownFinishListener() {
                        @Override
                        public void countdownFinished() {
                            cdProgress.setCurrentTime(0, new CountDownProgress.OnCountdownFinishListener() {
                                @Override
                                public void countdownFinished() {
                                    cdProgress.setCurrentTime(0, new CountDownProgress.OnCountdownFinishListener() {
                                        @Override
                                        public void countdownFinished() {
                                            cdProgress.setVisibility(View.GONE);
                                        }
                                    }, Global.FIVEHOUR);
                                }
                            }, Global.TWOHOUR);
                        }
                    }, Global.HALFOFHOUR);
                } else if (mDuration >= Global.HALFOFHOUR && mDuration < Global.YBWSECONDS) {
                    cdProgress.setVisibility(View.VISIBLE);
                    // Subtracts HALFOFHOUR so the second stage starts from the time already spent
                    // in it rather than the total since creation.
                    mDuration = mDuration - Global.HALFOFHOUR;
                    cdProgress.setCurrentTime(mDuration, new CountDownProgress.OnCountdownFinishListener() {
                        @Override
                        public void countdownFinished() {
                            cdProgress.setCurrentTime(0, new CountDownProgress.OnCountdownFinishListener() {
                                @Override
                                public void countdownFinished() {
                                    cdProgress.setVisibility(View.GONE);
                                }
                            }, Global.FIVEHOUR);
                        }
                    }, Global.TWOHOUR);
                } else if (mDuration >= Global.YBWSECONDS && mDuration <= Global.SBWSECONDS) {
                    cdProgress.setVisibility(View.VISIBLE);
                    // Same shift for the final stage, measured from YBWSECONDS; only the FIVEHOUR
                    // stage remains before the view hides.
                    cdProgress.setCurrentTime(mDuration - Global.YBWSECONDS, new CountDownProgress.OnCountdownFinishListener() {
                        @Override
                        public void countdownFinished() {
                            cdProgress.setVisibility(View.GONE);
                        }
                    }, Global.FIVEHOUR);
                } else {
                    cdProgress.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                // An unparsable timestamp only prints the trace; the view's visibility is left as
                // it was.
                e.printStackTrace();
            }
        } else {
            cdProgress.setVisibility(View.GONE);
        }
    }

    /*点击主布局跳转不同的页面*/
    private void goWhitchActivity(String status, String ticketId) {
        // The ticket id is put in the bundle for every case; all cases except "报名中" also pass the
        // matching status text under "status".
        Intent it = new Intent();
        Bundle bd = new Bundle();
        bd.putString("ticketId", ticketId);
        // Four statuses lead to ProgrammerProtocolingActivity, two to WaitingServiceMoneyActivity
        // and "报名中" to DemandApplyingActivity. The receiving screen tells the shared cases apart
        // by the "status" extra.
        switch (status) {
            case "报名中":
                it.setClass(context, DemandApplyingActivity.class);
                it.putExtras(bd);
                break;
            case "已选择":
                bd.putString("status", "已选择");
                it.setClass(context, ProgrammerProtocolingActivity.class);
                it.putExtras(bd);
                break;
            case "请您托管服务费":
                bd.putString("status", "请您托管服务费");
                it.setClass(context, WaitingServiceMoneyActivity.class);
                it.putExtras(bd);
                break;
            case "请您确认协议":
                bd.putString("status", "请您确认协议");
                it.setClass(context, WaitingServiceMoneyActivity.class);
                it.putExtras(bd);
                break;
            case "工程师确认协议中":
                bd.putString("status", "工程师确认协议中");
                it.setClass(context, ProgrammerProtocolingActivity.class);
                it.putExtras(bd);
                break;
            case "工程师生成协议中":
                bd.putString("status", "工程师生成协议中");
                it.setClass(context, ProgrammerProtocolingActivity.class);
                it.putExtras(bd);
                break;
            case "请您生成协议":
                bd.putString("status", "请您生成协议");
                it.setClass(context, ProgrammerProtocolingActivity.class);
                it.putExtras(bd);
                break;
            default:
                // Any other status returns before startActivity, so tapping such a row does
                // nothing.
                return;
        }
        context.startActivity(it);
    }

}
