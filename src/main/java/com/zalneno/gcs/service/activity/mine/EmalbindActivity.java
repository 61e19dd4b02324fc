/*
 * Binds an email address to the user's account using a code sent to that address. initDatas
 * prefills the address from the launching intent. The send-code button hands the input field and
 * the endpoint to ValidePhoneView2, which sends the request tagged "bindEmail". The submit button
 * posts the user id, email and code. On success the activity returns result code 106 with the
 * email in the intent and finishes.
 */
package com.zalneno.gcs.service.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.LogUtils;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.zalneno.gcs.service.view.LoginEditText;
import com.zalneno.gcs.service.view.ValidePhoneView2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定邮箱
 */
public class EmalbindActivity extends AbsBaseActivity {

    private LoginEditText inputEmail;
    private LoginEditText inputEmailcode;
    private ValidePhoneView2 sendEmailCode;
    private Button submitEmail;

    @Override
    protected int setLayout() {
        return R.layout.activity_email;
    }

    @Override
    protected void initView() {
        super.initView();
        inputEmail = byView(R.id.inputYouEmail);
        inputEmailcode = byView(R.id.EmailCodeEdit);

        sendEmailCode = byView(R.id.sendEmailCode);

        submitEmail = byView(R.id.submitEmail);
        submitEmail.setOnClickListener(this);
        sendEmailCode.setOnClickListener(this);
        setTabBackVisible(true);
        setTabTitleText("绑定邮箱");

    }

    @Override
    protected void initDatas() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Prefills the field with the address the caller passed under Global.EMAIL.
        String emailNum = bundle.getString(Global.EMAIL);
        inputEmail.setTextString(emailNum);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sendEmailCode:
                // The only format check is that the text contains "@": "a@b" passes, while
                // "ab.com" or an empty field shows a prompt instead.
                if (TextUtils.isEmpty(inputEmail.getTextString())||!inputEmail.getTextString().contains("@")) {
                    ToastUtils.setCenter(this, "请先输入您的邮箱");
                } else {
                    if (NetUtils.isOpenNetwork(EmalbindActivity.this)) {
                        // The view receives the field itself rather than its text and reads the
                        // address from it.
                        sendEmailCode.setEditEmail(inputEmail);
                        sendEmailCode.setUrl("http://203.0.113.10:8080/api/EmailVerification/sendEmail");
                        // "bindEmail" tags the code request with this binding purpose.
                        sendEmailCode.sendPhoneMessage("bindEmail");
                    } else
                        ToastUtils.set(EmalbindActivity.this,
                                "没有网络，请检查网络连接");
                }
                break;
            case R.id.submitEmail:
                // Submit also needs a non-empty code; the code's content is not checked here and
                // is left to the server.
                if (TextUtils.isEmpty(inputEmail.getTextString())|| TextUtils.isEmpty(inputEmailcode.getTextString())||!inputEmail.getTextString().contains("@")) {
                    ToastUtils.setCenter(this, "请先填写完整您的邮箱和验证码");
                }else {
                    startBindEmail();
                }
                break;
        }
    }

    /**
     * 邮箱绑定
     */
    private void startBindEmail() {
        Map<String, String> params = new HashMap<>();
        // The user id and token are read at submit time from shared preferences rather than kept
        // in fields.
        String userId = ShareUtils.getString(EmalbindActivity.this, Global.USER_ID, null);
        String mToken = ShareUtils.getString(this, "access_token", null);

        params.put(Global.USER_ID, userId);
        params.put(Global.EMAIL, inputEmail.getTextString());
        params.put(Global.CODE, inputEmailcode.getTextString());
        // The map becomes the JSON body, holding the user id, email and code under the Global key
        // names.
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils
                .postString()
                .url("http://203.0.113.10:8080/server/user/bindingEmail")
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json"))
                .addHeader("access_token", mToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.MyLogE("====fail==Volley==" + e );
                        ToastUtils.setCenter(EmalbindActivity.this,"绑定失败，请重试!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // A missing result key or any result other than success shows the
                            // failure toast and returns before the success path runs.
                            if (!Global.SUCCESS.equals(new JSONObject(response).optString(Global.RESULT))) {
                                ToastUtils.setCenter(EmalbindActivity.this,"绑定失败，请重试!");
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable response returns silently: no toast, and the activity
                            // stays open.
                            return;
                        }
                        LogUtils.MyLogE("====success==Volley绑定邮箱成功==");
                        ToastUtils.set(EmalbindActivity.this, "绑定成功!");
                        Intent intent=new Intent();
                        intent.putExtra(Global.EMAIL,inputEmail.getTextString());
                        // The starting activity receives result code 106 together with the bound
                        // address under Global.EMAIL.
                        setResult(106,intent);
                        finish();
                    }
                });
    }
}
