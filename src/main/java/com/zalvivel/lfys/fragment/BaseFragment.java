package com.zalvivel.lfys.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.zalvivel.lfys.activity.BaseActivity;

/**
 * Fragment基类：按getLayoutId()加载布局，注入控件后调用initViews
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /** 所在的Activity */
    protected BaseActivity context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (BaseActivity) getActivity();
        View view = inflater.inflate(getLayoutId(), container, false);
        ViewUtils.inject(this, view);
        initViews();
        return view;
    }

    /**
     * 布局id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    protected void initViews() {
    }

    @Override
    public void onClick(View v) {
    }
}
