/*
 * A password login screen that also acts as the entry point for users who are already signed in.
 * initView first jumps to MainActivity when an access token is stored; otherwise it binds the form
 * and sends clicks to onClick. A login tap checks that the phone number has 11 characters and that
 * the password is not empty. loginIn then sends the number, the MD5 of the password and the app
 * version. A "success" response stores the returned profile fields, signs in to the EMClient chat
 * service on a background thread, adds a connection listener and opens MainActivity; the back key
 * goes through DoubleClickExitHelper.
 */
package com.zalneno.gcs.service.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.SharedPreferencesUtils;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.LoginReturn;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.DoubleClickExitHelper;
import com.zalneno.gcs.service.utils.Encrypt;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.zalneno.gcs.service.view.LoginEditText;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AbsBaseActivity implements View.OnClickListener {
    private LoginEditText editName;
    private LoginEditText editPassword;
    private TextView loginFail;
    /**
     * name, password and passwordMd5 are filled in onClick and read later by the asynchronous
     * callback, so they hold the values from the most recent login tap.
     */
    private String name;
    private String password;
    /**
     * Hash produced by Encrypt.EncoderByMd5; this value, not the typed password, is sent to the
     * server and stored as "bbPassword".
     */
    private String passwordMd5;

    @Override
    protected int setLayout() {
        return R.layout.activity_login;
    }




    @Override
    protected void initView() {
        // Any stored token, written under "access_token" by either login screen, skips the form;
        // finish() does not return, so the view binding below still runs on the finishing
        // activity.
        if (ShareUtils.getString(this, "access_token", null) != null) {
            startActivity(new Intent(LoginActivity.this,
                    MainActivity.class));
            finish();
        }
        editName = byView(R.id.editName);
        editPassword = byView(R.id.editPassword);
        Button loginButton = (Button) findViewById(R.id.loginButton);
        TextView register = (TextView) findViewById(R.id.register);
        loginFail = (TextView) findViewById(R.id.loginFail);

        register.setOnClickListener(this);
        loginFail.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        closeSensor(false);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.loginButton:
                name = editName.getTextString();
                password = editPassword.getTextString();
                // The hash is computed before validation, so it runs even when the input is then
                // rejected.
                passwordMd5 = Encrypt.EncoderByMd5(password);
                // Only the length is checked, not the characters: "1234567890a" passes, while 10
                // or 12 characters get the toast; the password is then read again from the field
                // for the empty check.
                if (name.length() != 11) {
                    ToastUtils.set(LoginActivity.this, "手机号位数不对哦");
                } else if (TextUtils.isEmpty(editPassword.getTextString())) {
                    ToastUtils.set(LoginActivity.this, "密码不能为空哦");
                } else {
                    loginIn();
                }
                break;
            case R.id.loginFail:
                // The "loginFail" link leads to the SMS-code login screen, CodeLoginActivity.
                goTo(this, CodeLoginActivity.class);
                break;
            case R.id.register:
                // Both fields are cleared before registration opens, so the form is empty when the
                // user comes back.
                editName.setTextString(null);
                editPassword.setTextString(null);
                //跳转到注册页面
                goTo(this, ResgiterActivity.class);
                break;
        }
    }

    /**
     * Offline, only the dialog toast is shown; if the version lookup fails, versionName stays
     * null, no request is sent and no message is shown.
     */
    private void loginIn() {
        if (NetUtils.isOpenNetwork(this)) {
            String versionName = null;
            try {
                String pkName = getPackageName();
                versionName = getPackageManager().
                        getPackageInfo(pkName, 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (versionName != null) {
                ToastUtils.showLoadingToast(LoginActivity.this);
                String url = "http://203.0.113.1:8080/api/v2/user/login.json";
                OkHttpUtils.get()//
                        .url(url)//
                        .addParams("phonenumber", name)//
                        .addParams("password", passwordMd5)//
                        .addParams("version", versionName)
                        .addHeader("Content-type", "application/json").build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        DigitalApp.netWorkErrorTips(e.getMessage());
                        ToastUtils.dismissLoadingToast();
                    }

                    @Override
                    public void onResponse(String s, int i) {

                        // Saved on every response that reaches onResponse, before the result is
                        // examined, so the account and hash are stored even when the server
                        // reports failure.
                        ShareUtils.setString(LoginActivity.this, "bbAcount", name);
                        ShareUtils.setString(LoginActivity.this, "bbPassword", passwordMd5);

                        ToastUtils.dismissLoadingToast();
                        JSONObject object = null;
                        try {
                            object = new JSONObject(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON gets the generic failure tip and
                            // returns before anything is stored beyond the two values above.
                            DigitalApp.netWorkFailTips();
                            return;
                        }
                        String result = object.optString("result");
                        String message = object.optString("message");
                        // Only "success" and "failed" are handled; any other result, including ""
                        // for a missing key, leaves the screen silent once the loading toast
                        // closes.
                        if (result.equals("success")) {
                            String body = object.optString("body");
                            Gson gson = new Gson();
                            // Declared final so the background thread and the chat callback can
                            // read it after this method returns.
                            final LoginReturn loginReturn = gson.fromJson(body, LoginReturn.class);
                            String access_token = loginReturn.getAccess_token();
                            String userId = loginReturn.getUserId();
                            //保存已经登陆的参数
                            if (loginReturn.getPhonenumber() != null) {
                                ShareUtils.setString(LoginActivity.this, Global.PHONENUMBER, loginReturn.getPhonenumber());
                            }
                            if (userId != null) {
                                ShareUtils.setString(LoginActivity.this, Global.USER_ID, userId);
                            }
                            if (loginReturn.getIsRealname() != null) {
                                ShareUtils.setString(LoginActivity.this, Global.ISREALNAME, loginReturn.getIsRealname());
                            }
                            if (access_token != null) {
                                ShareUtils.setString(LoginActivity.this, "access_token", access_token);
                            }
                            if (loginReturn.getAcount() != null) {
                                ShareUtils.setString(LoginActivity.this, Global.ACOUNT, loginReturn.getAcount());
                            }
                            if (loginReturn.getEMail() != null) {
                                ShareUtils.setString(LoginActivity.this, Global.EMAIL, loginReturn.getEMail());
                            }
                            if (loginReturn.getFullName() != null) {
                                ShareUtils.setString(LoginActivity.this, Global.FULLNAME, loginReturn.getFullName());
                            }
                            if (loginReturn.getHasPassword() != null) {
                                ShareUtils.setString(LoginActivity.this, Global.HASPASSWORD, loginReturn.getHasPassword());
                            }
                            if (loginReturn.getHxPassword() != null) {
                                ShareUtils.setString(LoginActivity.this, Global.HXPASSWORD, loginReturn.getHxPassword());
                            }
                            if (loginReturn.getIdCardPicture() != null) {
                                ShareUtils.setString(LoginActivity.this, Global.IDCARDPICTURE, loginReturn.getIdCardPicture());
                            }
                            if (loginReturn.getIdNumber() != null) {
                                ShareUtils.setString(LoginActivity.this, Global.IDNUMBER, loginReturn.getIdNumber());
                            }
                            if (loginReturn.getValidperiod() != null) {
                                ShareUtils.setString(LoginActivity.this, Global.VALIDPERIOD, loginReturn.getValidperiod());
                            }
                            // The head portrait is stored here as well as in the chat success
                            // callback, where it goes to a separate store under "userHeadImg".
                            if (loginReturn.getHeadPortrait() != null) {
                                ShareUtils.setString(LoginActivity.this, Global.HEADPORTRAIT, loginReturn.getHeadPortrait());
                            }
                            //环信登陆
                            if (loginReturn.getAcount() != null && loginReturn.getHxPassword() != null) {
                                // The chat login runs on a new thread and is not awaited, so
                                // MainActivity starts before its result is known; failures are
                                // only logged.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        EMClient.getInstance().login(loginReturn.getAcount(), loginReturn.getHxPassword(), new EMCallBack() {//回调
                                            @Override
                                            public void onSuccess() {
                                                // After a chat sign-in, groups and conversations are
                                                // loaded from the chat client.
                                                EMClient.getInstance().groupManager().loadAllGroups();
                                                EMClient.getInstance().chatManager().loadAllConversations();
                                                if (loginReturn.getHeadPortrait() != null) {
                                                    SharedPreferencesUtils.setParam(LoginActivity.this, "userHeadImg", loginReturn.getHeadPortrait());
                                                }
                                            }

                                            @Override
                                            public void onProgress(int progress, String status) {
                                                Log.d("LoginActivity", "进行中" + status);
                                            }

                                            @Override
                                            public void onError(int code, String message) {
                                                Log.d("LoginActivity", "登录失败" + message);
                                            }
                                        });
                                    }
                                }).start();
                                //注册一个监听连接状态的listener
                                EMClient.getInstance().addConnectionListener(new MyConnectionListener());
                            }
                            // Reached on every "success" result, whether or not the chat
                            // credentials were present.
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (result.equals("failed")) {
                            ToastUtils.set(LoginActivity.this, "没有数据返回" + message);
                        }
                    }
                });
            }
        } else {
            ToastUtils.showDialogToast(this, R.string.net_error);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Built with this activity when the object is constructed, so it is ready before the first key
     * press.
     */
    DoubleClickExitHelper doubleClick = new DoubleClickExitHelper(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key goes to the helper, whose return value decides whether the event is
        // consumed; all other keys use the default handling.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK ? doubleClick
                .onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }

    /**
     * Receives chat connection changes; only a disconnect caused by a login on another device does
     * anything, by broadcasting a relogin action, while the other branches are empty.
     */
    private class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int error) {
            // The error handling is posted to the UI thread through runOnUiThread rather than run
            // in the listener's own call.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (error == EMError.USER_REMOVED) {
                        // 帐号已经被移除
                    } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                        // 帐号在其他设备登陆
                        Intent intent = new Intent("com.zalneno.gcs.service.receiver.relogin");
                        sendBroadcast(intent);
                    } else {
                        // Tells a server connection failure apart from a local network loss; both
                        // branches currently take no action.
                        if (com.hyphenate.util.NetUtils.hasNetwork(LoginActivity.this)) {
                            //连接不到聊天服务器
                        } else {
                            //当前网络不可用
                        }
                    }
                }
            });
        }
    }

}
