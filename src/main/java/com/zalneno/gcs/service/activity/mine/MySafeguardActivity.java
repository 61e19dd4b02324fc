/*
 * Loads the user's rights-protection list from the server and shows it in a ListView. initView
 * creates the adapter without data. initDatas sends a GET with the stored user id as a parameter
 * and the stored access token as a header. On a success result it parses the whole response with
 * Gson and hands the body list to that adapter before attaching it. Network errors go to
 * DigitalApp.netWorkErrorTips.
 */
package com.zalneno.gcs.service.activity.mine;

import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.adapter.minel.MysafeguardAdapter;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.minel.MysafeguardBean;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MySafeguardActivity extends AbsBaseActivity{

    private ListView mysafeLv;
    private MysafeguardAdapter mysafeguardAdapter;


    @Override
    protected int setLayout() {
        return R.layout.activity_mysafeguard;
    }

    @Override
    protected void initView() {
        super.initView();
        mysafeLv = byView(R.id.activity_mysafeguard_lv);
        // Created empty here and attached to the list only once data arrives, so the list stays
        // blank until a successful response.
        mysafeguardAdapter=new MysafeguardAdapter(this);
        setTabBackVisible(true);
        setTabTitleText("您的维权");

    }

    @Override
    protected void initDatas() {//获取所有的详情列表
       // Both values come from shared preferences with a null default, so they are null when
       // nothing has been saved under those keys.
       final String userId= ShareUtils.getString(this,Global.USER_ID,null);
      final   String  mToken= ShareUtils.getString(this, "access_token",null);
        OkHttpUtils
                .get()
                .url("http://203.0.113.10:8080/server/rightsList")//接口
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
                        Log.d("==WDWQ",response);
                        try {
                            // The response is parsed twice: this JSONObject only reads the result
                            // field, and Gson below maps the same string to MysafeguardBean.
                            JSONObject object = new JSONObject(response);
                            final String result = object.optString(Global.RESULT);
                            // Any other result leaves the list untouched, with no message shown.
                            if (result.equals(Global.SUCCESS)){
                                Gson gson = new Gson();
                                final MysafeguardBean mysafeguardBean = gson.fromJson(response, MysafeguardBean.class);
                                final List<MysafeguardBean.BodyBean> datas = mysafeguardBean.getBody();
                               mysafeguardAdapter.setDatas(datas);
                               mysafeLv.setAdapter(mysafeguardAdapter);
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
    }




}
