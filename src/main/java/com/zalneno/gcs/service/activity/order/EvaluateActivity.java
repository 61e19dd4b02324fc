/*
 * Shows a paged list of evaluations for one user, filtered by a rating type taken from the
 * launching intent. initDatas maps the "eva" extra onto a title and an evaluateType (good 2, mid
 * 1, bad 0) and requests page 0. getNetData sends a GET with mListPage, evaStyle and mUserId, then
 * parses the "body" array with Gson into mEngineerEvaluatelists. Page 0 replaces the list and
 * binds a fresh adapter, while later pages append and notify. Pull-to-refresh resets the page to
 * 0, and load-more increments it; both wait 2 seconds before requesting.
 */
package com.zalneno.gcs.service.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.adapter.orderwh.EvaluateAdapter;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.orders.EngineerEvaluate;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  用户端 我的订单 评价
 */
public class EvaluateActivity extends AbsBaseActivity {

    private ListView mListView;
    private PullToRefreshLayout mPtr;
    private EvaluateAdapter mEvaluateAdapter;
    /**
     * Backing list shared with the adapter; it is cleared only when a page-0 response arrives.
     */
    private ArrayList<EngineerEvaluate> mEngineerEvaluatelists ;
    private String mToken;
    private String mUserId;
    /**
     * Zero-based page index sent as pageIndex. Zero means the response replaces the list; any
     * higher value appends.
     */
    private int mListPage=0;
    /**
     * evaluateType sent to the server, 2 by default. It is kept here so refresh and load-more
     * repeat the same filter.
     */
    private int evaStyle=2;

    @Override
    protected int setLayout() {
        return R.layout.activity_evaluate;
    }

    @Override
    protected void initView() {
        super.initView();
        mPtr = byView(R.id.activity_evaluate_ptr);

    }

    @Override
    protected void initDatas() {

        // Returns null when no token is stored; the value is sent as the access_token header.
        mToken = ShareUtils.getString(this,"access_token",null); //token,验证需要

        // The ListView is the pullable child of the layout, so mPtr must already be set by
        // initView.
        mListView = (ListView) mPtr.getPullableView();

        mEngineerEvaluatelists = new ArrayList<>();
        // The adapter starts over the empty list and is not attached to the ListView until the
        // first page-0 response.
        mEvaluateAdapter = new EvaluateAdapter(EvaluateActivity.this,mEngineerEvaluatelists,R.layout.item_evaluate);

        setTabBackVisible(true);  //返回键可见
        setTabTitleText(R.string.good); //title
        setTabRightImageIsVisible(false);   //筛选不可见

        Intent it = getIntent();
        if (it != null){
            Bundle bundle = it.getExtras();
            if (bundle != null){
                mUserId=bundle.getString("userId");
                String eva = bundle.getString("eva");
                // The extra must equal the exact localized text of R.string.good, mid or bad. With
                // a null or unmatched value, no request is made and the title stays "good".
                if(eva != null && eva.equals(getResources().getString(R.string.good))){
                    setTabTitleText(R.string.good);
                    evaStyle=2;
                    getNetData(evaStyle);
                }if(eva != null && eva.equals(getResources().getString(R.string.mid))){
                    setTabTitleText(R.string.mid);
                    evaStyle=1;
                    getNetData(evaStyle);
                }if(eva != null && eva.equals(getResources().getString(R.string.bad))){
                    setTabTitleText(R.string.bad);
                    evaStyle=0;
                    getNetData(evaStyle);
                }
            }
        }

        mListView = (ListView) mPtr.getPullableView();
        // Each callback waits 2000 ms, then requests data and closes the indicator at once. The
        // list itself changes later, when the response arrives.
        mPtr.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                //下拉刷新
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // 千万别忘了告诉控件刷新完毕了哦！
                        mListPage=0;
                        // Resetting to page 0 makes the response clear and rebuild the list.
                        getNetData(evaStyle);
                        mPtr.refreshFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 2000);

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                //上拉加载
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // 千万别忘了告诉控件刷新完毕了哦！
                        mListPage++;
                        // The page is incremented before the request. After the first page 0, the
                        // first load-more asks for pageIndex 1 and appends.
                        getNetData(evaStyle);
                        mPtr.loadmoreFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }
        });
    }

    //获取网络数据
    private void getNetData(int evaluateType){
        // When the network is off, only a dialog toast is shown and no request is made.
        if (NetUtils.isOpenNetwork(EvaluateActivity.this)) {
            ToastUtils.showLoadingToast(EvaluateActivity.this);
            String url = "http://203.0.113.10:8080/server/ticket/evaluateTicketList"; //网址
            GetBuilder builder = OkHttpUtils.get().url(url);
            // pageIndex and evaluateType go out as strings, for example "0" and "2" for the first
            // page of good evaluations.
            builder.addParams("pageIndex",""+ mListPage)
                    .addParams("pageSize",Global.PAGESIZE)
                    .addParams("evaluateType",""+evaluateType)
                    .addParams("userId",mUserId)
                    .addHeader("Content-type","application/json")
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
                                // Only a "success" result is parsed; any other result shows the
                                // generic failure tip.
                                if(object.optString("result").equals("success")) {
                                    //成功
                                    JSONArray array = object.optJSONArray("body");
                                    if(mListPage==0) { //刷新不分页加载

                                        mEngineerEvaluatelists.clear(); //清空原list
                                        for(int i=0;i<array.length();i++){
                                            JSONObject obj = array.optJSONObject(i);
                                            Gson gson = new Gson();
                                            // Each element is turned back into JSON text and
                                            // mapped onto EngineerEvaluate by Gson field names.
                                            EngineerEvaluate engineerEvaluate = gson.fromJson(obj.toString(),EngineerEvaluate.class);
                                            mEngineerEvaluatelists.add(engineerEvaluate); //重新加载下拉刷新list对象
                                        }

                                        // A new adapter is created and set on every page-0 load,
                                        // so the ListView is bound even if the earlier adapter was
                                        // never attached.
                                        mEvaluateAdapter=new EvaluateAdapter(EvaluateActivity.this,mEngineerEvaluatelists,R.layout.item_evaluate);
                                        mListView.setAdapter(mEvaluateAdapter);
                                    }else {//加载
                                        for(int i=0;i<array.length();i++){
                                            JSONObject obj = array.optJSONObject(i);
                                            Gson gson = new Gson();
                                            EngineerEvaluate engineerEvaluate = gson.fromJson(obj.toString(),EngineerEvaluate.class);
                                            mEngineerEvaluatelists.add(engineerEvaluate); //加载数据
                                        }
                                        // Appended items show up only after this notify on the
                                        // adapter already holding the list.
                                        mEvaluateAdapter.notifyDataSetChanged(); //刷新列表
                                    }


                                    // This check runs after either branch, so the toast appears
                                    // only when the whole list is empty, not merely the last page.
                                    if(mEngineerEvaluatelists.size()<=0)//没有数据
                                        ToastUtils.showDialogToast(EvaluateActivity.this,R.string.no_data);
                                }else {
                                    //失败
                                    DigitalApp.netWorkFailTips();
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is only printed, and the list keeps its previous
                                // contents.
                                e.printStackTrace();
                            }
                        }
                    });
        }else {
            ToastUtils.showDialogToast(EvaluateActivity.this, R.string.net_error);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
