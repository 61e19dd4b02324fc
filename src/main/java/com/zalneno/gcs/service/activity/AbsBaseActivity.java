/*
 * Base screen that subclasses complete through setLayout and initDatas. onCreate sets the layout,
 * registers the activity with ActivityCollector and binds the shared title bar, then runs the
 * subclass setup. A worker thread parses an assets JSON of provinces, cities and areas into static
 * lists, and handler passes them to the options picker on the main thread. While the screen is
 * resumed, a hard shake vibrates the device and shows a customer-service popup; its contact entry
 * asks the server for a staff member and opens ChatActivity. Helpers cover navigation, title-bar
 * state, a bottom popup with window dimming and a no-leading-zero input rule.
 */
package com.zalneno.gcs.service.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.activity.mine.OpinionActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.needl.JsonBean;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.ActivityCollector;
import com.zalneno.gcs.service.utils.GetJsonDataUtil;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.zalneno.gcs.service.view.OptionsPickerView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsBaseActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTabTitle;
    private ImageView mTabRightImg;

    private View view;
    private PopupWindow pw;
    protected ImageView mTabRightImage;

    /**
     * 设置布局
     * @return 布局id
     */
    protected abstract int setLayout();

    /**
     * 初始化数据
     */
    protected abstract void initDatas();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayout());
        ActivityCollector.addActivity(this);
        options = new OptionsPickerView<>(this);
        // The order matters. options exists before initView and initDatas, so subclasses can
        // configure it. initView runs before initDatas, so the title-bar setters work inside
        // initDatas. The layout from setLayout must contain the alltitle_* ids, because initView
        // sets a click listener on the back view.
        initView();
        initDatas();
        // isSensor is read only here. The flag must be settled by the time this line runs, for
        // example by closeSensor from initDatas, because onResume uses the objects that
        // buildSensor creates.
        if (isSensor) buildSensor();
        // The popup view is inflated once per activity, and mHandler reuses it and its child views
        // on every shake.
        view = getLayoutInflater().inflate(R.layout.item_pop_yy_kefu, null);
        pw=new PopupWindow();
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setContentView(view);
        // Parsing runs off the main thread. The results go into the static item fields and reach
        // the picker only after handler receives the message sent at the end of run().
        new Thread(new Runnable() {
            @Override
            public void run() {
                //  解析数据
              String JsonData = new GetJsonDataUtil().getJson(AbsBaseActivity.this, "province.json");
                //获取assets目录下的json文件数据
                ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体
                //添加省数据
                item1 = jsonBean;
                ArrayList<ArrayList<String>> cities = new ArrayList<>();
                ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();
                //添加城市数据
                for (int i = 0; i < jsonBean.size(); i++) {
                    ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
                    ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

                    for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {
                        String CityName = jsonBean.get(i).getCityList().get(c).getName();
                        CityList.add(CityName);//添加城市

                        ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                        //              如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                        if (jsonBean.get(i).getCityList().get(c).getArea() == null
                                ||jsonBean.get(i).getCityList().get(c).getArea().size()==0) {
                            // Example: a city whose area list is null or empty gets [""]. Its
                            // item3[i][c] then has size 1, so index 0 stays valid for
                            // setSelectOptions(0, 0, 0).
                            City_AreaList.add("");
                        }else {
                            for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
                                String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);

                                City_AreaList.add(AreaName);//添加该城市所有地区数据
                            }
                        }
                        Province_AreaList.add(City_AreaList);//添加该省所有地区数据
                    }

                    /**
                     * 添加城市数据
                     */
                    cities.add(CityList);

                    /**
                     * 添加地区数据
                     */
                    areas.add(Province_AreaList);
                }
                // The static fields are overwritten by every instance's onCreate, so all screens
                // share the most recently parsed copy.
                item2 = cities;
                item3 = areas;
                // handler was created when the activity was constructed on the main thread, so
                // handleMessage runs there and may safely update the picker.
                handler.sendEmptyMessage(CITY_INFO);
            }
        }).start();
        options.setTitle("选择城市");
    }

    /**
     * Acts on any message it receives and loads the three static lists into the picker as linked
     * levels.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            System.out.println(System.currentTimeMillis());
            options.setPicker(item1, item2, item3,true);
            // 设置不循环
            options.setCyclic(false,false,false);
            //设置默认选项
            options.setSelectOptions(0, 0, 0);
        }
    };

    /**
     * 是否传感器监听
     */
    private boolean isSensor = true;

    /**
     * 震动监听
     */
    private Vibrator vibrator;
    /**
     * 传感器
     */
    private SensorManager sensorManager;

    /**
     * Created in buildSensor, registered in onResume and unregistered in onPause, so shakes are
     * detected only while the activity is in the foreground.
     */
    private SensorEventListener eventListener;

    /**
     * 传感器监听
     */
    private void buildSensor() {

        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        eventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float[] values = event.values;
                //三个方向的加速度，任一绝对值超过阈值即视为摇一摇
                float x = values[0];
                float y = values[1];
                float z = values[2];

                // Accelerometer readings include gravity of about 9.8 m/s², so a device at rest
                // stays under 19 on every axis. A reading such as x = 20.5 passes the check and
                // triggers a 200 ms vibration plus the popup.
                if (Math.abs(x) > 19 || Math.abs(y) > 19 || Math.abs(z) > 19) {
                    vibrator.vibrate(200);
                    // The popup itself is shown by mHandler, not inside the sensor callback.
                    mHandler.sendEmptyMessage(SERVICE_CANCEL);

                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

    }

    /**
     * Shows the customer-service popup centred over the window, dims the window to half opacity
     * and wires the three entries. Each entry dismisses the popup, and popupDismissListener then
     * restores full opacity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            pw.showAtLocation(getWindow().getDecorView(),Gravity.CENTER,0,0);
            //实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x0FFFFFFF);
            //设置弹出窗体的背景
            pw.setBackgroundDrawable(dw);
            backgroundAlpha(0.5f);
            pw.setOnDismissListener(new popupDismissListener());
            // Returning true consumes touches that reach the popup's root view without landing on
            // a clickable child.
            view.setOnTouchListener(new View.OnTouchListener() {
                                          @Override
                                          public boolean onTouch(View v, MotionEvent event) {
                                              return true;
                                          }
                                      });
            TextView contact_tv = (TextView) view.findViewById(R.id.item_pop_kefu_contact_tv);
            TextView suggest_tv = (TextView) view.findViewById(R.id.item_pop_kefu_suggest_tv);
            TextView thankyou_tv = (TextView) view.findViewById(R.id.item_pop_kefu_thankyou_tv);
            contact_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pw.dismiss();
                    pw.setOnDismissListener(new popupDismissListener());
                    //获取Id
                    String userId = ShareUtils.getString(AbsBaseActivity.this, Global.USER_ID, null);
                    String mToken = ShareUtils.getString(AbsBaseActivity.this,"access_token",null);
                    // Asks the server to assign a customer-service staff member to this user. The
                    // popup is already dismissed before the request is sent.
                    OkHttpUtils
                            .get()
                            .url("http://203.0.113.10:8080/server/customerService/allotCustomerService")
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
                                    Log.d("FPKF", response);
                                    try {
                                        JSONObject jsonObject1 = new JSONObject(response);
                                        String status_Code = jsonObject1.optString(Global.RESULT);
                                        // Only a result equal to Global.SUCCESS is acted on. Any
                                        // other result, or a reply without a body object
                                        // (getJSONObject throws), ends with only a printed stack
                                        // trace.
                                        if (status_Code.equals(Global.SUCCESS)) {

                                            JSONObject object = jsonObject1.getJSONObject("body");
                                            String message = object.optString(Global.MESSAGE);
                                            String busyness = object.optString("status");
                                            String staffName = object.optString("staffname");

                                            // A status of "busyness" shows the server's message in
                                            // a dialog instead of opening a chat. Otherwise, a
                                            // staffname that is present opens the chat.
                                            if (object.optString("status")!=null && busyness.equals("busyness")) {

                                                AlertDialog.Builder builder = new AlertDialog.Builder(AbsBaseActivity.this);
                                                builder.setTitle(getResources().getString(R.string.warmprompt));
                                                builder.setMessage(message);
                                                builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.show();

                                            }else if (object.optString("staffname", null)!=null){
                                                // ChatActivity reads Global.USER_ID in onCreate and
                                                // "userId" when loading the profile and building the
                                                // fragment arguments, so both keys carry the staff
                                                // name.
                                                Intent intent = new Intent(AbsBaseActivity.this, ChatActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("userId",staffName);
                                                bundle.putString(Global.USER_ID,staffName);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            });

            suggest_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the feedback screen, then closes the popup.
                    Intent intent = new Intent(AbsBaseActivity.this, OpinionActivity.class);
                    startActivity(intent);
                    pw.dismiss();
                    pw.setOnDismissListener(new popupDismissListener());

                }
            });

            thankyou_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the popup only; its dismiss listener restores the window's opacity.
                    pw.dismiss();
                    pw.setOnDismissListener(new popupDismissListener());
                }
            });

        }

    };

    /**
     * pop
     */
    private PopupWindow needPhotopop;
    //底部pop的位置
    public enum Location{
        /**
         * The only constant. setPopWindow compares its ordinal, 0, with from.
         */
        BOTTOM;
    }
    //定义pop从哪里产生的
    private int from = 0;
    // 获取布局文件
    public View popview;
    /**
     * Message codes sent to handler and to mHandler respectively.
     */
    private static final int CITY_INFO = 291;

    private static final int SERVICE_CANCEL = 2457;

    /**
     * Province, city and area lists shared by every instance and read by handler. item1 is null
     * until the first background parse completes.
     */
    public static ArrayList<JsonBean> item1;
    public static ArrayList<ArrayList<String>> item2 = new ArrayList<>();
    public static ArrayList<ArrayList<ArrayList<String>>> item3 = new ArrayList<>();

    /**
     * Created in onCreate before initView and initDatas, so subclasses can use it from initDatas
     * onward.
     */
    protected OptionsPickerView options;

    /**
     * 初始化控件
     */
    protected void initView() {
        // mTabRightImage and mTabRightImg are both bound to alltitle_liucheng, so the image setter
        // and the visibility setter act on the same view.
        mTabRightImage = byView(R.id.alltitle_liucheng);
        mTabTitle = byView(R.id.alltitle_allTitleName);
        mIvBack = byView(R.id.alltitle_backTo);
        mTabRightImg = byView(R.id.alltitle_liucheng);
        // Clicks on the back arrow reach onClick below, which finishes the activity.
        mIvBack.setOnClickListener(this);
    }

    /**
     * 创建出来完成后 开关 启动/关闭 传感器监听
     * @param xSensor 是否开启
     */
    protected void closeSensor(boolean xSensor) {
        // Takes effect only when called before onCreate reaches the isSensor check, for example
        // from initDatas.
        this.isSensor = xSensor;
    }

    /**
     * 通过id获取控件
     *
     * @param id 控件id
     * @param <T> 控件具体类型
     * @return 控件
     */
    protected <T extends View> T byView(int id) {
        // Unchecked cast: a T that does not match the view's real class fails with
        // ClassCastException at the caller's assignment. An id that is not in the layout gives
        // null.
        return (T) findViewById(id);
    }

    /**
     * 跳转Activity
     *
     * @param from 从哪里跳转
     * @param to 跳转目标
     */
    protected void goTo(Context from, Class<? extends Activity> to) {
        Intent intent = new Intent(from, to);

        startActivity(intent);
    }

    /**
     * 跳转Activity 并携带数据
     *
     * @param from 从哪里跳转
     * @param to 跳转目标
     * @param extras 携带的数据
     */
    protected void goTo(Context from, Class<? extends Activity> to, Bundle extras) {
        Intent intent = new Intent(from, to);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * 设置mTitle
     * @param resId R.string.id
     */
    protected void setTabTitleText (int resId){
        mTabTitle.setText(resId);
    }

    /**
     * 设置mTitle
     * @param text 字符串
     */
    protected void setTabTitleText (String text){
        mTabTitle.setText(text);
    }

    /**
     * 设置返回键是否显隐
     * @param isVisible true visible false gone
     */
    protected void setTabBackVisible(boolean isVisible) {
        if (isVisible) {
            mIvBack.setVisibility(View.VISIBLE);
        } else {
            mIvBack.setVisibility(View.GONE);
        }
    }

    /**
     * 设置流程图
     * @param resID 流程图ID
     */
    protected void setTabRightImageResource(int resID){
        mTabRightImg.setImageResource(resID);
    }

    /**
     * 是否显示流程图
     * @param isVisible boolean
     */
    protected void setTabRightImageIsVisible(boolean isVisible) {
        if (isVisible) {
            mTabRightImage.setVisibility(View.VISIBLE);
        } else {
            mTabRightImage.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭Activity
     */
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // A subclass that overrides onClick must call super to keep the back arrow finishing the
        // screen.
        switch (v.getId()) {
          case R.id.alltitle_backTo:
              finish();
              break;

            default:
                break;
        }
    }

    /**
     * EditText 不能以0开头
     * @param editText ET
     */
    protected void setNoZero(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str=editText.getText().toString();
                // Example: typing 0 into an empty field gives "0", which is cleared with a toast,
                // while "10" has length 2 and stays. Clearing re-enters this watcher with empty
                // text, which does not match, so the check does not repeat.
                if(str.length() == 1 && str.equals("0")){
                    ToastUtils.setCenter(AbsBaseActivity.this, "预算价格应大于0");
                    editText.getText().clear();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Converts the JSON array text into beans with Gson, one element at a time. Any exception
     * stops parsing and returns the beans read so far, possibly none, so the picker lists come out
     * empty instead of the worker thread failing.
     */
    private ArrayList<JsonBean> parseData(String result) {
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isSensor) {
            // Uses the default accelerometer at the normal rate; onPause removes the listener
            // again.
            sensorManager.registerListener(eventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers screens where buildSensor never ran.
        if (sensorManager != null) {

            sensorManager.unregisterListener(eventListener);

        }

    }


    /**
     * 启动pop
     * @param layoutId
     * 在pop里面对View进行操作
     * 实例化一个PopupWindow
     */
    public void setPopWindow(int layoutId) {
        //默认从底部显示
        from = Location.BOTTOM.ordinal();
        // Each call inflates a fresh view and builds a new focusable popup (the last constructor
        // argument is true), replacing the previous needPhotopop reference.
        popview = getLayoutInflater().inflate(layoutId, null);

        // from was just set to BOTTOM's ordinal, so this branch builds a full-width popup that is
        // as tall as its content, uses the bottom fade animation and is shown at the bottom
        // centre.
        if(Location.BOTTOM.ordinal() == from){
          needPhotopop= new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }else{
          needPhotopop = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        if(Location.BOTTOM.ordinal() == from){
          needPhotopop.setAnimationStyle(R.style.AnimationBottomFade);
        }
        //实例化一个白色的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        //设置弹出窗体的背景
        needPhotopop.setBackgroundDrawable(dw);
        //显示PopupWindow
        //这里是位置显示方式，在底部显示
        if(Location.BOTTOM.ordinal() == from){
            View rootview = getWindow().getDecorView();
            needPhotopop.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        // Dims the activity window to half opacity while the popup is showing;
        // popupDismissListener restores it.
        backgroundAlpha(0.5f);
        //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
        needPhotopop.setOnDismissListener(new popupDismissListener());
        //不拦截触摸事件
        popview.setOnTouchListener(new View.OnTouchListener() {
            // Returning false passes touches on to the child views in popview, which subclasses
            // look up after this call.
            public boolean onTouch(View v, MotionEvent event) {
            return false;
            }
        });
    }

    protected void dispopwindow() {
        // Valid only after setPopWindow has created needPhotopop.
        needPhotopop.dismiss();
    }

    /**
     * 实现关闭时改变背景的透明度
     */
    class popupDismissListener implements android.widget.PopupWindow.OnDismissListener{
        /**
         * Restores full window opacity on every dismiss, whether the popup is closed in code or by
         * a touch outside it.
         */
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha){
        // The alpha applies to the whole activity window: 0.5 makes it half transparent and 1
        // makes it fully opaque. The change takes effect only when the attributes are written back
        // with setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

}
