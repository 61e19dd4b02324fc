/*
 * Lets the user cancel an order by picking one of seven preset reasons or typing one, then posts
 * the reason with the ticket id to the server as JSON. initDatas reads the ticket id and an
 * activity extra from the launching intent, and shows a different subset of reason buttons
 * depending on whether that extra is set. The radio-group listener keeps cancelReason matching the
 * checked button and shows the text box only for the last choice. The commit button checks the
 * network and calls commit, which validates the reason, sends it with the stored access token and
 * returns to MainActivity on success.
 */
package com.zalneno.gcs.service.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.activity.MainActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消订单页面
 */
public class CancelOrderActivity extends AbsBaseActivity {

    private RadioGroup mRg;
    private EditText mEt;
    private Button mCommitBtn;
    /**
     * Localized text of the checked reason; it stays null until a button is checked, which commit
     * treats as no reason chosen.
     */
    private String cancelReason = null;
    /**
     * The seven reason buttons are kept so initDatas can hide the ones that do not apply to the
     * caller; mRb7 is the other-reason choice that reveals the text box.
     */
    private RadioButton mRb1;
    private RadioButton mRb2;
    private RadioButton mRb3;
    private RadioButton mRb4;
    private RadioButton mRb5;
    private RadioButton mRb6;
    private String mTicketId = null;
    private String mToken;
    /**
     * JSON key for the reason; replaced with cancelDescribe when typed text is sent.
     */
    private String mCancelKey = "cancelReason";
    private RadioButton mRb7;

    @Override
    protected int setLayout() {
        return R.layout.activity_cancel_order;
    }

    @Override
    protected void initView() {
        super.initView();
        mRg = byView(R.id.activity_cancel_order_rg);
        mEt = byView(R.id.activity_cancel_order_et);
        mCommitBtn = byView(R.id.activity_cancel_order_btn_commit);
        mRb1 = byView(R.id.activity_cancel_order_rb1);
        mRb2 = byView(R.id.activity_cancel_order_rb2);
        mRb3 = byView(R.id.activity_cancel_order_rb3);
        mRb4 = byView(R.id.activity_cancel_order_rb4);
        mRb5 = byView(R.id.activity_cancel_order_rb5);
        mRb6 = byView(R.id.activity_cancel_order_rb6);
        mRb7 = byView(R.id.activity_cancel_order_rb7);

        initListener();
    }

    protected void initListener() {
        mCommitBtn.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        setTabBackVisible(true);
        setTabRightImageIsVisible(false);
        setTabTitleText(R.string.cancel_order);
        Intent it = getIntent();
        if (it != null) {
            Bundle bundle = it.getExtras();
            // When there are no extras, mTicketId stays null and button visibility is left as the
            // layout defines it.
            if (bundle != null) {
                mTicketId = bundle.getString("ticketId");
                // Marks which page started this screen; only whether it is null or empty matters
                // here, not its value.
                String activity = bundle.getString("activity");
                // 未传入来源页面时只显示前两项和“其他原因”
                if (activity == null || activity.equals("")) {
                    mRb1.setVisibility(View.VISIBLE);
                    mRb2.setVisibility(View.VISIBLE);
                    mRb3.setVisibility(View.GONE);
                    mRb4.setVisibility(View.GONE);
                    mRb5.setVisibility(View.GONE);
                    mRb6.setVisibility(View.GONE);
                    mRb7.setVisibility(View.VISIBLE);

                } else {
                    // With a source page given, the first two reasons are hidden and buttons three
                    // to seven are shown, so the other-reason choice is offered in both cases.
                    mRb1.setVisibility(View.GONE);
                    mRb2.setVisibility(View.GONE);
                    mRb3.setVisibility(View.VISIBLE);
                    mRb4.setVisibility(View.VISIBLE);
                    mRb5.setVisibility(View.VISIBLE);
                    mRb6.setVisibility(View.VISIBLE);
                    mRb7.setVisibility(View.VISIBLE);
                }
            }
        }
        mToken = ShareUtils.getString(this, "access_token", null);

        // Each button maps to one reason string; an id outside the seven, such as the value
        // reported when the group is cleared, leaves cancelReason unchanged.
        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                switch (radioButtonId) {
                    case R.id.activity_cancel_order_rb1:
                        cancelReason = getResources().getString(R.string.resend_demand);
                        mEt.setVisibility(View.GONE);
                        break;
                    case R.id.activity_cancel_order_rb2:
                        cancelReason = getResources().getString(R.string.demand_cancel);
                        mEt.setVisibility(View.GONE);
                        break;
                    case R.id.activity_cancel_order_rb3:
                        cancelReason = getResources().getString(R.string.get_engineer);
                        mEt.setVisibility(View.GONE);
                        break;
                    case R.id.activity_cancel_order_rb4:
                        cancelReason = getResources().getString(R.string.no_service);
                        mEt.setVisibility(View.GONE);
                        break;
                    case R.id.activity_cancel_order_rb5:
                        cancelReason = getResources().getString(R.string.price_reason);
                        mEt.setVisibility(View.GONE);
                        break;
                    case R.id.activity_cancel_order_rb6:
                        cancelReason = getResources().getString(R.string.no_nice_engineer);
                        mEt.setVisibility(View.GONE);
                        break;
                    // Only this choice reveals the text box, which commit then requires to be
                    // filled.
                    case R.id.activity_cancel_order_rb7:
                        cancelReason = getResources().getString(R.string.other_reason);
                        mEt.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_cancel_order_btn_commit:
                // The request is sent only with a network available; without one the error dialog
                // is shown instead.
                if (NetUtils.isOpenNetwork(this)) {
                    commit();
                } else {
                    ToastUtils.showDialogToast(this, R.string.net_error);
                }
                break;
            default:
                break;
        }
    }

