/*
 * Registers a new account with a phone number and an SMS code. initView binds the phone and code
 * fields and sends clicks on both the send-code view and the register button to onClick. initDatas
 * turns the bracketed agreement title in the notice text into a red link that opens HelpActivity.
 * A send-code click hands the phone field and an endpoint to ValidePhoneView, while a register
 * click runs register(). register() checks both fields and sends a GET request; on a "success"
 * result it saves the returned account fields through ShareUtils, then opens MainActivity and
 * closes this screen.
 */
package com.zalneno.gcs.service.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.mine.HelpActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.LoginReturn;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.zalneno.gcs.service.view.LoginEditText;
import com.zalneno.gcs.service.view.ValidePhoneView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ResgiterActivity extends AbsBaseActivity {
    private TextView serviceAgreement;
    /**
     * phoneNum is read by register() and also by sendNum, which is given the field through
     * setEditPhone before each send.
     */
    private LoginEditText phoneNum, codeNum;
    private ValidePhoneView sendNum;
    private Button resgiterBtn;

    @Override
    protected int setLayout() {
        return R.layout.activity_resgiter;
    }

    @Override
    protected void initView() {
        super.initView();
        setTabTitleText("注册");
        setTabBackVisible(true);
        setTabRightImageIsVisible(false);

        serviceAgreement = byView(R.id.textClause);
        phoneNum = byView(R.id.phoneEdit);
        codeNum = byView(R.id.phoneCodeEdit);
        sendNum = byView(R.id.sendCode);
        // Both views route to this activity's onClick, which calls the base handler first and then
        // dispatches on the view id.
        sendNum.setOnClickListener(this);
        resgiterBtn = byView(R.id.activity_resgiter_btn);
        resgiterBtn.setOnClickListener(this);


    }

    @Override
    protected void initDatas() {
        // The span runs from index 18 to 28. Index 18 is the opening 《 and 28 equals the string's
        // length, so the bracketed title through the closing 》 becomes the link; any edit to this
        // text means recounting both bounds.
        SpannableString spannableString = new SpannableString("注册 神州邦邦服务 账号表示您已同意《神州邦邦服务条款》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Applied after super so the red color and the missing underline override the
                // default link styling.
                ds.setColor(Color.RED);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("WOOID", "注册协议");
                goTo(ResgiterActivity.this, HelpActivity.class, bundle);
            }
        }, 18, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        serviceAgreement.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan is drawn but taps on it never reach its
        // onClick.
        serviceAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sendCode:
                // The network check comes before anything is handed to sendNum, so with no
                // connection only a toast is shown.
                if (NetUtils.isOpenNetwork(this)) {
                    // The field is re-attached on every click, so sendNum works with whatever
                    // number the field holds at that moment.
                    sendNum.setEditPhone(phoneNum);
                    sendNum.setUrl("http://203.0.113.10:8080/api/SMSVerification/sendSMS");
                    sendNum.sendPhoneMessage("register");
                } else {
                    ToastUtils.set(this,"没有网络，请检查网络连接");
                }
                break;
            case R.id.activity_resgiter_btn:
                register();
                break;
        }
    }

    private void register() {
        String phone = phoneNum.getTextString();
        String phoneCode = codeNum.getTextString();
        // The checks run in order. An empty or whitespace-only phone is reported first, and the
        // code is checked only once a phone is present; either failure returns before any request
        // is built.
        if (phone == null || phone.trim().equals("")) {
            ToastUtils.showDialogToast(this, R.string.input_phone_number);
        } else if (phoneCode == null || phoneCode.trim().equals("")) {
            ToastUtils.showDialogToast(this, R.string.input_code);
        } else {
            // If the package lookup throws, versionName stays null and the request is still sent
            // with that value.
            String versionName = null;
            try {
                String pkName = this.getPackageName();
                versionName = getPackageManager().
                        getPackageInfo(pkName, 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The loading toast shown here is dismissed in both the error and the response
            // callback.
            ToastUtils.showLoadingToast(ResgiterActivity.this);
            OkHttpUtils.get().url("http://203.0.113.10:8080/api/v2/user/register.json")
                    .addParams(Global.PHONENUMBER, phone)
                    .addParams("version", versionName)
                    .addParams(Global.CODE, phoneCode)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    DigitalApp.netWorkErrorTips(e.getMessage());
                    ToastUtils.dismissLoadingToast();
                    Log.d("==BBZC", "失败了");
                }

                @Override
                public void onResponse(String response, int id) {
                    ToastUtils.dismissLoadingToast();
                    Log.d("XXX", "register response received");
                    ToastUtils.dismissLoadingToast();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optString returns an empty string for a missing key, so a response
                        // without a result field falls to the else branch and shows the message,
                        // which may also be empty.
                        String result = jsonObject.optString(Global.RESULT);
                        String message = jsonObject.optString(Global.MESSAGE);
                        if (result.equals("success")) {
                            ToastUtils.set(ResgiterActivity.this, "注册成功");
                            Gson gson = new Gson();
                            // The "body" field is read as a string and mapped by Gson into
                            // LoginReturn, whose getters supply every value stored below.
                            LoginReturn registerReturn = gson.
                                    fromJson(jsonObject.optString("body").toString(), LoginReturn.class);
                            // Each value is saved under its Global key, except the token, which
                            // uses the literal key "access_token"; all of them are written before
                            // MainActivity starts.
                            ShareUtils.setString(ResgiterActivity.this, Global.PHONENUMBER, registerReturn.getPhonenumber());
                            ShareUtils.setString(ResgiterActivity.this, Global.USER_ID, registerReturn.getUserId());
                            ShareUtils.setString(ResgiterActivity.this, Global.ISREALNAME, registerReturn.getIsRealname());
                            ShareUtils.setString(ResgiterActivity.this, Global.HASPASSWORD, registerReturn.getHasPassword());
                            ShareUtils.setString(ResgiterActivity.this, "access_token", registerReturn.getAccess_token());
                            ShareUtils.setString(ResgiterActivity.this, Global.VALIDPERIOD, registerReturn.getValidperiod());
                            ShareUtils.setString(ResgiterActivity.this, Global.ACOUNT, registerReturn.getAcount());/*用户账号*/
                            ShareUtils.setString(ResgiterActivity.this, Global.HXPASSWORD, registerReturn.getHxPassword());/*用户密码*/
                            ShareUtils.setString(ResgiterActivity.this, Global.FULLNAME, registerReturn.getFullName());/*用户真实姓名*/
                            ShareUtils.setString(ResgiterActivity.this, Global.EMAIL, registerReturn.getEMail());/*用户邮箱*/
                            ShareUtils.setString(ResgiterActivity.this, Global.IDCARDPICTURE, registerReturn.getIdCardPicture());/*用户身份证正面照（路径）*/
                            ShareUtils.setString(ResgiterActivity.this, Global.IDNUMBER, registerReturn.getIdNumber());/*用户身份证号码*/
                            Intent intent = new Intent(ResgiterActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Disabling the button stops further taps from calling register()
                            // again while the activity finishes.
                            resgiterBtn.setEnabled(false);
                            finish();
                        } else {
                            ToastUtils.set(ResgiterActivity.this, message);
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged. The loading toast was already
                        // dismissed, so the screen stays usable for another attempt.
                        e.printStackTrace();
                    }


                }
            });
        }
    }
}
