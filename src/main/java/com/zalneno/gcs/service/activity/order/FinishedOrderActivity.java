/*
 * Shows the details of one finished order, identified by the "ticketId" extra, and lets the user
 * view or submit an engineer rating. initDatas calls getNetData, which loads the order into
 * mOrdersAllBean and fills the text views. Until that bean is set, onClick ignores every click.
 * Clicks open the engineer info, service protocol or progress screens with a Bundle, or fill the
 * right drawer with either the order summary or the engineer rating. When no rating exists yet, a
 * bottom popup collects stars and a comment and posts them as JSON.
 */
package com.zalneno.gcs.service.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.orders.Engineer;
import com.zalneno.gcs.service.bean.orders.EngineerScore;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.bean.orders.Plan;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.zalneno.gcs.service.view.RatingBarView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

//已完成的订单--用户端
public class FinishedOrderActivity extends AbsBaseActivity {

    private LinearLayout mEngineerDetail;//工程师信息，点击进入详情
    private TextView mOrderSummaryTxt, mLookProcessTxt,mProgrammerEvaTxt,
                    mFinishedTimeTxt,mTicketNoTxt,mStatusTxt, mServiceNameTxt,mPublishTimeTxt,mDoTimeTxt,mDoAddressTxt,mServiceEngineerTxt;//订单概要，查看进度，程序员评价及订单详情各项
    private Button mLookServiceProtocolTxt;//查看服务协议
    private DrawerLayout mDrawerLayout;
    /**
     * Container inside the right drawer; its children are swapped between the summary and rating
     * panels.
     */
    private FrameLayout mRightDrawerFl;//存放右展开的对象，父类
    /**
     * mTicketId comes from the intent and is used both for the detail query and for the score
     * submission.
     */
    private String mTicketId,mToken;
    /**
     * Stays null until a detail response succeeds; onClick relies on this to block actions before
     * loading.
     */
    private OrdersAllBean mOrdersAllBean;


    @Override
    protected int setLayout() {
        return R.layout.activity_finished_order;
    }

    @Override
    protected void initView() {
        super.initView();
        mOrderSummaryTxt = byView(R.id.activity_finished_order_tv_summary);//概要
        mRightDrawerFl = byView(R.id.activity_finished_order_right_fl);//存放右展开的对象，父类
        mDrawerLayout = byView(R.id.activity_finished_order_drawer);
        // Locking it closed stops the user from swiping the drawer open; openDrawer calls below
        // still open it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        //不右划打开

        mLookProcessTxt = byView(R.id.activity_finished_order_look_process);//查看进度
        mProgrammerEvaTxt = byView(R.id.activity_finished_order_programmer_eva);//程序员评价
        mFinishedTimeTxt = byView(R.id.activity_finished_order_tv_finish_time);//完成日期
        mLookServiceProtocolTxt = byView(R.id.activity_finished_order_look_service_protocol);//查看服务协议
        mEngineerDetail = byView(R.id.activity_finished_order_ll_detail);//工程师信息，点击进入详情
        mEngineerDetail.setOnClickListener(this);
        mTicketNoTxt=byView(R.id.activity_finished_order_tv_no); //订单编号
        mStatusTxt=byView(R.id.activity_finished_order_tv_status);//状态
        mServiceNameTxt=byView(R.id.activity_finished_order_service_name); //服务名称
        mPublishTimeTxt=byView(R.id.activity_finished_order_tv_publish_time); //发布日期
        mDoTimeTxt=byView(R.id.activity_finished_order_tv_do_time); //实施时间
        mDoAddressTxt=byView(R.id.activity_finished_order_tv_do_address); //实施地点
        mServiceEngineerTxt=(TextView) findViewById(R.id.activity_finished_order_tv_programmer); //工程师信息

        // Listeners are attached only after every view above has been assigned.
        initListeners();
    }
    private void initListeners() {
        mOrderSummaryTxt.setOnClickListener(this);//概要
        mLookProcessTxt.setOnClickListener(this);//查看进度
        mProgrammerEvaTxt.setOnClickListener(this);//程序员评价
        mLookServiceProtocolTxt.setOnClickListener(this);//查看服务协议
    }

    @Override
    protected void initDatas() {
        setTabBackVisible(true); //返回键可见
        setTabRightImageIsVisible(false);//筛选不出现
        setTabTitleText(R.string.finished_order);//题目
        mToken = ShareUtils.getString(FinishedOrderActivity.this,"access_token",null);//验证用token
        //获取数据
        Intent it=getIntent();
        if(it != null){
            Bundle bundle=it.getExtras();
            if(bundle != null){
                // The request is made whenever extras exist, so mTicketId is null if the key is
                // missing.
                mTicketId = bundle.getString("ticketId");
                getNetData(); //取数据
            }
        }
    }

