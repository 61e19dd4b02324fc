/*
 * Shows a paged list of orders fetched with tabName "0" inside a pull-to-refresh layout whose
 * pullable view is the ListView. initView looks up the pull layout and a message layout. initData
 * prepares the list and triggers the first request. onResume and the pull gestures all call
 * getNetData with a page index. When a response arrives, the shared field mListPage decides
 * whether the returned page replaces the list and its adapter or is appended to it. The message
 * layout is made visible at setup and is hidden by the first response or error.
 */
package com.zalneno.gcs.service.fragment.orderwh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.adapter.orderwh.OrdersAllAdapter;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.bean.orders.OrdersAllBeanList;
import com.zalneno.gcs.service.fragment.AbsBaseFragment;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdersAllFragment extends AbsBaseFragment {

    private PullToRefreshLayout mPtrLayout;
    private LinearLayout mLLToast;
    private ListView mLview;

    /**
     * Backing list for the adapter. Every non-empty page-0 response replaces it with the server's
     * list, and later pages extend it in place.
     */
    private List<OrdersAllBean> mOrdersAllBean;
    private OrdersAllAdapter mAllOrdersAdapter;
    private final int REQUESTCODE = 100;
    /**
     * Zero-based page counter shared by refresh, load-more and the response handler. It is read
     * when the response arrives, not when the request is made.
     */
    private int mListPage = 0;

    public static OrdersAllFragment newInstance() {

        Bundle args = new Bundle();

        OrdersAllFragment fragment = new OrdersAllFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_order_all;
    }

    @Override
    protected void initView() {
        mPtrLayout = byView(R.id.fragment_order_all_ptr);
        mLLToast = byView(R.id.fragment_all_toast);
    }

    @Override
    protected void initData() {
        mLLToast.setVisibility(View.VISIBLE);
        mOrdersAllBean = new ArrayList<>();
        mLview = (ListView) mPtrLayout.getPullableView();
        // The pull listener is installed only when the network is available at this point. If it
        // is off here, pull gestures on this instance never start a request, though onResume still
        // fetches page 0.
        if(NetUtils.isOpenNetwork(getActivity())) {
            getNetData(mListPage);
            pullList();
        } else {
            ToastUtils.showDialogToast(getActivity(), R.string.net_error);
        }
    }

    /**
     * Resets paging and reloads the first page on every resume. A non-empty result rebuilds the
     * adapter, dropping any pages added by load-more.
     */
    @Override
    public void onResume() {
        super.onResume();
        mListPage = 0;
        getNetData(0);
    }

    /**
     * Refresh and load-more each start a request, then close their pull indicator after a fixed
     * 2000 ms. A Handler on the calling thread's Looper does the closing, whether or not the
     * response has arrived by then.
     */
    private void pullList() {
        mPtrLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mListPage = 0;
                getNetData(mListPage);
                new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        mPtrLayout.refreshFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Advances the page before requesting: after two load-mores mListPage is 2 and
                // pageIndex "2" is sent. An empty result leaves the list unchanged, and the
                // counter stays at 2.
                mListPage += 1;
                getNetData(mListPage);
                new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        mPtrLayout.loadmoreFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }
        });
    }

    /**
     * Issues an asynchronous GET for one page and merges the result into the list in the callback.
     * With no network it only shows a toast, leaving mListPage as the caller set it.
     */
    private void getNetData(final int pageIndex) {
        if(NetUtils.isOpenNetwork(getActivity())) {
            // The stored token is sent as the access_token header; a missing preference yields
            // null.
            String token = ShareUtils.getString(getActivity(), "access_token", null);
            // pageIndex is sent as a decimal string and the page size comes from Global.PAGESIZE.
            // tabName "0" selects this list, while the sibling fragments send "1", "2" and "3".
            OkHttpUtils.get().url("http://203.0.113.10:8080/orders/list")
                    .addParams("pageIndex", pageIndex + "")
                    .addParams("pageSize", Global.PAGESIZE)
                    .addParams("tabName", "0")
                    .addHeader("access_token", token)
                    .addHeader("Content-type", "application/json")
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    // On failure, hides the message layout and passes the exception message to the
                    // app-wide error tip. The list keeps its current contents.
                    mLLToast.setVisibility(View.GONE);
                    DigitalApp.netWorkErrorTips(e.getMessage());
                }

                @Override
                public void onResponse(String result, int i) {
                    try {
                        mLLToast.setVisibility(View.GONE);
                        JSONObject jsonObj = new JSONObject(result);
                        // optString returns an empty string when "result" is absent, so a missing
                        // field counts as failure and shows the generic fail tip.
                        if (jsonObj.optString("result").equals("success")) {
                            Gson gson = new Gson();
                            OrdersAllBeanList ordersAllBeanList = gson.fromJson(result, OrdersAllBeanList.class);
                            // A null or empty body is ignored entirely, so neither the list nor
                            // the adapter changes.
                            if(ordersAllBeanList != null && ordersAllBeanList.getBody() != null
                                    && ordersAllBeanList.getBody().size() > 0) {
                                // Page 0 swaps in a fresh adapter over the server's list instead
                                // of clearing the old one. Later pages append to that same list
                                // and notify the adapter.
                                if(mListPage == 0) {
                                    mOrdersAllBean = ordersAllBeanList.getBody();
                                    mAllOrdersAdapter = new OrdersAllAdapter(getActivity(), mOrdersAllBean,
                                            R.layout.item_fragment_order_all);
                                    mLview.setAdapter(mAllOrdersAdapter);
                                } else {
                                    if(ordersAllBeanList.getBody() != null && ordersAllBeanList.getBody().size() > 0) {
                                        mOrdersAllBean.addAll(ordersAllBeanList.getBody());
                                        mAllOrdersAdapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtils.showDialogToast(getActivity(), R.string.no_more_data);
                                    }
                                }
                            }
                        } else {
                            DigitalApp.netWorkFailTips();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged. By this point the message layout is
                        // already hidden, and the list keeps its contents.
                        e.printStackTrace();
                    }

                }
            });
        } else {
            ToastUtils.showDialogToast(getActivity(), R.string.net_error);
        }
    }
}
