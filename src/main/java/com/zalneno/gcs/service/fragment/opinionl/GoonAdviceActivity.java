/*
 * Lets the user add a follow-up message to an existing piece of advice. The advice title and id
 * arrive in the launching intent's extras, which YourAdvicingActivity supplies, and initDatas
 * reads them along with the stored token. The title is shown as plain text and the id is sent back
 * with the reply. Tapping submit posts the typed text and the id as JSON to the reply endpoint.
 * The activity closes itself only when the server reports success; otherwise it stays open with
 * the text still in the field.
 */
package com.zalneno.gcs.service.fragment.opinionl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class GoonAdviceActivity extends AbsBaseActivity {

    /**
     * Displays the advice title taken from the intent, and since it is a TextView the title cannot
     * be edited on this screen.
     */
    private TextView titleEd;  // 标题
    private EditText contentEd; //  内容
    private TextView commitTv;
    private ImageView kefuImg;
    private ImageView addImg; //  图片添加

    private String contentStr,titleStr;
    private String mToken,adviceId;
    @Override
    protected int setLayout() {
        return R.layout.activity_goonadvice;
    }

    @Override
    protected void initView() {
        super.initView();
        setTabBackVisible(true);
        setTabTitleText("继续提意见");
        titleEd = byView(R.id.activity_goonadvice_titleEd);
        contentEd = byView(R.id.activity_goonadvice_contentEd);
        commitTv = byView(R.id.activity_goon_pleaseSubmit);
        // The activity itself handles this click, through the onClick override below.
        commitTv.setOnClickListener(this);
        addImg = byView(R.id.activity_goonadvice_addImg);
        addImg.setVisibility(View.GONE);

    }

    @Override
    protected void initDatas() {
        // The launching intent must carry extras holding adviceTitle and adviceId, as
        // YourAdvicingActivity provides.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        titleStr = bundle.getString("adviceTitle");
        titleEd.setText(titleStr);
        adviceId = bundle.getString("adviceId");
        // The token is read once here and reused for every submit while the activity lives.
        mToken = ShareUtils.getString(this,"access_token",null);
    }


    @Override
    public void onClick(View v) {
        // The base class sees the click first, and only the submit id is handled here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.activity_goon_pleaseSubmit:
                // The text is read at tap time, so an empty field is sent as an empty adviceInfo
                // string.
                contentStr = contentEd.getText().toString();
                Map<String,Object> params = new HashMap<>();
                params.put("adviceInfo",contentStr);
                params.put("adviceId",adviceId);
                JSONObject object = new JSONObject(params);
                OkHttpUtils.postString()
                        .url("http://203.0.113.10:8080/server/advice/replyAdvice")
                        .content(object.toString())
                        .mediaType(MediaType.parse("application/json"))
                        .addHeader("access_token",mToken)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // On a network error the activity stays open and keeps the typed
                                // text, so the user can tap submit again.
                                DigitalApp.netWorkErrorTips(e.getMessage());
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String result = jsonObject.optString(Global.RESULT);
                                    // finish() returns to YourAdvicingActivity, which reloads in
                                    // onResume, so the new reply shows up there.
                                    if (result.equals(Global.SUCCESS)) {
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                break;
        }
    }
}
