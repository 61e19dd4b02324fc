/*
 * Shows the engineers the signed-in user has collected, in a pull-to-refresh list. initDatas and
 * every pull-down both call buildCollect, which sends a GET carrying the stored access token. Its
 * callbacks stop the refresh spinner and close the loading toast opened in initView. On a success
 * result, the whole response is parsed with Gson into CollectgcsBean and its body list goes into a
 * newly built adapter.
 */
package com.zalneno.gcs.service.activity.mine;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.adapter.minel.CollectgcsAdapter;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.minel.CollectgcsBean;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>收藏的工程师</P>
 */
public class CollectgcsActivity extends AbsBaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private ListView collectLv;
    private CollectgcsAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    @Override
    protected int setLayout() {
        return R.layout.activity_collectgcs;
    }

    @Override
    protected void initView() {
        super.initView();

        collectLv = byView(R.id.collectgcs_lv);
        refreshLayout = byView(R.id.activity_gcs_swiperefresh);

        setTabTitleText("收藏工程师");
        setTabBackVisible(true);
        // The activity is its own refresh listener, so a pull-down reruns the same request through
        // onRefresh.
        refreshLayout.setOnRefreshListener(this);
        // Both callbacks of buildCollect close this toast, on the first load and on every later
        // refresh.
        ToastUtils.showLoadingToast(this);
    }

    @Override
    protected void initDatas() {
        buildCollect();
    }

    private void buildCollect(){
        // The token is read from shared preferences on each call, so every refresh uses the value
        // stored at that moment.
        String mToken = ShareUtils.getString(this, "access_token", null);
        OkHttpUtils
                .get()
                .url("http://203.0.113.10:8080/server/engineerCollect/getEngineer")
                .addHeader("Content-type", "application/json")
                .addHeader("access_token", mToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The spinner has to be stopped on failure as well, or the refresh
                        // indicator keeps turning after a network error.
                        refreshLayout.setRefreshing(false);
                        ToastUtils.dismissLoadingToast();
                        DigitalApp.netWorkErrorTips(e.getMessage());

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        refreshLayout.setRefreshing(false);

                        Log.d("SCGCS",response);
                        ToastUtils.dismissLoadingToast();
                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.optString(Global.RESULT);
                            // optString gives an empty string when the key is absent, so equals
                            // never sees null here. Any result other than success leaves the
                            // current list unchanged.
                            if (result.equals(Global.SUCCESS)){
                                Gson gson = new Gson();
                                CollectgcsBean datas = gson.fromJson(response,CollectgcsBean.class);
                                if (datas != null && datas.getBody() != null){
                                    // A new adapter is created for each successful load, so a
                                    // refresh replaces the rows rather than appending to them.
                                    adapter = new CollectgcsAdapter(CollectgcsActivity.this);
                                    collectLv.setAdapter(adapter);
                                    List<CollectgcsBean.BodyBean> data = datas.getBody();
                                    adapter.setDatas(data);
                                }

                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged; the spinner and toast were already
                            // cleared above, so the screen simply keeps its old content.
                            e.printStackTrace();
                        }

                    }
                });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onRefresh() {
        buildCollect();
    }
}
