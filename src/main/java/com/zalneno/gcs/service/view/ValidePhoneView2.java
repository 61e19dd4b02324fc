/*
 * A TextView that works as a send-code button for email verification, following the same countdown
 * pattern as the phone version. sendPhoneMessage takes the address from a linked LoginEditText or
 * from inputEmail and checks it with InputCheck.checkEmail. For the bindEmail key it posts the
 * address and the bind-email interface path, with the stored access token, to the email endpoint.
 * It then starts a 60-second countdown that disables the view and shows the seconds left.
 */
package com.zalneno.gcs.service.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.global.MyJsonResponse;
import com.zalneno.gcs.service.global.SingleToast;
import com.zalneno.gcs.service.utils.InputCheck;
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
 * 更换邮箱的发邮箱的验证码的按钮文案的公共类
 */
public class ValidePhoneView2 extends TextView {

    /**
     * When set through setEditEmail, its text is used in preference to inputEmail.
     */
    LoginEditText editEmail;
    String inputEmail = "";
    private String url;
    private MyJsonResponse parseJson;
    public static final String REGISTER = "register";
    public static final String FINDPASSWORD = "findpassword";
    public static final String CHANGE_PHONENUMBER = "changePhoneNumber";
    public static final String BIND_EMAIL = "bindEmail";

    /**
     * The timer runs for 60 seconds with 1-second ticks. The seconds label is truncated, so 30900
     * ms shows as 30, and the view stays disabled until onFinish.
     */
    private CountDownTimer countDownTimer = new CountDownTimer (60 * 1000, 1000) {
        @Override
        public void onTick (long millisUntilFinished) {
            setText (String.format ("%d秒", millisUntilFinished / 1000));
            setEnabled (false);
        }

        @Override
        public void onFinish () {
            setEnabled (true);
            setText ("发送验证码");
        }
    };

    public ValidePhoneView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init (context, attrs);
        mContext = context;
    }

    private void init (Context context, AttributeSet attrs) {
        setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View v) {
                sendPhoneMessage(null);
            }
        });
    }

    /**
     * 根据content选择请求的业务接口，并开始倒计时
     */
    public void sendPhoneMessage (String content) {
        // Returns silently when there is neither a linked field nor a non-empty inputEmail.
        if (inputEmail.isEmpty () && editEmail == null) {
            return;
        }
        String email;
        if (editEmail != null) {
            email = editEmail.getTextString();
        } else {
            email = inputEmail;
        }
        // An address that fails the check sends nothing and does not start the countdown.
        if (InputCheck.checkEmail (getContext(), email)) {

            if (parseJson == null) {
                parseJson = new MyJsonResponse (getContext ()) {
                    @Override
                    public void onMySuccess (JSONObject result) {
                        super.onMySuccess (result);
                        SingleToast.showMiddleToast (ValidePhoneView2.this.getContext (), "验证码已发送");
                    }

                    @Override
                    public void onMyFailure (JSONObject result) {
                        super.onMyFailure (result);
                        // Calls onFinish directly after cancel, so a failure immediately
                        // re-enables the button.
                        countDownTimer.cancel ();
                        countDownTimer.onFinish ();
                    }
                };
            }

            // Only the bindEmail key sends a request. Any other content, including null from a
            // plain click, just starts the countdown.
            if (BIND_EMAIL.equals (content)) {
                Map<String, String> params = new HashMap<String, String> ();
                params.put (Global.ACCESSEMAIL, email);
                params.put(Global.USE_INTERFACE,Global.BINDEMAIL);
                JSONObject jsonObject = new JSONObject (params);
                // The stored token defaults to null when none is saved.
                String mToken = ShareUtils.getString (mContext, "access_token", null);
                OkHttpUtils.postString ().url ("http://203.0.113.10:8080/api/EmailVerification/sendEmail")
                        .content (jsonObject.toString ())
                        .mediaType (MediaType.parse ("application/json"))
                        .addHeader ("access_token", mToken)
                        .build ().execute (new StringCallback () {
                    @Override
                    public void onError (Call call, Exception e, int id) {
                        ToastUtils.set (mContext, "验证码发送失败!");
                    }

                    @Override
                    public void onResponse (String response, int id) {
                        try {
                            JSONObject object = new JSONObject (response);
                            // A missing RESULT field reads as an empty string, so it falls into
                            // the failure toast.
                            String result = object.optString (Global.RESULT);
                            if (Global.SUCCESS.equals (result)) {
                                ToastUtils.set (mContext, "验证码发送成功!");
                            } else {
                                ToastUtils.set (mContext, "验证码发送失败!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace ();
                        }
                    }
                });
            }
            // The countdown starts right after the request is queued, whatever the reply turns out
            // to be.
            countDownTimer.start ();

        }

    }

    public void setEditEmail (LoginEditText edit) {
        this.editEmail = edit;
    }

    public void setUrl (String url) {
        this.url = url;
    }

    /**
     * Restarts the countdown from the full 60 seconds, even if one is already running.
     */
    public void startTimer () {
        countDownTimer.cancel ();
        countDownTimer.start ();
    }

    /**
     * Forces the button back to its enabled send state at once.
     */
    public void onStop () {
        countDownTimer.cancel ();
        countDownTimer.onFinish ();
    }

    private Context mContext;


}