    private void getNetData() {
        if (NetUtils.isOpenNetwork(FinishedOrderActivity.this)) {
            ToastUtils.showLoadingToast(FinishedOrderActivity.this);
            String url = "http://203.0.113.10:8080/orders/detail"; //网址
            OkHttpUtils.get().url(url)
                    .addParams("ticketId",mTicketId)
                    .addHeader("access_token",mToken)
                    .addHeader("Content-type","application/json")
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
                                JSONObject object = new JSONObject(response);
                                if(object.optString("result").equals("success")){
                                    //成功
                                    Gson gson = new Gson();
                                    // optString returns the body's JSON text, which Gson then maps
                                    // onto OrdersAllBean.
                                    mOrdersAllBean = gson.fromJson(object.optString("body").toString(),OrdersAllBean.class);
                                    mTicketNoTxt.setText("订单号："+mOrdersAllBean.getTicketNo()); //订单编号
                                    mStatusTxt.setText(mOrdersAllBean.getStatus()); //状态
                                    mServiceNameTxt.setText(mOrdersAllBean.getServiceName());//服务名称
                                    mPublishTimeTxt.setText(mOrdersAllBean.getCreatDate()); //发布日期
                                    mFinishedTimeTxt.setText(mOrdersAllBean.getFinishDate()); //完成日期
                                    mDoTimeTxt.setText(mOrdersAllBean.getImplementTime());  //实施时间
                                    mDoAddressTxt.setText(mOrdersAllBean.getDescribe());//实施地点

                                    //工程师信息
                                    Engineer engineer = mOrdersAllBean.getChosenEngineer();
                                    // The engineer line is filled only when an engineer was
                                    // chosen. It shows the appellation and job number, separated
                                    // by two tabs.
                                    if(engineer != null)
                                        mServiceEngineerTxt.setText(engineer.getAppellation()+"\t\t工号："+engineer.getJobNumber());

                                }else{
                                    DigitalApp.netWorkFailTips();
                                }
                            } catch (JSONException e) {
                                // A parse failure is only printed, so mOrdersAllBean stays null
                                // and clicks keep being ignored.
                                e.printStackTrace();
                            }
                        }
                    });
        }else{
            ToastUtils.showDialogToast(FinishedOrderActivity.this,R.string.net_error);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every action below reads the loaded order, so clicks before a successful load do
        // nothing.
        if (mOrdersAllBean == null) {
            return;
        }
        switch (v.getId()){
            case R.id.activity_finished_order_ll_detail://工程师详情
                // Without a chosen engineer there is no userId to pass, so the click is dropped.
                if (mOrdersAllBean.getChosenEngineer() == null) {
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putString("userId",mOrdersAllBean.getChosenEngineer().getUserId());
                goTo(FinishedOrderActivity.this,EngineerInfoActivity.class,bundle);
                break;
            case R.id.activity_finished_order_look_service_protocol://查看服务协议
                Bundle bd1 = new Bundle();
                bd1.putString("ticketId",mOrdersAllBean.getTicketId());
                goTo(FinishedOrderActivity.this,ServiceProtocolActivity.class,bd1);
                break;
            case R.id.activity_finished_order_tv_summary://概要
                openSummaryDrawer();
                break;
            case R.id.activity_finished_order_look_process://查看进度
                Bundle bd = new Bundle();
                // The whole order bean is passed to the progress screen; putSerializable requires
                // OrdersAllBean to be Serializable.
                bd.putSerializable("orderAll",mOrdersAllBean);
                goTo(FinishedOrderActivity.this,DoingProcessLookActivity.class,bd);
                break;
            case R.id.activity_finished_order_programmer_eva://程序员评价
                openEvaluateDrawer();
                break;
        }
    }

    //订单概要
    private void openSummaryDrawer(){
        // Clearing first keeps only one panel in the drawer at a time.
        mRightDrawerFl.removeAllViews();
        mDrawerLayout.openDrawer(Gravity.RIGHT);
        View rigthViewOne = View.inflate(FinishedOrderActivity.this,R.layout.servicerightdrawer,null);
        TextView servicePrice= (TextView)rigthViewOne.findViewById(R.id.servicePrice);//服务报价
        TextView serviceTime= (TextView)rigthViewOne.findViewById(R.id.serviceTime);//检测时间
        TextView equipmentTV= (TextView)rigthViewOne.findViewById(R.id.equipmentTV);//检测设备
        TextView serviceRequire= (TextView)rigthViewOne.findViewById(R.id.serviceRequire);//检测要求

        // A non-null revenue is shown; otherwise the total price is shown instead.
        if(mOrdersAllBean.getRevenue()!=null){
            servicePrice.setText(mOrdersAllBean.getRevenue());//工程师收入
        }else{
            servicePrice.setText(mOrdersAllBean.getTotalprice());//报价
        }
        try {
            Gson gPlan = new Gson();
            // The plan is stored as a JSON string. When parsing yields null, the three fields keep
            // their layout text. When parsing throws, all three are blanked.
            Plan plan = gPlan.fromJson(mOrdersAllBean.getPlan(),Plan.class); //对象转换
            if(plan != null){
                equipmentTV.setText(plan.getDevices()); //设备号
                serviceRequire.setText(plan.getRequirement());//服务要求
                serviceTime.setText(plan.getServiceTime()); //服务时间
            }
        } catch (Exception e) {
            equipmentTV.setText("");
            serviceRequire.setText("");
            serviceTime.setText("");
        }

        // The panel is added after its fields are filled; the drawer was already opened above.
        mRightDrawerFl.addView(rigthViewOne);
    }

    //程序员评价
    private void openEvaluateDrawer(){
        mRightDrawerFl.removeAllViews();
        mDrawerLayout.openDrawer(Gravity.RIGHT);
        View rigthViewTwo = View.inflate(FinishedOrderActivity.this,R.layout.servicerightassess,null);
        //判断星级
        RatingBarView serviceStars2= (RatingBarView)rigthViewTwo.findViewById(R.id.serviceStars2);//服务态度
        RatingBarView technologyLevel2= (RatingBarView)rigthViewTwo.findViewById(R.id.technologyLevel2);//技术水平
        TextView evaluateTV= (TextView)rigthViewTwo.findViewById(R.id.evaluateTV);//评价

        // A null score means no rating has been given yet, which triggers the submission popup.
        EngineerScore engineerScore = mOrdersAllBean.getEngineerScore();
        if(engineerScore != null) {
            //显示
            serviceStars2.setStarCount(5);
            // Satisfaction is a string parsed as a star count out of 5; a non-numeric value throws
            // NumberFormatException here.
            serviceStars2.setStar(Integer.parseInt(engineerScore.getSatisfaction()), false);//服务态度
            // Making both bars unclickable displays the stored rating read-only.
            serviceStars2.setClickable(false);
            technologyLevel2.setStarCount(5);
            technologyLevel2.setStar(Integer.parseInt(engineerScore.getSpeciality()), false);//技术水平
            technologyLevel2.setClickable(false);
            evaluateTV.setText(engineerScore.getComment());//程序员评价
        }else{
            //显示popwindow
            showPopUpWindow();
        }
        // The rating panel is added even when the popup is shown, leaving its fields unset in that
        // case.
        mRightDrawerFl.addView(rigthViewTwo);
    }

    private void showPopUpWindow() {
        // The views below are looked up in popview after it is set up with the score layout.
        setPopWindow(R.layout.popup_bottom_engineer_score);
        final RatingBarView ratingBarView1 = (RatingBarView) popview.findViewById(R.id.popup_bottom_engineer_score_star1);//服务态度
        final RatingBarView ratingBarView2 = (RatingBarView) popview.findViewById(R.id.popup_bottom_engineer_score_star2);//技术水平
        final EditText etContent = (EditText)popview.findViewById(R.id.popup_bottom_engineer_score_et);
        Button btnCommit = (Button)popview.findViewById(R.id.popup_bottom_engineer_score_btn);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //工程师评分
                Map<String, String> map = new HashMap<>();
                // Every value is a string. speciality comes from the second bar and satisfaction
                // from the first, each converted with "" + getStarCount().
                map.put("ticketId",mTicketId);
                map.put("speciality",""+ratingBarView2.getStarCount());
                map.put("satisfaction",""+ratingBarView1.getStarCount());
                map.put("comment",etContent.getText().toString());
                // The map becomes a flat JSON object, sent as the POST body with media type
                // application/json.
                JSONObject object = new JSONObject(map);
                if (NetUtils.isOpenNetwork(FinishedOrderActivity.this)) {
                    ToastUtils.showLoadingToast(FinishedOrderActivity.this);
                    String url = "http://203.0.113.10:8080/engineerScore/saveEngineerScore"; //网址
                    OkHttpUtils.postString().url(url)
                            .content(object.toString())//提交内容
                            .mediaType(MediaType.parse("application/json"))//json
                            .addHeader("access_token",mToken)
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
                                        JSONObject object = new JSONObject(response);
                                        String result = object.optString("result");
                                        object.optString("message");
                                        // On success only a confirmation toast is shown; the
                                        // drawer and mOrdersAllBean are not reloaded.
                                        if(result.equals("success")){
                                            //成功
                                            ToastUtils.showDialogToast(FinishedOrderActivity.this, R.string.evaluate_success);
                                        }else{
                                            //失败
                                            DigitalApp.netWorkFailTips();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }else {
                    ToastUtils.showDialogToast(FinishedOrderActivity.this, R.string.net_error);
                }
            }
        });
    }

}
