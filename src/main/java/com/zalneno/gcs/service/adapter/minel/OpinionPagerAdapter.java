/*
 * Adds nothing to OrdersViewPagerAdapter for the opinion page; it passes the fragment manager and
 * the fragment list straight to it.
 */
package com.zalneno.gcs.service.adapter.minel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zalneno.gcs.service.adapter.orderwh.OrdersViewPagerAdapter;

import java.util.List;

/**
 * 意见建议反馈页（提建议、您的建议）的ViewPager适配器，标签由 OpinionActivity 设置
 */
public class OpinionPagerAdapter extends OrdersViewPagerAdapter {

    public OpinionPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
