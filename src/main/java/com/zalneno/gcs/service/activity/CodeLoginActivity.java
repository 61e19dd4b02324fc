/*
 * Lets a user sign in with a phone number and an SMS verification code instead of a password.
 * initView binds the views and sends every click to onClick. onClick then closes the screen, asks
 * the ValidePhoneView to send a code for the typed number, opens registration, or calls codeLogin.
 * codeLogin checks both fields and sends them with the app version in an asynchronous GET request.
 * On a "success" result it copies each non-null field of the parsed LoginReturn into shared
 * preferences, then opens MainActivity and finishes; any other result shows the server message.
 */
package com.zalneno.gcs.service.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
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

public class CodeLoginActivity extends AbsBaseActivity {


    /**
     * Source of the phone number for the login request; it is also handed to sendLoginCode, so the
     * code sender works from this same field.
     */
    private LoginEditText phoneNumLogin;
    private LoginEditText LoginCodeEdit;
    /**
     * Sends the SMS code; onClick gives it the phone field and the URL before calling
     * sendPhoneMessage, and does all three in that order on every tap.
     */
    private ValidePhoneView sendLoginCode;
    private Button loginBtn;
    private TextView registerTv;
    /**
     * Works as a back control: tapping it only finishes this activity.
     */
    private ImageView iconB;

    @Override
    protected int setLayout() {
        return R.layout.activity_code_login;
    }

