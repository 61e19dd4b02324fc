package com.zalneno.gcs.service.adapter.minel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 意见建议反馈页（提建议、您的建议）的ViewPager适配器，标签由 OpinionActivity 设置
 */
public class OpinionPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public OpinionPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
