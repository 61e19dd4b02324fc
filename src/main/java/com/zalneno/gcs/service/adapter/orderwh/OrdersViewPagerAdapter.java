/*
 * Supplies the order tabs' pages from a fixed list of fragments, and list order is tab order.
 * FragmentPagerAdapter calls getItem only for a page it has not created yet and keeps that
 * instance afterwards.
 */
package com.zalneno.gcs.service.adapter.orderwh;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 订单页（全部、招标中、实施中、已完成）的ViewPager适配器，标签文字由 OrderFragment 设置
 */
public class OrdersViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public OrdersViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
