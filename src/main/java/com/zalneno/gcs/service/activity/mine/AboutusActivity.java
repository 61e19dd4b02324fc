/*
 * Screen built on the shared base activity that returns layout id 0 and adds nothing to the base
 * class's view setup or click handling.
 */
package com.zalneno.gcs.service.activity.mine;

import android.view.View;

import com.zalneno.gcs.service.activity.AbsBaseActivity;

public class AboutusActivity extends AbsBaseActivity {

    @Override
    protected int setLayout() {
        return 0;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
