/*
 * Account-management screen that loads the signed-in user's profile from the consumer info
 * endpoint and shows real-name status, full name, e-mail and phone number. The same GET request
 * runs from initDatas for the first load and again from onRestart. Both callbacks store the parsed
 * ConsumerBean in the data field. onClick reads that field to decide where each row leads, so rows
 * that need profile values show a retry toast until a response has succeeded. The logout row
 * clears the saved token, broadcasts to close the main screen, opens the login screen and signs
 * out of the chat client.
 */
package com.zalneno.gcs.service.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.activity.LoginActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.minel.ConsumerBean;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManageActivity extends AbsBaseActivity {

    private TextView nameTv;
    private RelativeLayout nameRl;
    private TextView identityTv;
    private RelativeLayout identityRl;
    private TextView emailTv;
    private RelativeLayout emailRl;
    private TextView telePhoneTv;
    private RelativeLayout telePhoneRl;
    private RelativeLayout setCodeRl;
    private TextView outLogin;
    /**
     * Parsed profile from the last successful info response. It is null until one arrives and is
     * replaced on each later success, so onClick works with the most recently loaded copy.
     */
    private ConsumerBean data;


    @Override
    protected int setLayout() {
        return R.layout.activity_accountmanaer;
    }

    @Override
    protected void initView() {
        super.initView();
        setTabBackVisible(true);
        setTabTitleText("账号管理");
        setTabRightImageIsVisible(false);
        nameTv = byView(R.id.accountName);
        nameRl = byView(R.id.activity_accountmanager_nameRl);
        identityTv = byView(R.id.identity_tv);
        identityRl = byView(R.id.identity_Rl);
        emailTv = byView(R.id.email_tv);
        emailRl = byView(R.id.email_Rl);
        telePhoneTv = byView(R.id.telephoneNum);
        telePhoneRl = byView(R.id.telephoneNum_Rl);
        setCodeRl = byView(R.id.activity_accountmanager_setcoderl);
        outLogin = byView(R.id.activity_account_out);
        // Only these five rows get this activity as click listener; nameRl is looked up only so
        // the response handler can hide it.
        identityRl.setOnClickListener(this);
        emailRl.setOnClickListener(this);
        telePhoneRl.setOnClickListener(this);
        setCodeRl.setOnClickListener(this);
        outLogin.setOnClickListener(this);

    }

    /**
     * Runs when the user returns to this stopped screen, for example from the identity, e-mail or
     * phone screens opened in onClick. It repeats the profile request so that changes made there
     * are shown.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Both values come from shared preferences with a null default, so a missing user id or
        // token is passed to the request as null.
        String userIdStr = ShareUtils.getString(this, Global.USER_ID, null);
        String mTokenStr = ShareUtils.getString(this, "access_token", null);
        ToastUtils.showLoadingToast(this);
        OkHttpUtils
                .get()
                .url("http://203.0.113.10:8080/comsumer/info")
                .addParams(Global.USER_ID, userIdStr)
                .addHeader("Content-type",
                        "application/json")
                .addHeader("access_token", mTokenStr)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures are reported through the app-wide helper; data and the
                        // shown fields keep their previous values.
                        DigitalApp.netWorkErrorTips(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("==XXXX",response);
                        ToastUtils.dismissLoadingToast();
                        try {
                            JSONObject object = new JSONObject(response);
                            // optString returns an empty string when the result key is absent, so
                            // the equals check below does not throw and simply fails.
                            String result = object.optString(Global.RESULT);
                            if (result.equals(Global.SUCCESS)) {
                                Gson gson = new Gson();
                                // The whole response is mapped onto ConsumerBean, whose body holds
                                // the profile fields read below.
                                data = gson.fromJson(response, ConsumerBean.class);

                                // isRealname is a status code. "1" shows the full name and "已认证";
                                // "0", "2" and "3" hide the name row and show their own status
                                // text; null or any other value leaves both views unchanged. For
                                // example, "2" hides nameRl and shows "审核中".
                                if (data.getBody().getIsRealname()!=null&&data.getBody().getIsRealname().equals("1")) {
                                    nameTv.setText(data.getBody().getFullName());
                                    identityTv.setText("已认证");
                                }
                                // The constant-first equals in these checks tolerates a null
                                // status, which the first check has to test for explicitly.
                                if("0".equals(data.getBody().getIsRealname())){
                                    nameRl.setVisibility(View.GONE);
                                    identityTv.setText("未认证");
                                }
                                if("2".equals(data.getBody().getIsRealname())){
                                    nameRl.setVisibility(View.GONE);
                                    identityTv.setText("审核中");
                                }
                                if("3".equals(data.getBody().getIsRealname())){
                                    nameRl.setVisibility(View.GONE);
                                    identityTv.setText("未通过");
                                }
                                // E-mail and phone are written only when present, so a null field
                                // keeps whatever the view showed before.
                                if (data.getBody().getEMail() != null) {
                                    emailTv.setText(data.getBody().getEMail());
                                }
                                if (data.getBody().getPhonenumber() != null) {
                                    telePhoneTv.setText(data.getBody().getPhonenumber());
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is only logged, and the screen keeps
                            // its previous contents.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends the same info request with the same response handling as onRestart, here as the
     * screen's initial load.
     */
    @Override
    protected void initDatas() {

        String userIdStr = ShareUtils.getString(this, Global.USER_ID, null);
        String mTokenStr = ShareUtils.getString(this, "access_token", null);
        ToastUtils.showLoadingToast(this);
        OkHttpUtils
                .get()
                .url("http://203.0.113.10:8080/comsumer/info")
                .addParams(Global.USER_ID, userIdStr)
                .addHeader("Content-type",
                        "application/json")
                .addHeader("access_token", mTokenStr)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DigitalApp.netWorkErrorTips(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("==XXXX",response);
                        ToastUtils.dismissLoadingToast();
                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.optString(Global.RESULT);
                            if (result.equals(Global.SUCCESS)) {
                                Gson gson = new Gson();
                                data = gson.fromJson(response, ConsumerBean.class);
                                if (data.getBody().getIsRealname()!=null&&data.getBody().getIsRealname().equals("1")) {
                                    nameTv.setText(data.getBody().getFullName());
                                    identityTv.setText("已认证");
                                }
                                if("0".equals(data.getBody().getIsRealname())){
                                    nameRl.setVisibility(View.GONE);
                                    identityTv.setText("未认证");
                                }
                                if("2".equals(data.getBody().getIsRealname())){
                                    nameRl.setVisibility(View.GONE);
                                    identityTv.setText("审核中");
                                }
                                if("3".equals(data.getBody().getIsRealname())){
                                    nameRl.setVisibility(View.GONE);
                                    identityTv.setText("未通过");
                                }
                                if (data.getBody().getEMail() != null) {
                                    emailTv.setText(data.getBody().getEMail());
                                }
                                if (data.getBody().getPhonenumber() != null) {
                                    telePhoneTv.setText(data.getBody().getPhonenumber());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


    /**
     * Rows that depend on the profile check data first; before any successful response they show a
     * timeout toast instead of navigating.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.identity_Rl:
                //跳转到身份认证界面
                if(data!=null){
                    // Status "1" and "2" only explain the state in a toast, while "0" (not
                    // verified) and "3" (rejected) open the identity-approval screen; any other
                    // code does nothing.
                    if("1".equals(data.getBody().getIsRealname())){
                        ToastUtils.setCenter(this,"您的身份已通过验证");
                    }else if("2".equals(data.getBody().getIsRealname())){
                        ToastUtils.setCenter(this,"您的身份正在审核中");
                    }else if("0".equals(data.getBody().getIsRealname())){
                        goTo(this, IdentityApproveActivity.class);
                    }else if("3".equals(data.getBody().getIsRealname())){
                        goTo(this, IdentityApproveActivity.class);
                    }
                }else{
                    ToastUtils.setCenter(this,"网络连接超时,请重试");
                }
                break;
            case R.id.email_Rl:
                //跳转到邮箱绑定界面
                Bundle emailBundle = new Bundle();
                if(data!=null){
                    // The current address, which may be null, goes to the e-mail binding screen
                    // under Global.EMAIL.
                    emailBundle.putString(Global.EMAIL, data.getBody().getEMail());
                    goTo(this, EmalbindActivity.class, emailBundle);
                }else{
                    ToastUtils.setCenter(this,"网络连接超时,请重试");
                }

                break;
            case R.id.telephoneNum_Rl:
                Bundle bundle = new Bundle();
                if(data!=null){
                    // ChangePhoneActivity reads this number back from its extras under the same
                    // Global.PHONENUMBER key to show the current phone.
                    bundle.putString(Global.PHONENUMBER, data.getBody().getPhonenumber());
                    goTo(this, ChangePhoneActivity.class, bundle);
                }else{
                    ToastUtils.setCenter(this,"网络连接超时,请重试");
                }

                break;
            case R.id.activity_accountmanager_setcoderl:
                // Password change needs no profile data, so it is not gated on data.
                goTo(this, ChangeCodeActivtiy.class);
                break;
            case R.id.activity_account_out:
                // Setting the token to null removes the saved credential that the profile requests
                // above read as their access_token header.
                ShareUtils.setString(this, "access_token", null);
                Intent intent = new Intent();
                // Any receiver registered for exactly this action string is notified; the name has
                // to match the receiver's filter character for character.
                intent.setAction("destoryMain");
                sendBroadcast(intent);
                goTo(this,LoginActivity.class);
                // finish() only schedules this screen's end, so the chat logout on the next line
                // still runs.
                finish();
                EMClient.getInstance().logout(true);//退出环信
                break;
        }
    }
}
