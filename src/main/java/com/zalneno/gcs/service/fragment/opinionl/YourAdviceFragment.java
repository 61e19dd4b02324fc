/*
 * Shows the user's list of advice in a pull-to-refresh list view. initView reads the stored token,
 * creates the adapter and registers this fragment as the refresh listener. Both initData and each
 * pull-to-refresh call buildData, which fetches the whole list with the token header. On a
 * successful result, Gson parses the reply into YourAdviceBean and its body list goes to the
 * adapter. The refresh spinner is stopped on both error and response.
 */
package com.zalneno.gcs.service.fragment.opinionl;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.adapter.minel.YourAdviceAdapter;
import com.zalneno.gcs.service.bean.minel.YourAdviceBean;
import com.zalneno.gcs.service.fragment.AbsBaseFragment;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class YourAdviceFragment extends AbsBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout; // 下拉刷新控件
    private ListView yourAdviceLv;
    private YourAdviceAdapter adapter;
    private String mToken;
    public static YourAdviceFragment newInstance() {
        Bundle args = new Bundle();
        YourAdviceFragment fragment = new YourAdviceFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int setLayout() {
        return R.layout.fragment_youradvice;
    }
    @Override
    protected void initView() {
        // The token is cached once per view setup, so every refresh reuses that same value.
        mToken = ShareUtils.getString(context,"access_token",null);
        adapter = new YourAdviceAdapter(context);
        yourAdviceLv = byView(R.id.fragment_yoradvicelv);
        refreshLayout = byView(R.id.fragment_youradviceRresh);
        refreshLayout.setOnRefreshListener(this);
    }
    @Override
    protected void initData() {
        buildData();

    }
    /**
     * Each call issues a fresh GET with no paging, and the full list from the reply is passed to
     * the adapter.
     */
    private void buildData() {
             OkHttpUtils.get()
                .url("http://203.0.113.10:8080/server/advice/adviceList")
                .addHeader("access_token",mToken)
                .addHeader("Content-type","application/json")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(context, "失败哦了", Toast.LENGTH_SHORT).show();
                        Log.d("YourAdviceFragment",e.getMessage());
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("==YJLB",response);
                        // The spinner stops before parsing, so it stops even when the body is not
                        // valid JSON.
                        refreshLayout.setRefreshing(false);

                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.optString(Global.RESULT);
                            // The reply is parsed twice: first with JSONObject only to check the
                            // result field, then with Gson into the bean.
                            if (result.equals(Global.SUCCESS)) {
                                Gson gson = new Gson();
                                YourAdviceBean bean = gson.fromJson(response, YourAdviceBean.class);
                                // A successful result without a body leaves the list as it was.
                                if (bean !=null && bean.getBody()!=null){
                                    // setAdapter runs again on every successful load and
                                    // reattaches the same adapter instance.
                                    yourAdviceLv.setAdapter(adapter);
                                    List<YourAdviceBean.BodyBean> data = bean.getBody();
                                    adapter.setDatas(data);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    @Override
    public void onRefresh() {
        buildData();
    }
}
