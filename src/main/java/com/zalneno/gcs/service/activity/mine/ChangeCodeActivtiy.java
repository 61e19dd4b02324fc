/*
 * Password-change screen that validates the old, new and confirm fields, hashes the passwords and
 * posts them with the saved user id and token to the change-password endpoint. A stored
 * HASPASSWORD flag of "0" marks an account without a login password. In that case the old-password
 * row is hidden and only the new pair is checked. On success the flag becomes "1" and the screen
 * closes. On a request error the user is told the login expired; one second later the handler
 * wipes saved preferences except the first-entry flag, opens login and broadcasts to other
 * screens.
 */
package com.zalneno.gcs.service.activity.mine;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.activity.LoginActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.Encrypt;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.zalneno.gcs.service.view.LoginEditText;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCodeActivtiy extends AbsBaseActivity {
    private LoginEditText oldEdit;
    private LoginEditText newEdit;
    private LoginEditText confirmNewEdit;
    private Button complete;
    private String userId;
    private String mToken;
    /**
     * Read once in initView. "0" means there is no existing password; null or any other value
     * requires the old password as well.
     */
    private String hasPassword;
    private LinearLayout linearLayout;

    @Override
    protected int setLayout() {
        return R.layout.activity_changecode;
    }


    @Override
    protected void initView() {
        super.initView();
        setTabTitleText("修改密码");
        setTabBackVisible(true);
        setTabRightImageIsVisible(false);
        linearLayout = byView(R.id.activity_changecodeLl);
        oldEdit = byView(R.id.oldPasswordEdit);
        newEdit = byView(R.id.newPasswordEdit);
        confirmNewEdit = byView(R.id.confirmNewPasswrodEdit);
        complete = byView(R.id.passwordComplete);
        complete.setOnClickListener(this);
        //判断是否含有登陆密码
        hasPassword = ShareUtils.getString(this, Global.HASPASSWORD, null);
        // Hiding this container matches the branch in onClick that skips the old-password checks
        // when the flag is "0".
        if (hasPassword != null && hasPassword.equals("0")) {
            linearLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.passwordComplete:
                // Must test the same flag as initView so that the visible fields and the checks
                // agree.
                if (hasPassword != null && hasPassword.equals("0")) {
                    if (TextUtils.isEmpty(newEdit.getTextString()) || TextUtils.isEmpty(confirmNewEdit.getTextString())) {
                        ToastUtils.setCenter(this, "请将信息填写完整");
                    } else {
                        if (newEdit.getTextString().toString().equals(confirmNewEdit.getTextString().toString())) {
                            ToastUtils.showLoadingToast(this);
                            changeCode();
                        } else {
                            ToastUtils.setCenter(this, "两次输入密码不一致!");
                        }
                    }
                } else {
                    // Checks run in this order: empty fields first, then old equal to new, then
                    // new equal to confirm. For example, old "a1" with new "a1" is rejected as
                    // unchanged before the confirm field is compared.
                    if (TextUtils.isEmpty(oldEdit.getTextString()) || TextUtils.isEmpty(newEdit.getTextString()) || TextUtils.isEmpty(confirmNewEdit.getTextString())) {
                        ToastUtils.setCenter(this, "请将信息填写完整");
                    } else {
                        if (oldEdit.getTextString().toString().equals(newEdit.getTextString().toString())) {
                            ToastUtils.setCenter(this, "旧密码不能与新密码一样!");
                        } else if (newEdit.getTextString().toString().equals(confirmNewEdit.getTextString().toString())) {
                            // The loading toast shown here is dismissed at the start of
                            // onResponse.
                            ToastUtils.showLoadingToast(this);
                            changeCode();
                        } else {
                            ToastUtils.setCenter(this, "两次输入密码不一致!");
                        }
                    }
                }
                break;
        }
    }



    /**
     * Created without a Looper argument, so it runs messages on the thread that builds this
     * activity. Only what 120 is handled, and it is sent from changeCode's onError.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 120:
                    Intent intent = new Intent(ChangeCodeActivtiy.this, LoginActivity.class);
                    //清空数据时保留登陆界面是否是第一次进入的标记
                    boolean isfirstEnter1 = ShareUtils.getBoolean(ChangeCodeActivtiy.this, "isFirstEnter1", true);
                    ShareUtils.clearAllData(ChangeCodeActivtiy.this);
                    ShareUtils.setBoolean(ChangeCodeActivtiy.this, isfirstEnter1, "isFirstEnter1");
                    startActivity(intent);
                    finish();
                    Intent intentFinish = new Intent();
                    // The action string must match the one receivers register for, or they are not
                    // notified.
                    intentFinish.setAction("BROADCAST_CHANGE_PHONENUM");//acton要一致
                    sendBroadcast(intentFinish);
                    break;
            }
        }
    };

    /**
     * 修改密码
     */
    private void changeCode() {
        userId = ShareUtils.getString(this, Global.USER_ID, null);
        mToken = ShareUtils.getString(this, "access_token", null);
        String oldPassword = oldEdit.getTextString().toString();
        String newPassword = newEdit.getTextString().toString();
        Map<String,Object> params = new HashMap<>();
        params.put(Global.USER_ID,userId);
        // An empty old password, as in the no-password case where it is not required, sends a null
        // "password" instead of a hash of the empty string.
        if(oldPassword.equals(null)||oldPassword.equals("")){
            params.put("password",null);
        }else{
            params.put("password",Encrypt.EncoderByMd5(oldPassword));
        }

        // The server receives only Encrypt.EncoderByMd5 outputs for both passwords, not the typed
        // text.
        params.put("resetPassword",Encrypt.EncoderByMd5(newPassword));
        // The map becomes the JSON body, with keys from Global.USER_ID, "password" and
        // "resetPassword".
        JSONObject object = new JSONObject(params);
        OkHttpUtils
                .postString()
                .url("http://203.0.113.10:8080/server/user/changePassword")
                .content(object.toString())
                .mediaType(MediaType.parse("application/json"))
                .addHeader("access_token",mToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.setCenter(ChangeCodeActivtiy.this,"登陆失效,请重新登陆!");
                        // Any request failure is treated as an expired login. what 120 is
                        // delivered after 1000 ms, which gives the toast time to show before the
                        // handler logs out.
                        handler.sendEmptyMessageDelayed(120,1000);
                        DigitalApp.netWorkErrorTips(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("ABC",response);
                        ToastUtils.dismissLoadingToast();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(Global.SUCCESS.equals(jsonObject.optString(Global.RESULT))){
                                ToastUtils.setCenter(ChangeCodeActivtiy.this,"密码修改成功!");
                                // Marking HASPASSWORD "1" means the next visit shows the
                                // old-password field and requires it.
                                ShareUtils.setString(ChangeCodeActivtiy.this,Global.HASPASSWORD,"1");
                                finish();
                            }else{
                                // A non-success result keeps the screen open so the user can
                                // retry.
                                ToastUtils.setCenter(ChangeCodeActivtiy.this,"密码修改失败!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
