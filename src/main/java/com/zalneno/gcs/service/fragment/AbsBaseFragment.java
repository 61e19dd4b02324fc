/*
 * Base for fragments that supply a layout id and two setup hooks. The lifecycle runs them in a
 * fixed order: onAttach stores the context, onCreateView inflates setLayout(), onViewCreated calls
 * initView, then onActivityCreated calls initData. This means initData always runs after the views
 * are found in initView.
 */
package com.zalneno.gcs.service.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：setLayout 给布局，initView 找控件，initData 加载数据
 */
public abstract class AbsBaseFragment extends Fragment {

    protected Context context;

    /**
     * 设置布局
     * @return 布局id
     */
    protected abstract int setLayout();

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false so that the fragment manager, not the inflater, attaches the view to the
        // container.
        return inflater.inflate(setLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * 通过id获取控件
     *
     * @param id 控件id
     * @param <T> 控件具体类型
     * @return 控件
     */
    protected <T extends View> T byView(int id) {
        // getView() is null before onCreateView returns, so call this from initView or later. The
        // unchecked cast throws ClassCastException where the result is assigned to the wrong view
        // type.
        return (T) getView().findViewById(id);
    }

    /**
     * 跳转Activity
     */
    protected void goTo(Class<? extends Activity> to) {
        startActivity(new Intent(context, to));
    }

    /**
     * 跳转Activity 并携带数据
     */
    protected void goTo(Class<? extends Activity> to, Bundle extras) {
        Intent intent = new Intent(context, to);
        intent.putExtras(extras);
        startActivity(intent);
    }
}
