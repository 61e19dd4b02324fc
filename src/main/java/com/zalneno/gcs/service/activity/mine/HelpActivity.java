/*
 * Shows a web help page chosen by the "WOOID" extra and offers a customer-service chat from the
 * header icon. initDatas configures the WebView and maps each known key to one page; the terms and
 * about-us cases also change the title and hide the icon. Openkefu asks the server to allot an
 * agent. A busy status shows the server's message in a dialog; otherwise the returned staff name
 * is saved to preferences and passed to ChatActivity.
 */
package com.zalneno.gcs.service.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>帮助页面</P>
 */
public class HelpActivity extends AbsBaseActivity {


    private WebView helpWb;
    /**
     * Filled from each allot response and handed to the chat screen.
     */
    private String staffName;

    @Override
    protected int setLayout() {
        return R.layout.activity_help;
    }

    @Override
    protected void initView() {
        super.initView();
        helpWb = byView(R.id.activity_help_wb);
        setTabTitleText("帮助");
        setTabBackVisible(true);
        // The service icon is shown by default; the terms and about-us cases hide it again in
        // initDatas.
        setTabRightImageIsVisible(true);
        setTabRightImageResource(R.mipmap.erji);
        mTabRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Openkefu();
            }
        });
    }

    @Override
    protected void initDatas() {
        WebSettings webSettings = helpWb.getSettings();
        // A wide viewport combined with overview mode makes pages laid out wider than the device
        // fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        // A cached copy is used whenever one exists, even if stale, and the network is used only
        // when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        Intent intent = getIntent();
        String help = intent.getExtras().getString("WOOID");
        // Each key loads exactly one page; a key with no matching case loads nothing and leaves
        // the WebView blank.
        switch (help){
            case "帮助" :
                helpWb.loadUrl ("http://203.0.113.10/Help/help_c.html");
                break;
            case "注册协议" :
                // The terms case retitles the screen and hides the service icon so that only the
                // document is shown.
                setTabTitleText("神州邦邦服务条款");
                setTabBackVisible(true);
                setTabRightImageIsVisible(false);
                helpWb.loadUrl ("http://203.0.113.10/register/register_c.html ");
                break;
            case "mainhelp" :
                helpWb.loadUrl ("http://203.0.113.10/Help/help_5.html");
                break;
            case "INSTALLHELP" :
                helpWb.loadUrl ("http://203.0.113.10/Help/help_6.html");
                break;
            case "BREAKHELP" :
                helpWb.loadUrl ("http://203.0.113.10/Help/help_8.html");
                break;
            case "EQUIPMENTHELP" :
                helpWb.loadUrl ("http://203.0.113.10/Help/help_9.html");
                break;
            case "PLANHELP" :
                helpWb.loadUrl ("http://203.0.113.10/Help/help_11.html");
                break;
            case "REMOTEHELP" :
                helpWb.loadUrl ("http://203.0.113.10/Help/help_10.html");
                break;
            case "TRAININGHELP" :
                helpWb.loadUrl ("http://203.0.113.10/Help/help_12.html");
                break;
            case "OTHERHELP" :
                helpWb.loadUrl ("http://203.0.113.10/Help/help_13.html");
                break;
            case "关于我们" :
                // The about-us case likewise retitles the screen and hides the service icon.
                setTabTitleText("关于我们");
                setTabRightImageIsVisible(false);
                helpWb.loadUrl ("http://203.0.113.10/AboutUS/aboutus.html");
                break;
                /*
                * 订单帮助
                * */
            case "ORDER_ALL" :
                helpWb.loadUrl ("http://203.0.113.10/Help/help_14.html");
                break;
            case "ORDER_TENDERING" :
                helpWb.loadUrl ("http://203.0.113.10/Help/help_15.html");
                break;
            case "ORDER_DOING" :
                helpWb.loadUrl ("http://203.0.113.10/Help/help_16.html");
                break;
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
    private void Openkefu(){
        // The user id goes out as a query parameter so the server can allot an agent for this
        // user.
        String userId = ShareUtils.getString(this, Global.USER_ID, null);
        String mToken = ShareUtils.getString(this, "access_token", null);

        OkHttpUtils
                .get()
                .url("http://203.0.113.10:8080/server/customerService/allotCustomerService")
                .addParams(Global.USER_ID, userId)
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
                        Log.d("FPKF",response);

                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.optString(Global.RESULT);
                            if (result.equals(Global.SUCCESS)){
                                JSONObject object1 =object.getJSONObject("body");
                                String message =object1.optString(Global.MESSAGE);
                                String busyness =object1.optString("status");
                                // Stored in the field before the branch so the chat path below can
                                // use it.
                                staffName = object1.optString("staffname");
                                // A status of "busyness" means no agent can be allotted; the
                                // dialog shows the server's message with a single button that only
                                // closes it.
                                if (object1.optString("status")!=null&&busyness.equals("busyness")){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(HelpActivity.this);
                                    builder.setTitle(getResources().getString(R.string.warmprompt));
                                    builder.setMessage(message);
                                    builder.setNegativeButton("确认",new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }else if (object1.optString("staffname", null)!=null){
                                    Intent intent = new Intent(HelpActivity.this, ChatActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("userId", staffName);
                                    // The staff name is put under both "userId" and
                                    // Global.USER_ID, so ChatActivity receives the same value
                                    // through either key.
                                    bundle.putString(Global.USER_ID, staffName);
                                    intent.putExtras(bundle);
                                    ShareUtils.setString(HelpActivity.this,"staffname",staffName);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
