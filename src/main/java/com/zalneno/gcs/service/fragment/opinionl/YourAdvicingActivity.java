/*
 * Shows one piece of advice with its follow-up messages and lets the user add another. The advice
 * id comes from the intent, and OkLoadData fetches the advice details with it. The load fills the
 * header's time, title and description from the body and hands the infoList messages to the
 * adapter. initDatas adds a header and a footer to the list, and the footer's button opens
 * GoonAdviceActivity with the title and id. Data is reloaded on pull-to-refresh and in onResume,
 * so the list refreshes when the user comes back from adding a reply.
 */
package com.zalneno.gcs.service.fragment.opinionl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.adapter.minel.YourAdvicingAdapter;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.minel.YourAdvicingBean;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class YourAdvicingActivity extends AbsBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private ListView yourAdviceLv;
    private YourAdvicingAdapter adapter;
    private TextView timeTv,titleTv,contentTv,goonTv;
    /**
     * titleStr is set by each successful load and forwarded to GoonAdviceActivity, and stays null
     * until the first load succeeds.
     */
    private String titleStr,adviceId;
    @Override
    protected int setLayout() {
        return R.layout.activity_youradvicing;
    }

    @Override
    protected void initView() {
        super.initView();
        setTabTitleText("您的意见和建议");
        setTabBackVisible(true);
        yourAdviceLv = byView(R.id.activity_youradivicing_lv);
        adapter = new YourAdvicingAdapter(this);
        refreshLayout = byView(R.id.activity_youradvicing_refresh);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initDatas() {
        Intent intent = getIntent();
        // The id must be set before OkLoadData runs, because it is sent as the adviceId query
        // parameter.
        adviceId = intent.getExtras().getString("adviceId");
        // execute with a callback queues the request, so the header and footer below are built
        // before the callback sets their text.
        OkLoadData();
        // 头部布局
        View headView = getLayoutInflater().inflate(R.layout.item_listview_head, null);
        timeTv = (TextView) headView.findViewById(R.id.activity_youradvicing_timeTv);
        titleTv = (TextView) headView.findViewById(R.id.activity_youradvicing_titleTv);
        contentTv = (TextView) headView.findViewById(R.id.activity_youradvicing_contentTv);
        // The header and footer are added before the load callback calls setAdapter, because older
        // ListView versions throw when they are added after an adapter is set.
        yourAdviceLv.addHeaderView(headView);
        // 尾部布局
        View endView = getLayoutInflater().inflate(R.layout.item_listview_end, null);
        goonTv = (TextView) endView.findViewById(R.id.activity_youradvicing_goon_tv);
        goonTv.setOnClickListener(this);
        yourAdviceLv.addFooterView(endView);

    }
    private void OkLoadData() {
        // Unlike YourAdviceFragment, this reads the token again on every load.
        String mToken = ShareUtils.getString(this,"access_token",null);
        OkHttpUtils.get()
                .url("http://203.0.113.10:8080/server/advice/adviceInfo")
                .addParams("adviceId", adviceId)
                .addHeader("access_token",mToken)
                .addHeader("Content-type","application/json")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DigitalApp.netWorkErrorTips(e.getMessage());
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("==YJLB",response);
                        try {
                            refreshLayout.setRefreshing(false);
                            JSONObject object = new JSONObject(response);
                            String result = object.optString(Global.RESULT);
                            if (result.equals(Global.SUCCESS)) {
                                Gson gson = new Gson();
                                YourAdvicingBean bean = gson.fromJson(response, YourAdvicingBean.class);
                                // The body holds both the header fields and infoList, whose
                                // entries are the follow-up messages shown as list rows.
                                List<YourAdvicingBean.BodyBean.InfoListBean> datas = bean.getBody().getInfoList();
                                titleStr = bean.getBody().getAdviceTitle();
                                titleTv.setText(titleStr);
                                contentTv.setText(bean.getBody().getDescribeInfo());
                                timeTv.setText(bean.getBody().getCreateDate());
                                adapter.setDatas(datas);
                                // setAdapter runs on every successful load, after the header and
                                // footer already exist.
                                yourAdviceLv.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from GoonAdviceActivity, so a newly added
        // reply is picked up.
        OkLoadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.activity_youradvicing_goon_tv:
                Bundle bundle = new Bundle();
                // Passes the title from the latest successful load, which is null if no load has
                // finished yet.
                bundle.putString("adviceTitle",titleStr);
                bundle.putString("adviceId",adviceId);
                goTo(this,GoonAdviceActivity.class,bundle);
                break;
        }
    }

    @Override
    public void onRefresh() {
        OkLoadData();
    }
}
