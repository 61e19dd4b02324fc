/*
 * Lets the user confirm the outcome of a rights claim and then rate the engineer. initDatas loads
 * the claim details for the "rightsId" extra and keeps the ticketId and token in fields. Tapping
 * the service type opens the order screen for that ticket, and the commit button posts a
 * confirmation for it. Only when the server answers success does a bottom popup appear; its own
 * button posts two star counts and a comment for the same ticket, then moves to MainActivity.
 * ticketId stays null until the details request succeeds, so every later action relies on that
 * response having arrived first.
 */
package com.zalneno.gcs.service.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.activity.MainActivity;
import com.zalneno.gcs.service.activity.order.OrderRightsingActivity;
import com.zalneno.gcs.service.adapter.minel.ConfirmCheckAddimgAdapter;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.minel.RightDetailBean;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.InflateUtils;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.zalneno.gcs.service.view.RatingBarView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>确认维权结果并评价工程师</p>
 */
public class ConfirmCheckActivity extends AbsBaseActivity {
    private TextView saferightno;//选中的维权服务
    private TextView saferightnum;//服务单号
    private TextView saferightneedtype;//服务类型
    private TextView safeReason;//维权原因
    private Button comfirmBtn;
    private TextView changeTv;
    private ImageView addImg;
    private RecyclerView imgRv;
    private ConfirmCheckAddimgAdapter adapter;
    /**
     * Assigned only in the details response, then read by the order-detail tap, the confirm post
     * and the score post.
     */
    private String ticketId;
    /**
     * Stored once in initDatas and reused as the access_token header by both later posts.
     */
    private String mToken;
    @Override
    protected int setLayout() {
        return R.layout.activity_safeguardright;
    }

