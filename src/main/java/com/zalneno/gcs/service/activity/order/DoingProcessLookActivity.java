/*
 * Shows a work order's progress stages, using a right-side drawer that only code can open.
 * initDatas reads the OrdersAllBean passed under the "orderAll" extra, fills the four stage times,
 * and hides two rows for two service types. Tapping the sign-in label fills the drawer straight
 * from the bean. Tapping the start or finish label calls processData, which fills the drawer with
 * that stage's labels and time and requests its photos; the photos go into the drawer's grid when
 * the reply arrives. processData relies on the bean and on the access token, both of which
 * initDatas reads.
 */
package com.zalneno.gcs.service.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.adapter.orderwh.PictureAdapter;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.bean.orders.PictureList;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工程进度坐标图显示
 */

public class DoingProcessLookActivity extends AbsBaseActivity {
    private DrawerLayout mDrawerLayoutMain;
    private FrameLayout mRightProgressContainer;
    private TextView mSignUpTxt;
    private TextView mDoingTxt;
    private TextView mCheckTxt;
    /**
     * Set only from the "orderAll" extra in initDatas and stays null when the intent carries no
     * extras; the sign-in drawer then keeps its layout's default texts.
     */
    private OrdersAllBean mOrderAllBean;
    /**
     * Read from shared preferences under "access_token", with null as the fallback, and sent as
     * the access_token header of the picture request.
     */
    private String mToken;
    private TextView mSignUpTimeTxt;
    private TextView mDoingTimeTxt;
    private RelativeLayout mRlOne, mRlTwo;
    private TextView mWaitingTimeTxt;
    private TextView mFinishedTimeTxt;

    @Override
    protected int setLayout() {
        return R.layout.activity_doing_process_look;
    }

    @Override
    protected void initView() {
        super.initView();
        mDrawerLayoutMain = byView(R.id.activity_doing_process_drawerLayoutMain);
        // Locking the drawer closed stops the user from swiping it open; onClick and processData
        // still open it from code with openDrawer(Gravity.RIGHT).
        mDrawerLayoutMain.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mRightProgressContainer = byView(R.id.activity_doing_process_rightProgressContainer);
        mSignUpTxt = byView(R.id.activity_doing_process_look1);
        mDoingTxt = byView(R.id.activity_doing_process_look2);
        mCheckTxt = byView(R.id.activity_doing_process_look3);
        mRlOne = byView(R.id.rl1);
        mRlTwo = byView(R.id.rl2);
        mSignUpTimeTxt = byView(R.id.activity_doing_process_time1);
        mDoingTimeTxt = byView(R.id.activity_doing_process_time2);
        mWaitingTimeTxt = byView(R.id.activity_doing_process_time3);
        mFinishedTimeTxt = byView(R.id.activity_doing_process_time4);
        // Listeners are attached only after the three label views are bound above; the activity
        // itself handles the clicks in onClick.
        initListeners();
    }

    private void initListeners() {
        mSignUpTxt.setOnClickListener(this);
        mDoingTxt.setOnClickListener(this);
        mCheckTxt.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        setTabTitleText(R.string.doing_process);
        setTabBackVisible(true);
        setTabRightImageIsVisible(false);
        Intent it = getIntent();//获得工单的
        if (it.getExtras() != null) {
            Bundle bundle = it.getExtras();
            if (bundle != null) {
                mOrderAllBean = (OrdersAllBean) bundle.getSerializable("orderAll");
                mSignUpTimeTxt.setText(mOrderAllBean.getSignTime());
                mDoingTimeTxt.setText(mOrderAllBean.getImplementTime());
                mWaitingTimeTxt.setText(mOrderAllBean.getWaitingTime());
                mFinishedTimeTxt.setText(mOrderAllBean.getFinishDate());
            }
        }
        mToken = ShareUtils.getString(this, "access_token", null);

        // The service type is compared by exact string. For either of these two types, rows rl1
        // and rl2 are hidden. For any other type, or when no bean was passed, the else branch
        // keeps both rows visible.
        if (mOrderAllBean != null && (mOrderAllBean.getServiceType().equals("远程专家服务") || mOrderAllBean.getServiceType().equals("售前方案服务"))) {
            mRlOne.setVisibility(View.GONE);
            mRlTwo.setVisibility(View.GONE);
        } else {
            mRlOne.setVisibility(View.VISIBLE);
            mRlTwo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_doing_process_look1:
                // Clearing the container first keeps a single stage view in the drawer; without it
                // every tap would stack another inflated view under the previous one.
                mRightProgressContainer.removeAllViews();
                //签到
                mDrawerLayoutMain.openDrawer(Gravity.RIGHT);
                View firstView = View.inflate(this, R.layout.drawerfirstview, null);
                TextView signUpTime = (TextView) firstView.findViewById(R.id.signUpTime);
                TextView signUpLocal = (TextView) firstView.findViewById(R.id.signUpLocal);
                if (mOrderAllBean != null) {
                    signUpTime.setText(mOrderAllBean.getSignTime());
                    signUpLocal.setText(mOrderAllBean.getDescribe());
                }
                mRightProgressContainer.addView(firstView);
                break;

            case R.id.activity_doing_process_look2:
                //工程师开工
                if (NetUtils.isOpenNetwork(this)) {
                    // Stage 1 is the start stage. The network is checked before the drawer opens,
                    // so a tap while offline shows only the error toast.
                    processData(1);
                } else {
                    ToastUtils.showDialogToast(this, R.string.net_error);
                }

                break;

            case R.id.activity_doing_process_look3:
                //工程师完工
                if (NetUtils.isOpenNetwork(this)) {
                    // Stage 2 is the finish stage, behind the same network check as stage 1.
                    processData(2);
                } else {
                    ToastUtils.showDialogToast(this, R.string.net_error);
                }
                break;

        }
    }

