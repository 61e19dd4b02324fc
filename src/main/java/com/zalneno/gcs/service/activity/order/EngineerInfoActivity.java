/*
 * Shows an engineer's profile, loaded from the server for the userId passed in the intent extras.
 * initDatas starts getNetData, whose callback fills the name, counts, introduction, favourite
 * icon, level star, certificate rows and avatar (a default image chosen by sex, or a downloaded
 * bitmap). Clicks toggle three collapsible sections, open a right drawer holding the level layout,
 * start EvaluateActivity with the chosen rating and the userId, or change the favourite state on
 * the server. After a successful favourite change the whole profile is fetched again, so the icon
 * follows the server's isCollect value instead of being toggled locally. mEngineer is replaced by
 * each profile response and is read by both the click handler and the favourite request.
 */
package com.zalneno.gcs.service.activity.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.orders.Engineer;
import com.zalneno.gcs.service.bean.orders.EngineerCertificate;
import com.zalneno.gcs.service.utils.InflateUtils;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EngineerInfoActivity extends AbsBaseActivity {
    private TextView mEngineerName;
    private TextView mJobId;
    private TextView mWorkYears;
    private TextView mAllOrders;
    private LinearLayout mLayoutCersContainer;
    private LinearLayout mIntroLlContainer;
    private RelativeLayout mLayoutCers;
    private RelativeLayout mIntroRl;
    private LinearLayout mEvaluateLl;
    private RelativeLayout mEvaluateRl;
    private ImageView mLevelStar;
    private TextView mNickName;
    private TextView mIntroText;
    private ImageView mIsCollect;
    //评价
    private TextView mGoodText;
    private TextView mMidText;
    private TextView mBadText;
    private RelativeLayout mRlGrade;
    private RelativeLayout mRlGoodEva;
    private RelativeLayout mRlMidEva;
    private RelativeLayout mRlBadEva;
    private CircleImageView mUserPtoto;//用户的头像
    private FrameLayout mRightLayout;
    private DrawerLayout mDrawerLayout;
    /**
     * Taken from the "userId" extra. It is used for the profile request and passed on to
     * EvaluateActivity, while the favourite request sends mEngineer's own userId instead.
     */
    private String userId;
    private String mToken;
    /**
     * Null until the first successful profile response; the favourite click does nothing while it
     * is null.
     */
    private Engineer mEngineer;
    /**
     * One Bundle is reused for every EvaluateActivity launch. Each launch overwrites the same
     * "eva" and "userId" keys, so values from an earlier tap are replaced.
     */
    private Bundle bundle;

    @Override
    protected int setLayout() {
        return R.layout.activity_programmer_info;
    }

    @Override
    protected void initView() {
        super.initView();
        mEngineerName = byView(R.id.activity_engineer_info_user_name);
        mJobId = byView(R.id.activity_engineer_info_job_id);
        mWorkYears = byView(R.id.activity_engineer_info_work_years);
        mAllOrders = byView(R.id.activity_engineer_info_all_order);
        mLayoutCersContainer = byView(R.id.activity_engineer_info_ll_container);
        mLayoutCers = byView(R.id.activity_engineer_info_rl_cer);
        mLayoutCers.setOnClickListener(this);
        mIntroLlContainer = byView(R.id.activity_engineer_info_intro_ll_containers);
        mIntroRl = byView(R.id.activity_engineer_info_intro_rl);
        mEvaluateRl = byView(R.id.activity_engineer_info_rl_evaluate);
        mEvaluateLl = byView(R.id.activity_engineer_info_ll_eva);
        mIntroRl.setOnClickListener(this);
        mEvaluateRl.setOnClickListener(this);
        mLevelStar = byView(R.id.activity_engineer_info_level_star);
        mNickName = byView(R.id.activity_engineer_info_nickname);
        mIntroText = byView(R.id.activity_engineer_info_intro_text);
        mIsCollect = byView(R.id.activity_engineer_info_iamge_iscollect);
        mIsCollect.setOnClickListener(this);
        mGoodText = byView(R.id.activity_engineer_info_good_text);
        mMidText = byView(R.id.activity_engineer_info_mid_text);
        mBadText = byView(R.id.activity_engineer_info_bad_text);
        mRlGrade = byView(R.id.activity_programmer_info_rl_grade);
        mRlGrade.setOnClickListener(this);
        mRlGoodEva = byView(R.id.activity_engineer_info_rl_good_eva);
        mRlMidEva = byView(R.id.activity_engineer_info_rl_mid_eva);
        mRlBadEva = byView(R.id.activity_engineer_info_rl_bad_eva);
        mRlBadEva.setOnClickListener(this);
        mRlMidEva.setOnClickListener(this);
        mRlGoodEva.setOnClickListener(this);
        mUserPtoto = byView(R.id.user_photo);
        mRightLayout = byView(R.id.activity_engineer_info_layout);
        mDrawerLayout = byView(R.id.activity_programmer_info_drawer_layout);
        // The lock stops swipe gestures; the drawer is opened only from code in openLevelDrawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected void initDatas() {
        // The Bundle is created before any click can reach the evaluation cases in onClick.
        bundle = new Bundle();
        mToken = ShareUtils.getString(this, "access_token", null);
        setTabTitleText(R.string.engineer_info);
        setTabBackVisible(true);
        setTabRightImageIsVisible(false);
        Intent it = getIntent();
        if (it != null) {
            // The id is stored in the field so that the favourite callback can reload the same
            // profile later.
            userId = it.getExtras().getString("userId");
            if (NetUtils.isOpenNetwork(this)) {
                getNetData(userId);
            } else {
                ToastUtils.showDialogToast(this, R.string.net_error);
            }
        }
    }

    /**
     * Requests /user/detail for userId with the access_token header. On "success" it parses "body"
     * into an Engineer and writes each value into the views from the callback. The favourite
     * request calls it again to refresh the screen.
     */
    private void getNetData(String userId){
        ToastUtils.showLoadingToast(this);
        OkHttpUtils.get().url("http://203.0.113.10:8080/user/detail").addParams("userId", userId)
                .addHeader("Content-type", "application/json")
                .addHeader("access_token", mToken)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DigitalApp.netWorkErrorTips(e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                ToastUtils.dismissLoadingToast();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    if (obj.optString("result").equals("success")) {
                        Gson gson = new Gson();
                        mEngineer = gson.fromJson(obj.optString("body").toString(), Engineer.class);
                        mEngineerName.setText(mEngineer.getAppellation());
                        mJobId.setText(mEngineer.getJobNumber());
                        mWorkYears.setText(mEngineer.getWorkLife());
                        mAllOrders.setText(mEngineer.getProjectNum());
                        mNickName.setText(mEngineer.getNickName());
                        mIntroText.setText(mEngineer.getIntroduction());
                        // An isCollect of "0" shows R.mipmap.kongxin and any other value shows
                        // R.mipmap.shixin. onClick uses the same "0" test to decide which status
                        // to send, so a tap always requests the opposite of what is shown.
                        if (mEngineer.getIsCollect().equals("0")) {
                            mIsCollect.setImageResource(R.mipmap.kongxin);
                        } else {
                            mIsCollect.setImageResource(R.mipmap.shixin);
                        }
                        mGoodText.setText(mEngineer.getGoodNum());
                        mMidText.setText(mEngineer.getMidNum());
                        mBadText.setText(mEngineer.getBadNum());
                        //头像的显示
                        if (mEngineer.getHeadPortrait() == null || mEngineer.getHeadPortrait().equals("")) {
                            if (mEngineer != null) {
                                if (mEngineer.getSex() != null && mEngineer.getSex().equals("1")) {
                                    mUserPtoto.setImageResource(R.mipmap.men);
                                } else {
                                    mUserPtoto.setImageResource(R.mipmap.women);
                                }
                            }
                        } else {
                            if (NetUtils.isOpenNetwork(EngineerInfoActivity.this)) {
                                OkHttpUtils.get().url(mEngineer.getHeadPortrait()).build().execute(
                                        new BitmapCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                DigitalApp.netWorkErrorTips(e.getMessage());
                                            }

                                            @Override
                                            public void onResponse(Bitmap response, int id) {
                                                if (response != null) {
                                                    mUserPtoto.setImageBitmap(response);
                                                }
                                            }
                                        }
                                );
                            } else {
                                ToastUtils.showDialogToast(EngineerInfoActivity.this, R.string.net_error);
                                // Returning here while offline skips the certificate list and
                                // level star below, so those keep whatever an earlier load put
                                // there.
                                return;
                            }
                        }
//认证证书的显示
                        List<EngineerCertificate> certificates = mEngineer.getEngineerCertificateList();
                        // Old certificate rows are removed only when the new list is non-empty, so
                        // a null or empty list leaves rows from an earlier load. Each certificate
                        // gets one textview_line row showing its name.
                        if (certificates != null && certificates.size() > 0) {
                            mLayoutCersContainer.removeAllViews();
                            for (int i = 0; i < certificates.size(); i++) {
                                View view = InflateUtils.inflate(R.layout.textview_line, null, false);
                                TextView cerTxt = (TextView) view.findViewById(R.id.textview_line_txt);
                                cerTxt.setText(certificates.get(i).getCfName());
                                mLayoutCersContainer.addView(view);
                            }
                        }
                        // The level image is set only when the server sends a level. Otherwise the
                        // star keeps its current image and visibility.
                        if (mEngineer.getLevelNum() != null) {
                            String levelNum = mEngineer.getLevelNum();
                            setLevelNumImage(levelNum);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setLevelNumImage(String levelNum) {
        // Levels "1" to "5" each map to one star image; for example "3" shows xthree. Any other
        // string hides the star with INVISIBLE, which keeps its space in the layout.
        switch (levelNum) {
            case "1":
                mLevelStar.setImageResource(R.mipmap.xone);
                break;

            case "2":
                mLevelStar.setImageResource(R.mipmap.xtwo);
                break;

            case "3":
                mLevelStar.setImageResource(R.mipmap.xthree);
                break;

            case "4":
                mLevelStar.setImageResource(R.mipmap.xfour);
                break;

            case "5":
                mLevelStar.setImageResource(R.mipmap.xfive);
                break;

            default:
                mLevelStar.setVisibility(View.INVISIBLE);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_programmer_info_rl_grade:
                openLevelDrawer();
                break;

            case R.id.activity_engineer_info_rl_cer:
                // The three section headers each toggle their own container through isVisible.
                isVisible(mLayoutCersContainer);
                break;

            case R.id.activity_engineer_info_intro_rl:
                isVisible(mIntroLlContainer);
                break;

            case R.id.activity_engineer_info_rl_evaluate:
                isVisible(mEvaluateLl);
                break;

            case R.id.activity_engineer_info_rl_good_eva:
                // "eva" carries the localized text of R.string.good rather than a fixed code, so
                // EvaluateActivity receives the label in the current locale.
                bundle.putString("eva", getResources().getString(R.string.good));
                bundle.putString("userId", userId);
                goTo(this, EvaluateActivity.class, bundle);
                break;

            case R.id.activity_engineer_info_rl_mid_eva:
                bundle.putString("eva", getResources().getString(R.string.mid));
                bundle.putString("userId", userId);
                goTo(this, EvaluateActivity.class, bundle);
                break;

            case R.id.activity_engineer_info_rl_bad_eva:
                bundle.putString("eva", getResources().getString(R.string.bad));
                bundle.putString("userId", userId);
                goTo(this, EvaluateActivity.class, bundle);
                break;

            case R.id.activity_engineer_info_iamge_iscollect:
                // The profile has not loaded yet, so there is no current state to flip.
                if (mEngineer == null) {
                    break;
                }
                if (NetUtils.isOpenNetwork(this)) {
                    // Sends 1 when the current state is "0" and 0 otherwise. The icon is not
                    // changed here; it changes only after the reload that the response triggers.
                    if (mEngineer.getIsCollect().equals("0")) {
                        getNetDataForCollectEngineer(1);
                    } else {
                        getNetDataForCollectEngineer(0);
                    }
                } else {
                    ToastUtils.showDialogToast(this, R.string.net_error);
                }
                break;
        }
    }

    /**
     * Clearing and re-inflating drawerlayout_stars on every tap keeps exactly one copy of the
     * level layout in the drawer.
     */
    private void openLevelDrawer() {
        mRightLayout.removeAllViews();
        mDrawerLayout.openDrawer(Gravity.RIGHT);
        View view = InflateUtils.inflate(R.layout.drawerlayout_stars, null, false);
        mRightLayout.addView(view);
    }

    /**
     * Switches between VISIBLE and GONE. INVISIBLE counts as not visible, so a section in that
     * state becomes VISIBLE on the next tap, and GONE releases the section's space in the layout.
     */
    private void isVisible(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends engineerId from mEngineer and collectStatus as a decimal string, "1" or "0", to the
     * save endpoint without showing a loading toast. On "success" it calls getNetData again so the
     * icon and counts reflect the server; any other result leaves the screen unchanged.
     */
    public void getNetDataForCollectEngineer(int collectStatus) {
        OkHttpUtils.get().url("http://203.0.113.10:8080/server/engineerCollect/save").addParams("engineerId", mEngineer.getUserId())
                .addParams("collectStatus", collectStatus + "")
                .addHeader("Content-type", "application/json")
                .addHeader("access_token", mToken)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DigitalApp.netWorkErrorTips(e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    if (obj.optString("result").equals("success")) {
                        if (NetUtils.isOpenNetwork(EngineerInfoActivity.this)) {
                            getNetData(userId);
                        } else {
                            ToastUtils.showDialogToast(EngineerInfoActivity.this, R.string.net_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
