/*
 * Phone-number change screen that shows the current number passed in by the caller and asks
 * ValidePhoneView to request an SMS code for a new number. It then submits the new number together
 * with the code. A code can be requested only while a network is available. The submit button
 * posts a JSON body with the new number, code and saved user id to the change-phone endpoint,
 * sending the saved access token as a header.
 */
package com.zalneno.gcs.service.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.zalneno.gcs.service.view.LoginEditText;
import com.zalneno.gcs.service.view.ValidePhoneView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends AbsBaseActivity {
    private TextView currentPhoneNum;
    private LoginEditText changePhoneNum;
    private LoginEditText changePhoneCode;
    private TextView completeTv;
    private ValidePhoneView changeCode;

    @Override
    protected int setLayout() {
        return R.layout.activity_changephone;
    }

    @Override
    protected void initView() {
        super.initView();
        currentPhoneNum = byView(R.id.currentPhoneNum);
        changePhoneNum = byView(R.id.activity_changephoneNum);
        changePhoneCode = byView(R.id.activtiy_changePhonecode);
        // The view with id preview is reused as the "完成" submit button; its click runs
        // changephone.
        completeTv = byView(R.id.preview);
        changeCode = byView(R.id.sendCodechange);
        changeCode.setOnClickListener(this);

    }

    @Override
    protected void initDatas() {
        setTabBackVisible(true);
        setTabTitleText("更换手机号码");
        completeTv.setText("完成");
        completeTv.setVisibility(View.VISIBLE);
        completeTv.setOnClickListener(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras, because getExtras() returns null otherwise.
        // AccountManageActivity supplies them, with the number stored under Global.PHONENUMBER.
        String phoneNum = bundle.getString(Global.PHONENUMBER);
        currentPhoneNum.setText(phoneNum);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sendCodechange:
                // Connectivity is checked first so no code request is attempted offline. The view
                // is then given the number field, the SMS endpoint and the "changePhoneNumber"
                // type string before it sends.
                if (NetUtils.isOpenNetwork(this)) {
                    changeCode.setEditPhone(changePhoneNum);
                    changeCode.setUrl("http://203.0.113.10:8080/api/SMSVerification/sendSMS");
                    changeCode.sendPhoneMessage("changePhoneNumber");
                } else {
                    ToastUtils.set(this, "没有网络，请检查网络连接");
                }
                break;
            case R.id.preview:
                changephone();
                break;
        }
    }

    /**
     * 更换手机号码
     */
    private void changephone() {
        // Fields are sent exactly as typed, with no empty or format check in this method.
        String phone = changePhoneNum.getTextString();
        String phoneCode = changePhoneCode.getTextString();
        String userId = ShareUtils.getString(this, Global.USER_ID, null);
        Map<String, Object> params = new HashMap<>();
        params.put(Global.CHANGE_PHONE_NUMBER, phone);
        params.put(Global.CODE, phoneCode);
        params.put(Global.USER_ID, userId);
        // Keys come from Global.CHANGE_PHONE_NUMBER, Global.CODE and Global.USER_ID; a missing
        // saved user id goes in as null.
        JSONObject object = new JSONObject(params);
        String mToken = ShareUtils.getString(this, "access_token", null);
        OkHttpUtils
                .postString()
                .url("http://203.0.113.10:8080/server/user/changePhoneNumber")
                .content(object.toString())
                .mediaType(MediaType.parse("application/json"))
                .addHeader("access_token", mToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures go only to the app-wide network error helper, and nothing on
                        // the screen changes.
                        DigitalApp.netWorkErrorTips(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Success is judged only by the result field equalling Global.SUCCESS.
                            // The screen is neither closed nor updated in either case, and a
                            // non-JSON body is only logged.
                            if (Global.SUCCESS.equals(jsonObject.optString(Global.RESULT))) {
                                ToastUtils.setCenter(ChangePhoneActivity.this, "验证码发送成功!");
                            } else {
                                ToastUtils.setCenter(ChangePhoneActivity.this, "验证码发送失败!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
