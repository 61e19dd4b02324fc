/*
 * Hosts the order lists in a ViewPager with four tabs: all, tendering, doing and finished. Each
 * tab has its own child fragment, built through the child fragment manager. onCreateView inflates
 * the layout once and reuses it. onViewCreated binds the tab bar and pager. onActivityCreated
 * builds the pages and wires the tabs. When the host activity implements IOrderFragmentPassValue,
 * the key of the visible tab ("all", "tendering", "doing" or "finish") is sent to it. This happens
 * on every resume and on every tab selection.
 */
package com.zalneno.gcs.service.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.order.IOrderFragmentPassValue;
import com.zalneno.gcs.service.adapter.orderwh.OrdersViewPagerAdapter;
import com.zalneno.gcs.service.fragment.orderwh.OrdersAllFragment;
import com.zalneno.gcs.service.fragment.orderwh.OrdersDoingFragment;
import com.zalneno.gcs.service.fragment.orderwh.OrdersFinishedFragment;
import com.zalneno.gcs.service.fragment.orderwh.OrdersTenderingFragment;

import java.util.ArrayList;

public class OrderFragment extends Fragment {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragmentLists;
    private View mView;
    private IOrderFragmentPassValue iOrderFragmentPassValue;
    /**
     * Labels for tabs 0 to 3, in the same order as the pages and the keys sent through passValue.
     */
    private final String[] mTabStr = {"全部", "招标中", "实施中", "已完成"};


    public static OrderFragment newInstance() {
        Bundle args = new Bundle();
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached across view re-creations. Before it is returned again it is
        // detached from its old parent, because a view that still has a parent cannot be added to
        // another container.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_order, container, false);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    protected void initView() {
        mTabLayout = (TabLayout) mView.findViewById(R.id.fragment_order_tab);
        mViewPager = (ViewPager) mView.findViewById(R.id.fragment_order_vp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityCreated has already run, so the pager is bound. A position outside 0 to 3
        // sends nothing.
        int position = mViewPager.getCurrentItem();
        if (position == 0) {
            if (iOrderFragmentPassValue != null) {
                iOrderFragmentPassValue.passValue("all");
            }
        } else if (position == 1) {
            if (iOrderFragmentPassValue != null) {
                iOrderFragmentPassValue.passValue("tendering");
            }
        } else if (position == 2) {
            if (iOrderFragmentPassValue != null) {
                iOrderFragmentPassValue.passValue("doing");
            }
        } else if (position == 3) {
            if (iOrderFragmentPassValue != null) {
                iOrderFragmentPassValue.passValue("finish");
            }
        }
    }

    protected void initData() {
        // Left null when the host activity does not implement the interface; every passValue call
        // is guarded against that.
        if (getActivity() instanceof IOrderFragmentPassValue) {
            iOrderFragmentPassValue = (IOrderFragmentPassValue) getActivity();
        }
        mFragmentLists = new ArrayList<>();
        mFragmentLists.add(OrdersAllFragment.newInstance());
        mFragmentLists.add(OrdersTenderingFragment.newInstance());
        mFragmentLists.add(OrdersDoingFragment.newInstance());
        mFragmentLists.add(OrdersFinishedFragment.newInstance());
        // With four pages and a limit of 4, every page stays alive while another one is shown.
        mViewPager.setOffscreenPageLimit(4);
        OrdersViewPagerAdapter adapter = new OrdersViewPagerAdapter(getChildFragmentManager(), mFragmentLists);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The listener moves the pager itself, without animation, and then reports the
                // selected tab's key to the host.
                mViewPager.setCurrentItem(tab.getPosition(), false);
                if (tab.getPosition() == 0) {
                    if (iOrderFragmentPassValue != null) {
                        iOrderFragmentPassValue.passValue("all");
                    }
                } else if (tab.getPosition() == 1) {
                    if (iOrderFragmentPassValue != null) {
                        iOrderFragmentPassValue.passValue("tendering");
                    }
                } else if (tab.getPosition() == 2) {
                    if (iOrderFragmentPassValue != null) {
                        iOrderFragmentPassValue.passValue("doing");
                    }
                } else if (tab.getPosition() == 3) {
                    if (iOrderFragmentPassValue != null) {
                        iOrderFragmentPassValue.passValue("finish");
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Runs after setupWithViewPager has created the tabs, so these labels replace whatever
        // titles the adapter supplied. getTabAt returns null if fewer than four tabs exist.
        for (int i = 0; i < mTabStr.length; i++) {
            mTabLayout.getTabAt(i).setText(mTabStr[i]);
        }
    }
}