    private void commit() {
        // Guards against submitting before any reason button has been checked.
        if (cancelReason == null) {
            ToastUtils.showDialogToast(CancelOrderActivity.this, R.string.choose_cancel_order_reason);
        } else {
            // Matching on the other-reason text identifies the seventh button, since cancelReason
            // stores text, not the button id.
            if (cancelReason.equals(getResources().getString(R.string.other_reason)) && mEt.getVisibility() == View.VISIBLE && mEt != null) {
                // Unlike the engineer screen, cancelReason is replaced only once the box is
                // non-empty, so an empty box leaves it at the other-reason text and the next tap
                // checks the box again.
                if (mEt.getText().toString().equals("")) {
                    ToastUtils.showDialogToast(CancelOrderActivity.this, R.string.describe_your_other_reason);
                    return;
                } else {
                    cancelReason = mEt.getText().toString();
                    mCancelKey = "cancelDescribe";
                }
            }

            ToastUtils.showLoadingToast(CancelOrderActivity.this);
            Map<String, String> params = new HashMap<>();
            // The body holds just two keys, the ticket id and either cancelReason or
            // cancelDescribe; for example, a typed reason gives a body with ticketId plus
            // cancelDescribe set to that text.
            params.put("ticketId", mTicketId);
            params.put(mCancelKey, cancelReason);
            JSONObject jsonObject = new JSONObject(params);
            // Sends the JSON as the request body with the access_token header; the outcome is
            // delivered to onError or onResponse.
            OkHttpUtils.postString().
                    url("http://203.0.113.10:8080/server/ticket/goBackStatus")
                    .content(jsonObject.toString())
                    .mediaType(MediaType.parse("application/json"))
                    .addHeader("access_token", mToken)
                    .build().
                    execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            DigitalApp.netWorkErrorTips(e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            ToastUtils.dismissLoadingToast();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String result = jsonObject.optString("result");
                                // Any result other than success, including a missing field read as
                                // an empty string, shows the generic failure tip.
                                if (result.equals("success")) {
                                    ToastUtils.showDialogToast(CancelOrderActivity.this, R.string.cancel_order_success);
                                    // On success the confirmation dialog is shown and the user is
                                    // handed to MainActivity through the base class's goTo.
                                    goTo(CancelOrderActivity.this, MainActivity.class);
                                } else {
                                    DigitalApp.netWorkFailTips();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
