/*
 * Collects a new piece of advice from the title, description and email fields plus the contact
 * switch, and posts it as a JSON body to the advice creation endpoint. initView binds the widgets,
 * and initData wires the submit click and hides the image picker. A tap on submit shows a loading
 * toast and then calls commitAdvice, which reads the fields, builds the request and sends it. The
 * callback dismisses the loading toast on both error and response, and shows the thank-you toast
 * only when the result field equals Global.SUCCESS.
 */
package com.zalneno.gcs.service.fragment.opinionl;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.fragment.AbsBaseFragment;
import com.zalneno.gcs.service.global.Global;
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

public class AdvicingFragment extends AbsBaseFragment implements View.OnClickListener{

    private EditText titleEt;
    private EditText contentEt;
    private EditText emailEt;
    private Switch mSwitch;
    private ImageView addImg;
    private TextView commitBtn;
    private ImageView mImageView;

    private String userIdStr;
    private String titleStr;
    private String contentStr;
    private String emailStr;
    /**
     * Holds "1" when the contact switch is on and "0" when it is off, and is sent as canContant.
     */
    private String swithStr;
    /**
     * Returns a fragment with an empty argument bundle, and nothing in this class reads arguments
     * back.
     */
    public static AdvicingFragment newInstance() {
        Bundle args = new Bundle();
        AdvicingFragment fragment = new AdvicingFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int setLayout() {
        return R.layout.fragment_advicing;
    }
    @Override
    protected void initView() {
        titleEt = byView(R.id.adviceTitleEdit);
        contentEt = byView(R.id.inputAdviceEdit);
        emailEt = byView(R.id.adviceEmailEdit);
        mSwitch = byView(R.id.switch2);
        commitBtn = byView(R.id.pleaseSubmit);
        addImg = byView(R.id.selectImageCamera);
    }
    @Override
    protected void initData() {
        commitBtn.setOnClickListener(this);
        // With the image picker hidden, the request carries only the text fields and the switch
        // value, never an image.
        addImg.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pleaseSubmit:
                // The loading toast appears before the request starts. Both onError and onResponse
                // dismiss it, so every outcome ends with it hidden.
                ToastUtils.showLoadingToast(context);
                commitAdvice();
                break;
        }
    }

    private void commitAdvice() {
       // The user id is read from shared preferences under Global.USER_ID, with null as the
       // default when nothing is stored.
       userIdStr = ShareUtils.getString(context, Global.USER_ID,null);
       titleStr = titleEt.getText().toString();
        contentStr = contentEt.getText().toString();
        emailStr = emailEt.getText().toString();
        // The value sent comes from the switch state at the moment of submit: a checked switch
        // gives canContant "1", an unchecked one gives "0".
        swithStr = mSwitch.isChecked() ? "1" : "0";
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    swithStr = "1";
                }else {
                    swithStr = "0";
                }
            }
        });
        // The token travels as the access_token header rather than inside the JSON body.
        String mToken = ShareUtils.getString(context,"access_token",null);
        // These keys are the field names the server expects, spelled as they stand. Global.USER_ID
        // is both the preference key and the JSON key.
        Map<String,Object> params = new HashMap<>();
        params.put(Global.USER_ID,userIdStr);
        params.put("adviceTitle",titleStr);
        params.put("contantMail",emailStr);
        params.put("canContant",swithStr);
        params.put("describeInfo",contentStr);
        JSONObject object = new JSONObject(params);

        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/server/advice/createAdvice")
                .content(object.toString())
                .mediaType(MediaType.parse("application/json"))
                .addHeader("access_token",mToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DigitalApp.netWorkErrorTips(e.getMessage());
                        ToastUtils.dismissLoadingToast();
                        Log.d("AdvicingFragment","失败了");

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        ToastUtils.dismissLoadingToast();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optString returns an empty string when the result field is missing,
                            // so such a reply shows no toast instead of throwing.
                            String result = jsonObject.optString(Global.RESULT);
                            if (result.equals(Global.SUCCESS)) {
                                ToastUtils.setCenter(context, "您的建议已收到!感谢!我们会尽快答复您");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
}
