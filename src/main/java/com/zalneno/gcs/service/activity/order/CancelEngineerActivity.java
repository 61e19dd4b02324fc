/*
 * Lets the user pick a reason for cancelling an engineer on a ticket, then posts it to the server
 * as JSON along with the ticket and user ids from the launching intent. The radio-group listener
 * keeps cancelReason in step with the checked button and shows the free-text box only for the
 * other-reason choice. A tap on the commit button checks the network, then commit validates the
 * reason, builds the body and sends it with the stored access token. A success reply returns to
 * MainActivity.
 */
package com.zalneno.gcs.service.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * 取消工程师页面
 */
public class CancelEngineerActivity extends AbsBaseActivity {

    /**
     * Radio group whose checked button sets cancelReason through the listener added in initDatas.
     */
    private RadioGroup mRg;
    /**
     * Free-text box, visible only while the other-reason button is checked; its text replaces the
     * preset reason on submit.
     */
    private EditText mEt;
    private Button mCommitBtn;
    /**
     * Reason text to send; null until a radio button is checked, and commit refuses to post while
     * it is null.
     */
    private String cancelReason;
    private String mTicketId;
    private String mToken;
    /**
     * JSON key for the reason; commit switches it to cancelDescribe when a typed reason is sent
     * instead of a preset one.
     */
    private String mCancelKey = "cancelReason";
    private String mUserId;

    @Override
    protected int setLayout() {
        return R.layout.activity_cancel_engineer;
    }

    @Override
    protected void initView() {
        super.initView();
        mRg = byView(R.id.activity_cancel_engineer_rg);
        mEt = byView(R.id.activity_cancel_engineer_et);
        mCommitBtn = byView(R.id.activity_cancel_engineer_btn_commit);
        initListener();
    }

    private void initListener() {
        mCommitBtn.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        setTabBackVisible(true);
        setTabRightImageIsVisible(false);
        setTabTitleText(R.string.cancel_engineer);
        Intent it = getIntent();
        if (it != null) {
            Bundle bundle = it.getExtras();
            if (bundle != null) {
                mTicketId = bundle.getString("ticketId");
                mUserId = bundle.getString("userId");
            }
        }

        // Token read from shared preferences and sent as the access_token header on the commit
        // request; null if none is stored.
        mToken = ShareUtils.getString(this, "access_token", null);

        // Relies on initView having bound mRg. Each choice stores the localized string of that
        // reason; clearing the group hits the default branch and keeps the previous reason.
        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                switch (radioButtonId) {
                    case R.id.activity_cancel_engineer_rb1:
                        cancelReason = getResources().getString(R.string.resend_demand);
                        mEt.setVisibility(View.GONE);
                        break;
                    case R.id.activity_cancel_engineer_rb2:
                        cancelReason = getResources().getString(R.string.demand_cancel);
                        mEt.setVisibility(View.GONE);
                        break;

                    case R.id.activity_cancel_engineer_rb3:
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
            case R.id.activity_cancel_engineer_btn_commit:
                // Submission is attempted only when a network is available; otherwise the network
                // error dialog is shown and nothing is sent.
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

    public void commit() {
        if (cancelReason == null) {
            ToastUtils.showDialogToast(CancelEngineerActivity.this, R.string.choose_cancel_order_reason);
        } else {
            // Comparing with the other-reason string detects the third button, because
            // cancelReason holds the reason text rather than the button id.
            if (cancelReason.equals(getResources().getString(R.string.other_reason)) && mEt != null && mEt.getVisibility() == View.VISIBLE) {
                cancelReason = mEt.getText().toString();
                // An empty box restores the preset other-reason text before returning, so the next
                // tap still matches the check above and reads the box again instead of sending an
                // empty reason.
                if (cancelReason.equals("")) {
                    cancelReason = getResources().getString(R.string.other_reason);
                    ToastUtils.showDialogToast(CancelEngineerActivity.this, R.string.describe_your_other_reason);
                    return;
                } else {
                    mCancelKey = "cancelDescribe";
                }
            }

            ToastUtils.showLoadingToast(CancelEngineerActivity.this);
            Map<String, String> params = new HashMap<>();
            params.put("ticketId", mTicketId);
            params.put("userId", mUserId);
            // Sent as the fixed value "0" on every request.
            params.put("selectStatus", "0");
            params.put(mCancelKey, cancelReason);
            JSONObject jsonObject = new JSONObject(params);
            // Posts the map as a JSON string body with an application/json media type; the outcome
            // arrives in one of the two callbacks below.
            OkHttpUtils.postString().
                    url("http://203.0.113.10:8080/user/select")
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
                                // optString returns an empty string when result is absent, so a
                                // missing field falls to the failure tip instead of throwing.
                                if (result.equals("success")) {
                                    ToastUtils.showDialogToast(CancelEngineerActivity.this, R.string.cancel_order_success);
                                    goTo(CancelEngineerActivity.this, MainActivity.class);
                                } else {
                                    DigitalApp.netWorkFailTips();
                                }
                            } catch (JSONException e) {
                                // A body that is not valid JSON is only logged; no message is
                                // shown to the user.
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
