/*
 * Shows the home screen's seven function icons and turns each tap into a call to the inherited
 * goTo with one activity class. The layout comes from setLayout. initView binds the seven
 * ImageView fields through byView, and initData then registers this fragment as the click listener
 * on each of them. onClick maps the tapped view's id to its activity, so all seven icons share one
 * listener.
 */
package com.zalneno.gcs.service.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.home.BreakdownActivity;
import com.zalneno.gcs.service.activity.home.EquipmentActivity;
import com.zalneno.gcs.service.activity.home.InstallAcitivity;
import com.zalneno.gcs.service.activity.home.OtherActivity;
import com.zalneno.gcs.service.activity.home.PlanActivity;
import com.zalneno.gcs.service.activity.home.RemoteActivity;
import com.zalneno.gcs.service.activity.home.TrainingActivity;

public class HomeFragment extends AbsBaseFragment implements View.OnClickListener {

    @Override
    protected int setLayout() {
        return R.layout.fragment_home;
    }

    /**
     * The arguments Bundle is empty; it is attached only so the fragment carries a non-null
     * arguments object.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bound in initView; the numbers match the icon_fragment_home_1..7 view ids one to one.
     */
    private ImageView mIconfun1, mIconfun2, mIconfun3, mIconfun4, mIconfun5,
            mIconfun6, mIconfun7;

    @Override
    protected void initView() {
        mIconfun1 = byView(R.id.icon_fragment_home_1);
        mIconfun2 = byView(R.id.icon_fragment_home_2);
        mIconfun3 = byView(R.id.icon_fragment_home_3);
        mIconfun4 = byView(R.id.icon_fragment_home_4);
        mIconfun5 = byView(R.id.icon_fragment_home_5);
        mIconfun6 = byView(R.id.icon_fragment_home_6);
        mIconfun7 = byView(R.id.icon_fragment_home_7);
    } 

    /**
     * Dereferences every icon field, so it must run after initView has bound them, or the first
     * setOnClickListener throws a NullPointerException.
     */
    @Override
    protected void initData() {
        mIconfun1.setOnClickListener(this);
        mIconfun2.setOnClickListener(this);
        mIconfun3.setOnClickListener(this);
        mIconfun4.setOnClickListener(this);
        mIconfun5.setOnClickListener(this);
        mIconfun6.setOnClickListener(this);
        mIconfun7.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Icons 1 to 7 go to Install, Breakdown, Equipment, Plan, Remote, Training and Other in
        // that order. Icon 1 writes no log line, and icon 4 logs before calling goTo instead of
        // after. An id that matches no case is ignored.
        switch (v.getId()) {
            // 安装入口
            case R.id.icon_fragment_home_1:
                goTo(InstallAcitivity.class);
                break;
            case R.id.icon_fragment_home_2:
                goTo(BreakdownActivity.class);
                Log.d("HomeFragment", "点击了2");
                break;
            case R.id.icon_fragment_home_3:
                goTo(EquipmentActivity.class);
                Log.d("HomeFragment", "点击了3");
                break;
            case R.id.icon_fragment_home_4:
                Log.d("HomeFragment", "点击了4");
                goTo(PlanActivity.class);
                break;
            case R.id.icon_fragment_home_5:
                goTo(RemoteActivity.class);
                Log.d("HomeFragment", "点击了5");
                break;
            case R.id.icon_fragment_home_6:
                goTo(TrainingActivity.class);
                Log.d("HomeFragment", "点击了6");
                break;
            case R.id.icon_fragment_home_7:
                goTo(OtherActivity.class);
                Log.d("HomeFragment", "点击了7");
                break;
        }
    }
}