    @Override
    protected void initView() {
        phoneNumLogin = byView(R.id.phoneNumLogin);
        LoginCodeEdit = byView(R.id.phoneCodeEditlogin);
        sendLoginCode = byView(R.id.sendLoginCode);
        loginBtn = byView(R.id.activity_code_login_loginButton);
        registerTv = byView(R.id.activity_code_login_register);
        // The activity itself is the listener for all four views, so every tap ends up in the
        // switch in onClick.
        sendLoginCode.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        iconB = byView(R.id.userIcon);
        iconB.setOnClickListener(this);
        registerTv.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userIcon:
                finish();
                break;
            case R.id.sendLoginCode:
                // The network check comes before the sender is configured, so with no connection
                // nothing is sent and only the toast appears.
                if (NetUtils.isOpenNetwork(this)) {
                    // Set again on each tap, so the sender always uses the current phone field and
                    // endpoint before sending with the "register" argument.
                    sendLoginCode.setEditPhone(phoneNumLogin);
                    sendLoginCode.setUrl("http://203.0.113.1:8080/api/SMSVerification/sendSMS");
                    sendLoginCode.sendPhoneMessage("register");
                } else {
                    ToastUtils.set(CodeLoginActivity.this, "没有网络，请检查网络连接");
                }
                break;
            case R.id.activity_code_login_loginButton:
                codeLogin();
                break;
            case R.id.activity_code_login_register:
                goTo(this,ResgiterActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the phone field first, then the code, and shows a dialog toast for the first empty
     * one; only when both are filled does it send the request, whose outcome arrives later in the
     * StringCallback.
     */
    private void codeLogin() {
        String phone = phoneNumLogin.getTextString();
        final String phoneCode = LoginCodeEdit.getTextString();
        if (phone != null && !phone.equals("")) {
            if (phoneCode != null && !phoneCode.equals("")) {
                // Stays null if the package lookup throws; the request is still built and sent
                // with this value for "version".
                String versionName = null;
                try {
                    String pkName = getPackageName();
                    versionName = getPackageManager().
                            getPackageInfo(pkName, 0).versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shown before the request starts; both callbacks dismiss it, so it closes on
                // either outcome.
                ToastUtils.showLoadingToast(this);
                OkHttpUtils.get().url("http://203.0.113.1:8080/api/v2/user/register.json").addParams(Global.PHONENUMBER, phone).addParams("version", versionName).addParams(Global.CODE, phoneCode).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        DigitalApp.netWorkErrorTips(e.getMessage());
                        ToastUtils.dismissLoadingToast();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        // Dismissed before parsing, so the loading toast also closes when the JSON
                        // below fails to parse.
                        ToastUtils.dismissLoadingToast();
                        JSONObject object = null;
                        try {
                            object = new JSONObject(s);
                            // optString yields "" for a missing key, so a response without a
                            // result takes the else branch and toasts the message, which may also
                            // be "".
                            String result = object.optString(Global.RESULT);
                            Log.d("XXX", result);
                            String message = object.optString(Global.MESSAGE);
                            Log.d("XXX", message);
                            if (result.equals("success")) {
                                ToastUtils.set(CodeLoginActivity.this, "登陆成功");
                                Gson gson = new Gson();
                                // The "body" value is read as text and mapped onto LoginReturn by
                                // Gson; its getters supply every value saved below.
                                LoginReturn registerReturn = gson.fromJson(object.optString("body").toString(), LoginReturn.class);
                                Log.d("XXX", "registerReturn:" + registerReturn.getAcount());
                                // Each field is written only when non-null, so a field missing
                                // from this response leaves any value saved by an earlier login
                                // untouched.
                                if (registerReturn.getPhonenumber() != null) {
                                    ShareUtils.setString(CodeLoginActivity.this, Global.PHONENUMBER, registerReturn.getPhonenumber());
                                }
                                if (registerReturn.getUserId() != null) {
                                    ShareUtils.setString(CodeLoginActivity.this, Global.USER_ID, registerReturn.getUserId());
                                }
                                if (registerReturn.getIsRealname() != null) {
                                    ShareUtils.setString(CodeLoginActivity.this, Global.ISREALNAME, registerReturn.getIsRealname());
                                }
                                if (registerReturn.getHasPassword() != null) {
                                    ShareUtils.setString(CodeLoginActivity.this, Global.HASPASSWORD, registerReturn.getHasPassword());
                                }
                                // Saved under the literal key "access_token", the same key
                                // LoginActivity checks at start-up to skip its form and go
                                // straight to MainActivity.
                                if (registerReturn.getAccess_token() != null) {
                                    ShareUtils.setString(CodeLoginActivity.this, "access_token", registerReturn.getAccess_token());
                                }
                                if (registerReturn.getValidperiod() != null) {
                                    ShareUtils.setString(CodeLoginActivity.this, Global.VALIDPERIOD, registerReturn.getValidperiod());
                                }
                                if (registerReturn.getAcount() != null) {
                                    ShareUtils.setString(CodeLoginActivity.this, Global.ACOUNT, registerReturn.getAcount());
                                }
                                if (registerReturn.getHxPassword() != null) {
                                    ShareUtils.setString(CodeLoginActivity.this, Global.HXPASSWORD, registerReturn.getHxPassword());
                                }
                                if (registerReturn.getFullName() != null) {
                                    ShareUtils.setString(CodeLoginActivity.this, Global.FULLNAME, registerReturn.getFullName());
                                }
                                if (registerReturn.getEMail() != null) {
                                    ShareUtils.setString(CodeLoginActivity.this, Global.EMAIL, registerReturn.getEMail());
                                }
                                if (registerReturn.getIdCardPicture() != null) {
                                    ShareUtils.setString(CodeLoginActivity.this, Global.IDCARDPICTURE, registerReturn.getIdCardPicture());
                                }
                                if (registerReturn.getIdNumber() != null) {
                                    ShareUtils.setString(CodeLoginActivity.this, Global.IDNUMBER, registerReturn.getIdNumber());
                                }
                                Intent intent = new Intent(CodeLoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                // Disabled before finish, so a tap arriving while the activity
                                // closes cannot start another request.
                                loginBtn.setEnabled(false);
                                finish();

                            } else {
                                ToastUtils.set(CodeLoginActivity.this, message);
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON is only printed; no toast appears
                            // and the screen stays as it is.
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                ToastUtils.showDialogToast(CodeLoginActivity.this, R.string.input_code);
            }
        } else {
            ToastUtils.showDialogToast(CodeLoginActivity.this, R.string.input_phone_number);
        }

    }
}