    /**
     * position 1 selects the start stage, with photo category "start" and the implement time.
     * position 2 selects the finish stage, with "end" and the finish date. Any other value leaves
     * photoCategory null and the texts as the layout defines them. The view is added to the drawer
     * at once, and the grid is filled later in the callback, which is why gv is final.
     */
    private void processData(int position) {
        mRightProgressContainer.removeAllViews();
        mDrawerLayoutMain.openDrawer(Gravity.RIGHT);
        View secondView = View.inflate(this, R.layout.drawersecondview, null);
        // In drawersecondview the time field reuses the signUpTime id, so the same id refers to a
        // different view than in drawerfirstview.
        TextView startTime = (TextView) secondView.findViewById(R.id.signUpTime);
        TextView topTxt = (TextView) secondView.findViewById(R.id.drawersecondview_tv_top);
        TextView secondTxt = (TextView) secondView.findViewById(R.id.drawersecondview_tv_second_text);
        TextView thirdTxt = (TextView) secondView.findViewById(R.id.drawersecondview_tv_third_text);
        final GridView gv = (GridView) secondView.findViewById(R.id.drawersecondview_gv);
        String photoCategory = null;
        if (position == 1) {
            photoCategory = "start";
            topTxt.setText(R.string.engineer_do_start);
            secondTxt.setText(R.string.start_time);
            thirdTxt.setText(R.string.now_record);
            startTime.setText(mOrderAllBean.getImplementTime());
        } else if (position == 2) {
            photoCategory = "end";
            topTxt.setText(R.string.engineer_do_finished);
            secondTxt.setText(R.string.finish_time);
            thirdTxt.setText(R.string.do_record);
            startTime.setText(mOrderAllBean.getFinishDate());
        }

        // The loading toast is dismissed only in onResponse; onError passes the exception message
        // to DigitalApp.netWorkErrorTips.
        ToastUtils.showLoadingToast(this);
        // The GET query carries ticketId from the bean and the chosen photoCategory, so one
        // endpoint serves both the start and finish photos.
        OkHttpUtils.get().url("http://203.0.113.10:8080/server/ticket/getImplementPictures")
                .addParams("ticketId", mOrderAllBean.getTicketId())
                .addParams("photoCategory", photoCategory)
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
                        ToastUtils.dismissLoadingToast();
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            // Only a "result" of "success" is acted on. The "body" field is parsed
                            // by Gson into a PictureList. A null list leaves the grid empty, and
                            // malformed JSON is caught and only printed.
                            if (obj.optString("result").equals("success")) {
                                Gson gson = new Gson();
                                PictureList pictureList = gson.fromJson(obj.optString("body"), PictureList.class);
                                if (pictureList != null && pictureList.getPictureList() != null) {
                                    PictureAdapter pictureAdapter = new PictureAdapter(DoingProcessLookActivity.this, pictureList.getPictureList(), R.layout.picture);
                                    gv.setAdapter(pictureAdapter);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // The view is added before the reply arrives, so the drawer shows the labels and time
        // immediately and the photos appear once the adapter is set.
        mRightProgressContainer.addView(secondView);
    }
}
