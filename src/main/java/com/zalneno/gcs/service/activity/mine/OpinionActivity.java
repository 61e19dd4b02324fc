/*
 * Hosts the opinion and suggestion feedback screen and a link to customer service. initDatas puts
 * two fragments in a ViewPager and binds it to a TabLayout with custom tab views. The title bar's
 * right image calls Openkefu, which asks the server to assign a customer service agent. A busy
 * status shows a warning dialog with the server's message; otherwise a returned staff name is
 * saved to preferences and passed to ChatActivity.
 */
package com.zalneno.gcs.service.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.adapter.minel.OpinionPagerAdapter;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.fragment.opinionl.AdvicingFragment;
import com.zalneno.gcs.service.fragment.opinionl.YourAdviceFragment;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OpinionActivity extends AbsBaseActivity {
    private TabLayout opinionTl;
    private ViewPager viewPager;
    private OpinionPagerAdapter adapter;
    /**
     * Filled from the last allocation response; it is an empty string when the body lacks
     * staffname, because optString defaults to "".
     */
    private String staffName;
    @Override
    protected int setLayout() {
        return R.layout.activity_opinion;
    }

    @Override
    protected void initView() {
        super.initView();
        opinionTl=byView(R.id.activity_opinion_tl);
        viewPager=byView(R.id.adviceViewPager);
        setTabTitleText("意见建议反馈");
        setTabBackVisible(true);
        setTabRightImageIsVisible(true);
        setTabRightImageResource(R.mipmap.erji);
        // mTabRightImage comes from the base class and gets its own listener here, rather than
        // going through this activity's onClick.
        mTabRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Openkefu();
            }
        });
    }

    private void Openkefu() {//打开客服
       // User id and token come from shared preferences, null if never saved, and are sent as a
       // query parameter and an access_token header.
       final String userId= ShareUtils.getString(this,Global.USER_ID,null);
        final   String  mToken= ShareUtils.getString(this, "access_token",null);

        OkHttpUtils
                .get()
                .url("http://203.0.113.10:8080/server/customerService/allotCustomerService")//接口
                .addParams(Global.USER_ID,userId)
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
                        Log.d("FPKF",response);
                        try {
                            JSONObject object = new JSONObject(response);
                            final String result = object.optString(Global.RESULT);
                            if (result.equals(Global.SUCCESS)) {
                                // getJSONObject throws JSONException when body is missing or not
                                // an object, and the catch below only prints the stack trace.
                                JSONObject object1 = object.getJSONObject("body");
                                final String message = object1.optString(Global.MESSAGE);
                                final String busyness = object1.optString("status");
                                staffName = object1.optString("staffname");//接单坐席
                                // Only the exact status value "busyness" counts as busy; the
                                // dialog shows the body's message and has a single dismiss button.
                                if (object1.optString("status") != null && busyness.equals("busyness")) {

                                    //创建警告框
                                    AlertDialog.Builder builder = new AlertDialog.Builder(OpinionActivity.this);
                                    //设置标题
                                    builder.setTitle(OpinionActivity.this.getResources().getString(R.string.warmprompt));
                                    //设置要显示的信息
                                    builder.setMessage(message);
                                    //设置确定按钮
                                    builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    //显示出该对话框
                                    builder.show();
                                } else if (object1.optString("staffname", null) != null) {
                                    Intent it = new Intent(OpinionActivity.this, ChatActivity.class);
                                    Bundle bd = new Bundle();
                                    // The assigned staff name goes in under both "userId" and
                                    // Global.USER_ID, and is also stored under "staffname" in
                                    // preferences before ChatActivity starts.
                                    bd.putString("userId", staffName);
                                    bd.putString(Global.USER_ID, staffName);

                                    it.putExtras(bd);
                                    ShareUtils.setString(OpinionActivity.this, "staffname", staffName);
                                    startActivity(it);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    protected void initDatas() {
        List<Fragment> datas=new ArrayList<>();
        datas.add(AdvicingFragment.newInstance());
        datas.add(YourAdviceFragment.newInstance());
        // Pages follow list order: AdvicingFragment first, YourAdviceFragment second.
        adapter=new OpinionPagerAdapter(getSupportFragmentManager(),datas);
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates the tabs from the pager's adapter, so getTabAt is only called
        // after it; called earlier it would return null.
        opinionTl.setupWithViewPager(viewPager);
        View advincing=getLayoutInflater().inflate(R.layout.tab_advicing,null);
        View youradvincing=getLayoutInflater().inflate(R.layout.tab_youradvice,null);
        // Indexes 0 and 1 match the order the fragments were added, and each tab gets its own
        // inflated layout.
        opinionTl.getTabAt(0).setCustomView(advincing);
        opinionTl.getTabAt(1).setCustomView(youradvincing);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
