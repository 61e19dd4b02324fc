/*
 * Shows the entry screen for personal identity verification: initView sets up the title bar and
 * routes the single push row to this activity's click handler, and onClick opens
 * InputIdentityActivity when that row is tapped.
 */
package com.zalneno.gcs.service.activity.mine;

import android.view.View;
import android.widget.RelativeLayout;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;

public class IdentityApproveActivity extends AbsBaseActivity {


    @Override
    protected int setLayout() {
        return R.layout.activity_identityapprove;
    }

    @Override
    protected void initView() {
        super.initView();
        setTabBackVisible(true);
        setTabTitleText("个人信息认证");
        RelativeLayout identityRl=byView(R.id.activity_identity_push);
        // Clicks on the row reach onClick below, which switches on the view id.
        identityRl.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.activity_identity_push:
                //跳转到输入实名认证界面
                goTo(this,InputIdentityActivity.class);
                break;
        }
    }
}