    @Override
    protected void initView() {
        super.initView();
        saferightno = byView(R.id.activity_saferight_tv_no);
        saferightnum = byView(R.id.activity_saferight_num_tv);
        saferightneedtype = byView(R.id.activity_your_right_tv_order_detail);
        // Held as a TextView and only displays the reason text returned by the server.
        safeReason = byView(R.id.activity_saferight_et_reason);
        imgRv = byView(R.id.activity_saferight_recyclerview);
        comfirmBtn = byView(R.id.activity_your_right_btn_commit);
        changeTv = byView(R.id.activity_safeguardright_change);
        addImg = byView(R.id.activtiy_safeguardright_addimg);

        comfirmBtn.setOnClickListener(this);
        changeTv.setOnClickListener(this);
        addImg.setOnClickListener(this);
        // Created empty here and attached to the RecyclerView only once the photo list has
        // arrived.
        adapter = new ConfirmCheckAddimgAdapter(this);

        setTabTitleText("您的维权");
        setTabBackVisible(true);
        // A horizontal layout keeps the claim photos in one row that scrolls sideways.
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imgRv.setLayoutManager(llm);
        saferightneedtype.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        Intent intent = getIntent();
        // The claim id comes from the launching screen and is the only query parameter of the
        // details request.
        String rightId = intent.getExtras().getString("rightsId");
        mToken = ShareUtils.getString(this, "access_token", null);
        OkHttpUtils
                .get()
                .url("http://203.0.113.10:8080/server/rightsDetails")
                .addParams("rightsId", rightId)
                .addHeader("Content-type", "application/json")
                .addHeader("access_token", mToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DigitalApp.netWorkErrorTips(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("==WQXX", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.optString(Global.RESULT);
                            if (result.equals(Global.SUCCESS)) {
                                Gson gson = new Gson();
                                RightDetailBean bean = gson.fromJson(response, RightDetailBean.class);
                                // Appending an empty string turns the ticket number into a String
                                // whatever type getTicketNo returns.
                                saferightnum.setText(bean.getBody().getTicketNo() + "");
                                saferightneedtype.setText(bean.getBody().getServiceName());
                                safeReason.setText(bean.getBody().getReason());
                                List<String> addImgList = bean.getBody().getRightPhotoList();
                                adapter.setDatas(addImgList);
                                // The adapter is attached after its data is set, so the first
                                // layout pass already shows the photos.
                                imgRv.setAdapter(adapter);
                                // Saved for the later actions; before this line runs, ticketId is
                                // still null.
                                ticketId = bean.getBody().getTicketId();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // changeTv and addImg are also routed here but have no case, so tapping them does nothing
        // beyond the base class handling.
        switch (v.getId()) {
            case R.id.activity_your_right_tv_order_detail:
                Bundle bundle = new Bundle();
                bundle.putString("ticketId", ticketId);
                goTo(this, OrderRightsingActivity.class, bundle);
                break;
            case R.id.activity_your_right_btn_commit:
                commitBtn();
                break;
        }
    }

    /*
     * 确认按钮
     * */
    private void commitBtn() {
        // Connectivity is checked before the loading toast is shown, so a tap while offline only
        // shows a centred message and sends no request.
        if (NetUtils.isOpenNetwork(this)) {
            ToastUtils.showLoadingToast(this);
            Map<String, Object> params = new HashMap<>();
            params.put("ticketId", ticketId);
            // The value is fixed, so this screen only ever sends a confirmation of the claim
            // result.
            params.put("confirmStatus", "Y");
            // The map is serialised as the JSON body, for example
            // {"ticketId":"…","confirmStatus":"Y"}.
            JSONObject object = new JSONObject(params);
            OkHttpUtils
                    .postString()
                    .url("http://203.0.113.10:8080/ticket/confirm")
                    .content(object.toString())
                    .mediaType(MediaType.parse("application/json"))
                    .addHeader("access_token", mToken)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            DigitalApp.netWorkErrorTips(e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.d("ConfirmCheckActivity", response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String result = jsonObject.optString(Global.RESULT);
                                // The rating popup is shown only when the result equals success.
                                if(result.equals(Global.SUCCESS)) {
                                    ToastUtils.dismissLoadingToast();
                                    showPopUpWindow();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            ToastUtils.setCenter(this, "网络错误");
        }
    }

    /*
     * 下部弹窗显示
     * */
    private void showPopUpWindow() {
        // A fresh popup is built each time confirmation succeeds: full screen width, as tall as
        // its content, with a bottom fade animation.
        PopupWindow popupWindow = new PopupWindow();
        popupWindow.setAnimationStyle(R.style.AnimationBottomFade);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        View view = InflateUtils.inflate(R.layout.popup_bottom_engineer_score, null, false);
        popupWindow.setContentView(view);

        // The confirm button is used only as the anchor for the window token; the gravity places
        // the popup at the bottom centre of the screen.
        popupWindow.showAtLocation(comfirmBtn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The views are final so the click listener below can read their star counts at the moment
        // it is pressed.
        final RatingBarView ratingBarView1 = (RatingBarView) view.findViewById(R.id.popup_bottom_engineer_score_star1);
        final RatingBarView ratingBarView2 = (RatingBarView) view.findViewById(R.id.popup_bottom_engineer_score_star2);  //获得评分
        final EditText etContent = (EditText) view.findViewById(R.id.popup_bottom_engineer_score_et);
        Button btnCommit = (Button) view.findViewById(R.id.popup_bottom_engineer_score_btn);

        //确定按钮响应
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This repeats the connectivity check for the score post; when offline, a dialog
                // toast with the network error string appears instead.
                if (NetUtils.isOpenNetwork(ConfirmCheckActivity.this)) {
                    ToastUtils.showLoadingToast(ConfirmCheckActivity.this);
                    // 评分和评价内容在提交时读取
                    Map<String, String> map = new HashMap<>();
                    map.put("ticketId", ticketId);
                    // The second rating bar feeds speciality and the first feeds satisfaction;
                    // swapping the views would swap the two scores.
                    map.put("speciality", ratingBarView2.getStarCount() + "");
                    map.put("satisfaction", ratingBarView1.getStarCount() + "");
                    map.put("comment", etContent.getText().toString());
                    // Star counts go out as strings, so four stars is sent as "4", next to the
                    // free-text comment.
                    JSONObject object = new JSONObject(map);
                    OkHttpUtils
                            .postString()
                            .url("http://203.0.113.10:8080/engineerScore/saveEngineerScore")//接口访问地址
                            .content(object.toString())
                            .mediaType(MediaType.parse("application/json"))
                            .addHeader("access_token", mToken)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    DigitalApp.netWorkErrorTips(e.getMessage());
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    ToastUtils.dismissLoadingToast();
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String result = jsonObject.optString("result");
                                        // On success a dialog toast confirms the rating and the
                                        // app moves to MainActivity; any other result shows the
                                        // generic failure tip.
                                        if (result.equals("success")) {
                                            ToastUtils.showDialogToast(ConfirmCheckActivity.this, R.string.evaluate_success);
                                            goTo(ConfirmCheckActivity.this, MainActivity.class);
                                        } else {
                                            DigitalApp.netWorkFailTips();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else {
                    ToastUtils.showDialogToast(ConfirmCheckActivity.this, R.string.net_error);
                }
            }
        });
    }
}
