/*
 * Shows the details of a cancelled demand and lets the user republish it. initDatas reads the
 * ticket id from the launching intent and, when a network is available, getNetData fetches the
 * order, parses its body into mOrdersAllBean and fills the text views. Tapping resend passes that
 * bean in a bundle to the publishing screen chosen by its service type. Until the fetch has
 * succeeded, the tap does nothing.
 */
package com.zalneno.gcs.service.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.activity.home.BreakdownActivity;
import com.zalneno.gcs.service.activity.home.EquipmentActivity;
import com.zalneno.gcs.service.activity.home.InstallAcitivity;
import com.zalneno.gcs.service.activity.home.OtherActivity;
import com.zalneno.gcs.service.activity.home.PlanActivity;
import com.zalneno.gcs.service.activity.home.RemoteActivity;
import com.zalneno.gcs.service.activity.home.TrainingActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已经取消的需求页面
 */
public class CanceledDemandActivity extends AbsBaseActivity {

    private TextView mOrderNo;
    private TextView mStatus;
    private TextView mServiceName;
    private TextView mPublishTime;
    private TextView mResend;
    private String mToken;
    private String mTicketId;
    /**
     * Order loaded by getNetData; null until a successful reply, and the resend handler ignores
     * taps while it is null.
     */
    private OrdersAllBean mOrdersAllBean;

    @Override
    protected int setLayout() {
        return R.layout.activity_canceled_demand;
    }

    @Override
    protected void initView() {
        super.initView();
        mOrderNo = byView(R.id.activity_canceled_demand_tv_orderno);
        mStatus = byView(R.id.activity_canceled_demand_tv_status);
        mServiceName = byView(R.id.activity_canceled_demand_service_name);
        mPublishTime = byView(R.id.activity_canceled_demand_publish_time);
        mResend = byView(R.id.activity_canceled_demand_tv_resend);
        mResend.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        mToken = ShareUtils.getString(this, "access_token", null);
        setTabTitleText(R.string.canceleddemand);
        setTabBackVisible(true);
        setTabRightImageIsVisible(false);
        Intent it = getIntent();
        if (it != null) {
            // No request is made when the ticket id extra is missing, and the screen keeps its
            // empty layout.
            mTicketId = it.getExtras().getString("ticketId");
            if (mTicketId != null) {
                // Without a network, the error dialog is shown in place of the request.
                if (mTicketId != null && NetUtils.isOpenNetwork(this)) {
                    getNetData(mTicketId);
                } else {
                    ToastUtils.showDialogToast(this, R.string.net_error);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_canceled_demand_tv_resend:
                // Guards against a tap that arrives before the detail request has returned.
                if (mOrdersAllBean == null) {
                    break;
                }
                Bundle bundle = new Bundle();
                // The whole bean is passed under the key object, so the target screen receives the
                // cancelled order.
                bundle.putSerializable("object", mOrdersAllBean);
                // 按服务类型跳转到对应的重新发布页面
                if (mOrdersAllBean.getServiceType().contains("安装调试服务")) {
                    goTo(this, InstallAcitivity.class, bundle);
                } else if (mOrdersAllBean.getServiceType().contains("故障维修服务")) {
                    goTo(this, BreakdownActivity.class, bundle);
                } else if (mOrdersAllBean.getServiceType().contains("设备巡检服务")) {
                    goTo(this, EquipmentActivity.class, bundle);
                } else if (mOrdersAllBean.getServiceType().contains("售前方案服务")) {
                    goTo(this, PlanActivity.class, bundle);
                } else if (mOrdersAllBean.getServiceType().contains("远程专家服务")) {
                    goTo(this, RemoteActivity.class, bundle);
                } else if (mOrdersAllBean.getServiceType().contains("培训服务")) {
                    goTo(this, TrainingActivity.class, bundle);
                } else if (mOrdersAllBean.getServiceType().contains("其它服务")) {
                    goTo(this, OtherActivity.class, bundle);
                }
                break;
            default:
                break;
        }
    }

    private void getNetData(String ticketId) {
        ToastUtils.showLoadingToast(this);
        // A GET with the ticket id as a query parameter and the access token as a header; the
        // outcome arrives in one of the two callbacks below.
        OkHttpUtils.get().url("http://203.0.113.10:8080/orders/detail")
                .addParams("ticketId", ticketId)
                .addHeader("access_token", mToken)
                .addHeader("Content-type", "application/json")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DigitalApp.netWorkErrorTips(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        ToastUtils.dismissLoadingToast();
                        try {
                            JSONObject object = new JSONObject(response);
                            //请求成功
                            if (object.optString("result").equals("success")) {
                                Gson gson = new Gson();
                                // The body field is read as a string and mapped by Gson onto
                                // OrdersAllBean; the bean is stored before the views are filled so
                                // a later resend tap can use it.
                                mOrdersAllBean = gson.fromJson(object.optString("body"), OrdersAllBean.class);
                                // The order number is shown after a fixed Chinese label.
                                mOrderNo.setText("订单号："+ mOrdersAllBean.getTicketNo());
                                mStatus.setText(mOrdersAllBean.getStatus());
                                mServiceName.setText(mOrdersAllBean.getServiceName());
                                if (mOrdersAllBean.getCreatDate() != null) {
                                    // Drops the last three characters of the creation time, so a
                                    // 19-character value shows its first 16 characters; a null
                                    // time leaves the view untouched.
                                    mPublishTime.setText(mOrdersAllBean.getCreatDate().substring(0,mOrdersAllBean.getCreatDate().length()-3));
                                }
                            } else {
                                // A reply whose result is not success shows the generic failure
                                // tip and leaves mOrdersAllBean as it was.
                                DigitalApp.netWorkFailTips();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, so the views stay empty.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
