/*
 * Hosts four bottom tabs that share one container, showing and hiding fragments rather than
 * rebuilding them, and sets the title bar text and right-hand icon for each tab. onCreate wires
 * the views, tab listeners and first tab, then registers three broadcast receivers that close the
 * screen or jump to the Order tab, prepares a shake detector and a support popup, starts a version
 * check and registers for push messages. A strong shake posts to mHandler, which shows the popup.
 * Its items either ask the server to assign a support agent and open a chat, open the feedback
 * screen, or just dismiss. The sensor listener is registered only between onResume and onPause.
 */
package com.zalneno.gcs.service.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.activity.mine.HelpActivity;
import com.zalneno.gcs.service.activity.mine.OpinionActivity;
import com.zalneno.gcs.service.activity.order.IOrderFragmentPassValue;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.VersionBean;
import com.zalneno.gcs.service.fragment.HomeFragment;
import com.zalneno.gcs.service.fragment.MineFragment;
import com.zalneno.gcs.service.fragment.NewsFragment;
import com.zalneno.gcs.service.fragment.OrderFragment;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.ActivityCollector;
import com.zalneno.gcs.service.utils.CompareUtils;
import com.zalneno.gcs.service.utils.DoubleClickExitHelper;
import com.zalneno.gcs.service.utils.LogUtils;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the four tab buttons. passValue from
 * IOrderFragmentPassValue lets callers switch the right-hand help icon and the order help page.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, IOrderFragmentPassValue {

    private RadioButton mRbHome, mRbOrder, mRbNews, mRbMine;
    private TextView mTvTitle;
    private ImageView mTabRightImage;
    /**
     * Titles are indexed by tab position 0 to 3 and passed to showFragment together with the
     * matching fragment.
     */
    private String[] mTitle = {"神州邦邦服务", "订单", "消息", "我的"};
    private FragmentManager mFragmentManager;
    /**
     * Holds the fragment last passed to showFragment so the next switch can hide it. It stays null
     * until initData shows the home tab.
     */
    private Fragment mCurrentFragment;
    /**收到退出相关广播时关闭页面*/
    BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive never reads the action, so any of the three actions registered in initView
            // closes the activity.
            finish();
        }
    };

    /**
     * Registered in onCreate for the action that jumps to the Order tab, and unregistered in
     * onDestroy.
     */
    private SendneedReceiver sendneedReceiver;
    /**
     * Registered in onCreate for the "destoryMain" action, and unregistered in onDestroy.
     */
    private CloseReceiver closeReceiver;
    //广播发送信息的key
    public static final  String BROADCAST_CHANGE_PHONENUM="BROADCAST_CHANGE_PHONENUM";
    /**
     * Chooses what the right-hand icon does: "1" is home help, "2" is order help, "3" is support.
     * It starts at "1" to match the home tab that initData shows first.
     */
    private String tabId = "1";
    /**
     * Only passValue changes this, and always to one of the three ORDER_ values. It is read only
     * when tabId is "2".
     */
    private String helpPage = "ORDER_ALL";
    public static final String BROADCAST_LOGIN_OUT = "broadcast_login_out";
    /**
     * Back key presses are handed to this helper in onKeyDown, and its result decides whether the
     * key is consumed.
     */
    DoubleClickExitHelper doubleClick = new DoubleClickExitHelper(this);
    /**
     * mHandler uses pw and view without null checks. That works because they are built in onCreate
     * and the sensor listener that posts to mHandler is registered only later, in onResume.
     */
    private PopupWindow pw;
    private View view;
    /**
     * Filled from the support-assignment response in Openkefu. The popup's contact path uses a
     * local variable instead.
     */
    private String staffName;

    // 震动使用
    private Vibrator vibrator;
    // 传感器
    private SensorEventListener eventListener;
    // 用来执行传感器操作
    private SensorManager sensorManager;

    // 摇一摇使用
    private boolean isSensor = true;
    /**
     * Keeps the most recent version dialog so its button listeners can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Set in versionChecked from the installed package info. It stays null if that lookup throws,
     * and is then compared against the server's versions.
     */
    private String versionName;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread. The sensor callback therefore reaches the UI through messages. handleMessage
     * ignores msg.what, so any message shows the popup.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The popup is shown at the center and the window behind it is dimmed to half opacity.
            // Every dismissal path goes through popupDismissListener, which restores full opacity.
            pw.showAtLocation(view,
                    Gravity.CENTER, 0, 0);
            ColorDrawable dw = new ColorDrawable(0x0fffffff);
            pw.setBackgroundDrawable(dw);
            backgroundAlpha(0.5f);
            pw.setOnDismissListener(new popupDismissListener());
            // Consumes touches that reach the popup's root view without being handled by one of
            // its text items.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            //联系客服
            TextView contactTv=(TextView)view.findViewById(R.id.item_pop_kefu_contact_tv);
            //投诉建议
            TextView suggestTv=(TextView)view.findViewById(R.id.item_pop_kefu_suggest_tv);
            TextView thankyouTv=(TextView)view.findViewById(R.id.item_pop_kefu_thankyou_tv);
            //联系客户判断是否忙线
            contactTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first clears the dim through the dismiss listener before the
                    // network request starts.
                    pw.dismiss();
                    pw.setOnDismissListener(new popupDismissListener());
                    String userId = ShareUtils.getString(MainActivity.this, Global.USER_ID, null);
                    String mToken = ShareUtils.getString(MainActivity.this, "access_token", null);
                    // Sends the same support-assignment request as Openkefu, with the same
                    // response handling. The difference is that the staff name stays in a local
                    // variable rather than the field.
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
                                    Log.d("FPKF", response);
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        String result = object.optString(Global.RESULT);
                                        if (result.equals(Global.SUCCESS)) {
                                            JSONObject object1 = object.getJSONObject("body");
                                            String message = object1.optString(Global.MESSAGE);
                                            final String busyness = object1.optString("status");
                                            final String staffName = object1.optString("staffname");
                                            // A "busyness" status shows the server's message in a
                                            // dialog, and no chat is opened.
                                            if (object1.optString("status") != null && busyness.equals("busyness")) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                                builder.setTitle(getResources().getString(R.string.warmprompt))
                                                        .setMessage(message)
                                                        .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        }).show();
                                            } else if (object1.optString("staffname", null) != null) {
                                                Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                                                Bundle bundle = new Bundle();
                                                // The staff name goes into the chat intent under two
                                                // keys and is also saved in preferences under
                                                // "staffname".
                                                bundle.putString("userId", staffName);
                                                bundle.putString(Global.USER_ID, staffName);
                                                intent.putExtras(bundle);
                                                ShareUtils.setString(MainActivity.this, "staffname", staffName);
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
            // Opens the feedback screen and then closes the popup.
            suggestTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this,OpinionActivity.class);
                    startActivity(intent);
                    MainActivity.this.pw.dismiss();
                    pw.setOnDismissListener(new popupDismissListener());
                }
            });
            // Only closes the popup, and the dismiss listener restores the window's opacity.
            thankyouTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.this.pw.dismiss();
                    pw.setOnDismissListener(new popupDismissListener());
                }
            });

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so shakes are detected only while the screen is in
        // the foreground. sensorManager is not null-checked here because onCreate, which runs
        // first, calls buildSensor.
        sensorManager.registerListener(eventListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        ActivityCollector.addActivity(MainActivity.this);
        //初始化View
        initView();
        //初始化事件
        initListener();
        //初始化数据
        initData();

        // Broadcasts with this action make the Order tab act as if tapped (see SendneedReceiver).
        sendneedReceiver = new SendneedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalneno.gcs.service.activity.home");
        registerReceiver(sendneedReceiver, filter);

        // Broadcasts with "destoryMain" close the activity through CloseReceiver.
        closeReceiver = new CloseReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("destoryMain");
        registerReceiver(closeReceiver, filter2);

        //反馈相关
        buildSensor();
        // The popup's content is inflated once with no parent, sized to wrap its content, and
        // reused by every shake.
        view = getLayoutInflater().inflate(
                R.layout.item_pop_yy_kefu, null);
        pw = new PopupWindow();
        pw.setHeight(LayoutParams.WRAP_CONTENT);
        pw.setWidth(LayoutParams.WRAP_CONTENT);
        pw.setContentView(view);

        //版本更新
        versionChecked();
        //XG推送
        XGPushConfig.enableDebug(this, false);
        // Push registration uses the stored phone number as the account. On success the returned
        // device token is sent to the server through getDeviceToken; a failure is ignored.
        XGPushManager.registerPush(getApplicationContext(),ShareUtils.getString(this, Global.PHONENUMBER,null),
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        String deviceToken = data.toString();
                        getDeviceToken(ShareUtils.getString(MainActivity.this, Global.PHONENUMBER, null), deviceToken);
                    }
                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                    }
                });
    }

    /**
     * 版本检测
     */
    private void versionChecked() {
        // When the network check fails, no request is made and only the network error toast is
        // shown.
        if (NetUtils.isOpenNetwork(this)){
            // Resetting to null means a failed package lookup leaves null rather than an older
            // value.
            versionName = null;
            //获取当前版本名称
            try {
                String pkName = this.getPackageName();
                versionName = this.getPackageManager().getPackageInfo(
                        pkName, 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            String token = ShareUtils.getString(this, "access_token", null);
            OkHttpUtils
                    .get()
                    .url("http://203.0.113.10:8080/server/version/versionInfo")
                    .addParams("appId", "YOUR_XG_ACCESS_ID")
                    .addHeader("Content-type", "application/json")
                    .addHeader("access_token",token)
                    .build()
                    .execute(new StringCallback()
                    {

                        @Override
                        public void onError(Call call, Exception e, int id)
                        {
                            DigitalApp.netWorkErrorTips(e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id)
                        {
                            // Any body that doesn't start with "{" is treated as a failed request
                            // and shows the failure tip instead of being parsed.
                            if (response.startsWith("{"))
                            {
                                try
                                {
                                    JSONObject object = new JSONObject(response);
                                    String result = object.optString("result");
                                    //升级判断   如果当前版本小于 limitVersion 就强制升级   否则如果当前版本小于 lastVersion 就推荐升级
                                    if (result.equals("success"))
                                    {
                                        Gson gson = new Gson();
                                        // The "body" field is read as a string and mapped to
                                        // VersionBean. If it is missing or empty, vBean can be
                                        // null, which the next check guards against.
                                        VersionBean vBean = gson.fromJson(object.optString("body"),VersionBean.class);
                                        // Without a limit version from the server, neither dialog
                                        // is shown, even when the last version is newer.
                                        if(vBean!=null&&vBean.getLimitVersion()!=null){
                                            // The forced dialog wins: the last version is checked
                                            // only when comparing against the limit version does
                                            // not give -1. If both comparisons give -1, only the
                                            // forced dialog appears.
                                            if(CompareUtils.compareStr(versionName,vBean.getLimitVersion())==-1){//当前版本小于服务器限制升级版本  强制升级
                                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                                // With cancelable off, back and outside taps do
                                                // nothing, so the dialog closes only through its
                                                // button.
                                                builder.setCancelable(false);
                                                View dialogLayout=View.inflate(MainActivity.this, R.layout.strongupdateversion,null);
                                                TextView updateOk=(TextView)dialogLayout.findViewById(R.id.updateOk);
                                                final TextView updateContent=(TextView)dialogLayout.findViewById(R.id.updateContent);
                                                LogUtils.MyLogE("===升级内容==="+vBean.getContent());
                                                if(vBean.getContent()!=null){
                                                    // Turns each two-character sequence of backslash and
                                                    // n in the server text into a real line break. For
                                                    // example, fix1\nfix2 sent as literal text shows on
                                                    // two lines under the fixed prompt.
                                                    updateContent.setText("您好，请升级应用，否则将不能使用功能。"+"\n"+vBean.getContent().replace("\\n","\n"));}
                                                else{
                                                    updateContent.setText("您好，请升级应用，否则将不能使用功能。");
                                                }
                                                builder.setView(dialogLayout);
                                                // Stored in the field before the listener is
                                                // attached so the button's click can reach the
                                                // dialog.
                                                dialog = builder.create();
                                                updateOk.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                dialog.show();

                                            }else if(CompareUtils.compareStr(versionName,vBean.getLastVersion())==-1){//当前版本小于服务器最高版本  推荐升级
                                                // The recommended-update dialog has two buttons, and
                                                // each one only dismisses it.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                                builder.setCancelable(false);
                                                View dialogLayout=View.inflate(MainActivity.this, R.layout.dialog_update,null);
                                                TextView update=(TextView)dialogLayout.findViewById(R.id.dialog_update_update);
                                                final TextView updateContent=(TextView)dialogLayout.findViewById(R.id.dialog_update_content);
                                                TextView ignore=(TextView)dialogLayout.findViewById(R.id.dialog_update_ignore);
                                                LogUtils.MyLogE("===升级内容==="+vBean.getContent());
                                                if(vBean.getContent()!=null){
                                                    updateContent.setText("您好，请升级应用，否则将不能使用功能。"+"\n"+vBean.getContent().replace("\\n","\n"));}
                                                else{
                                                    updateContent.setText("您好，请升级应用，否则将不能使用功能。");
                                                }
                                                builder.setView(dialogLayout);
                                                dialog = builder.create();
                                                update.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                ignore.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                dialog.show();
                                            }
                                        }
                                    }
                                }

                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                // Shown for responses that don't start with "{", as distinct from
                                // transport errors, which go to onError.
                                DigitalApp.netWorkFailTips();
                            }
                        }
                    });

        }else {
            ToastUtils.showDialogToast(this, R.string.net_error);
        }
    }

    /**
     * 将DeviceToken发送到服务器
     * @param phoneNumber  手机号
     * @param deviceToken  信鸽推送的设备标识
     */
    private void getDeviceToken(String phoneNumber,String deviceToken){

        // Sends the phone number, the push device token and the access id to the server. The reply
        // is only parsed as JSON, and a parse failure is printed.
        if (NetUtils.isOpenNetwork(MainActivity.this)) {
            String token = ShareUtils.getString(this, "access_token", null);
            OkHttpUtils.get()
                    .url("http://203.0.113.10:8080/server/xgPush/getDeviceToken")
                    .addParams("phonenumber", phoneNumber)
                    .addParams("deviceToken", deviceToken)
                    .addParams("accessId", "YOUR_XG_ACCESS_ID")
                    .addHeader("access_token", token)
                    .addHeader("Content-type", "application/json")
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            DigitalApp.netWorkErrorTips(e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject object = new JSONObject(response);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            ToastUtils.showDialogToast(MainActivity.this, R.string.net_error);
        }
    }

    /**
     * 初始化View
     */
    public void initView() {
        // Finds the four tab buttons, the title text and the right-hand icon that the other
        // methods use.
        mRbHome = (RadioButton) findViewById(R.id.rb_home);
        mRbOrder = (RadioButton) findViewById(R.id.rb_order);
        mRbNews = (RadioButton) findViewById(R.id.rb_news);
        mRbMine = (RadioButton) findViewById(R.id.rb_mine);
        mTvTitle = (TextView) findViewById(R.id.alltitle_allTitleName);
        mTabRightImage = (ImageView) findViewById(R.id.alltitle_liucheng);
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_CHANGE_PHONENUM);
        filter.addAction(BROADCAST_LOGIN_OUT);
        filter.addAction(Global.TAG_PREVIEW_LOGOUT);
        // This receiver is registered here rather than with the other two. onDestroy unregisters
        // it without a null check because onCreate always runs this method.
        registerReceiver(receiver, filter);
    }

    /**
     * 初始化事件
     */
    public void initListener() {
        mRbHome.setOnClickListener(this);
        mRbOrder.setOnClickListener(this);
        mRbNews.setOnClickListener(this);
        mRbMine.setOnClickListener(this);
        // The icon's action depends on tabId at click time, not on the tab that was active when
        // the listener was attached.
        mTabRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tabId other than "1", "2" or "3" does nothing here.
                switch (tabId) {
                    case "1":
                        Intent intent = new Intent(MainActivity.this, HelpActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("WOOID", "mainhelp");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case "2":
                        Intent it = new Intent(MainActivity.this, HelpActivity.class);
                        Bundle bd = new Bundle();
                        // helpPage only ever holds one of these three values, so exactly one
                        // branch sets WOOID. For example, after passValue("tendering") a click
                        // sends "ORDER_TENDERING".
                        if (helpPage.equals("ORDER_ALL")) {
                            bd.putString("WOOID", "ORDER_ALL");
                        } else if (helpPage.equals("ORDER_TENDERING")) {
                            bd.putString("WOOID", "ORDER_TENDERING");
                        } else if (helpPage.equals("ORDER_DOING")) {
                            bd.putString("WOOID", "ORDER_DOING");
                        }
                        it.putExtras(bd);
                        startActivity(it);
                        break;
                    case "3":
                        Openkefu();
                        break;
                }
            }
        });

    }

    /**
     * 初始化数据
     */
    public void initData() {
        // The manager must be set before showFragment, which uses it for every transaction.
        mFragmentManager = getSupportFragmentManager();
        // The home tab is shown first, which matches the initial tabId of "1" and the visible help
        // icon.
        showFragment(HomeFragment.newInstance(), mTitle[0]);
        setTabImageResAndIsVisible(R.mipmap.liucheng, true);
    }

    @Override
    public void onClick(View v) {

        // Each tab shows its fragment, sets the icon image and visibility, and records tabId for
        // the icon's click action.
        switch (v.getId()) {
            case R.id.rb_home:
                showFragment(HomeFragment.newInstance(), mTitle[0]);
                setTabImageResAndIsVisible(R.mipmap.liucheng, true);
                tabId = "1";
                break;
            case R.id.rb_order:
                showFragment(OrderFragment.newInstance(), mTitle[1]);
                setTabImageResAndIsVisible(R.mipmap.liucheng, true);
                tabId = "2";
                break;
            case R.id.rb_news:
                showFragment(NewsFragment.newInstance(), mTitle[2]);
                setTabImageResAndIsVisible(R.mipmap.erji, true);
                tabId = "3";
                break;
            case R.id.rb_mine:
                // The Mine tab hides the icon and leaves tabId at the value of the previously
                // selected tab.
                showFragment(MineFragment.newInstance(), mTitle[3]);
                setTabImageResAndIsVisible(R.mipmap.liucheng, false);
                break;
        }
    }

    /**
     * A fragment already added is shown; otherwise it is added to the container. The previous
     * fragment is hidden only when it is a different object. For example, going from home to order
     * adds order, hides home and makes order current. Selecting the current fragment again only
     * shows it.
     */
    private void showFragment(Fragment fragment, String title) {
        if (fragment == null)
            return;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fragmentContainer, fragment);
        }
        if (mCurrentFragment != null && fragment != mCurrentFragment) {
            transaction.hide(mCurrentFragment);
        }
        // commitAllowingStateLoss lets the switch run after the activity's state has been saved,
        // for example when triggered by a broadcast, without throwing. The change may then be lost
        // if the state is restored.
        transaction.commitAllowingStateLoss();
        mCurrentFragment = fragment;
        mTvTitle.setText(title);
    }

    /**
     * Replaces whatever is in the container and sets each tab button's enabled state from the four
     * flags. It does not update mCurrentFragment or the title.
     */
    private void replaceFragment(Fragment fragment, boolean home, boolean order, boolean news, boolean mine) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentContainer, fragment);
        mRbHome.setEnabled(home);
        mRbOrder.setEnabled(order);
        mRbNews.setEnabled(news);
        mRbMine.setEnabled(mine);
        // Unlike showFragment, plain commit throws IllegalStateException if called after the
        // activity's state has been saved.
        transaction.commit();
    }

    /**
     * The image is set even when the icon is being hidden, so it is already correct the next time
     * the icon is made visible.
     */
    public void setTabImageResAndIsVisible(int id, boolean visible) {

        mTabRightImage.setImageResource(id);
        if (visible) {
            mTabRightImage.setVisibility(View.VISIBLE);
        } else {
            mTabRightImage.setVisibility(View.GONE);
        }
    }


    /**
     * "finish" hides the icon and leaves helpPage unchanged. "all", "tendering" and "doing" show
     * it and choose the help page. Any other mark is ignored.
     */
    public void passValue(String mark) {

        switch (mark) {
            case "finish":
                setTabImageResAndIsVisible(R.mipmap.liucheng, false);
                break;
            case "all":
                setTabImageResAndIsVisible(R.mipmap.liucheng, true);
                helpPage = "ORDER_ALL";
                break;
            case "tendering":
                setTabImageResAndIsVisible(R.mipmap.liucheng, true);
                helpPage = "ORDER_TENDERING";
                break;
            case "doing":
                helpPage = "ORDER_DOING";
                setTabImageResAndIsVisible(R.mipmap.liucheng, true);
                break;
            default:
                break;

        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key goes to the double-click helper; other keys get the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //退出程序
            return doubleClick.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This overrides only the persistable overload, with an empty body and no call to super, so
     * nothing is written through it. The single-argument overload is not overridden.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    class SendneedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // performClick runs onClick exactly as a user tap would, switching to the Order
            // fragment and setting tabId to "2".
            mRbOrder.performClick();
        }
    }

    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ends the activity, and onDestroy then unregisters all three receivers.
            finish();

        }
    }
    /**
     * Reached from the right-hand icon when tabId is "3". It asks the server to assign a support
     * agent for the stored user id, then either shows a busy message or opens the chat screen with
     * the assigned staff name.
     */
    private void Openkefu() {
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
                        Log.d("FPKF", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.optString(Global.RESULT);
                            if (result.equals(Global.SUCCESS)) {
                                JSONObject object1 = object.getJSONObject("body");
                                String message = object1.optString(Global.MESSAGE);
                                final String busyness = object1.optString("status");
                                // Stored in the field, unlike the popup's contact path, so it
                                // stays available after the callback returns.
                                staffName = object1.optString("staffname");
                                if (object1.optString("status") != null && busyness.equals("busyness")) {
                                    // Uses the support-library AlertDialog here, while the popup's
                                    // contact path uses the platform AlertDialog.
                                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle(getResources().getString(R.string.warmprompt))
                                            .setMessage(message)
                                            .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                } else if (object1.optString("staffname", null) != null) {
                                    Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("userId", staffName);
                                    bundle.putString(Global.USER_ID, staffName);
                                    intent.putExtras(bundle);
                                    ShareUtils.setString(MainActivity.this, "staffname", staffName);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    /**
     * 摇一摇相关设置
     */
    private void buildSensor() {
        // 获得震动服务
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // 获得传感器服务
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // 重写 摇一摇事件的处理
        eventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Accelerometer values are in m/s² and include gravity, so a phone at rest reads
                // about 9.8 on one axis and stays under the threshold. A reading such as ay =
                // -21.3 passes the absolute-value test. Every event over the threshold vibrates
                // and sends a message, so one long shake can trigger several times.
                float[] values = event.values;
                float ax = values[0];
                float ay = values[1];
                float az = values[2];
                if (Math.abs(ax) > 19 || Math.abs(ay) > 19 || Math.abs(az) > 19) {
                    // 振动
                    vibrator.vibrate(200);
                    // 显示摇一摇弹窗
                    mHandler.sendEmptyMessage(0x0963);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // sensorManager is checked because onPause can in principle run without buildSensor having
        // assigned it; unregistering stops shake detection in the background.
        if (sensorManager != null) {
            sensorManager.unregisterListener(eventListener);
        }
    }

    @Override
    protected void onDestroy() {
        // The two fields are null-checked before unregistering. receiver is unregistered directly
        // because initView registers it in every onCreate.
        super.onDestroy();
        if(sendneedReceiver!=null){
            unregisterReceiver(sendneedReceiver);
        }
        if(closeReceiver!=null){
            unregisterReceiver(closeReceiver);
        }
        unregisterReceiver(receiver);
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 while the popup is shown, and 1 when
     * popupDismissListener restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Attached to the popup so that every dismissal, whichever item caused it, returns the window
     * to full opacity.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }

}
