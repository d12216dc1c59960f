// Stand-in for the content-app framework (com.mappkit.flowapp, not available): base fragment with init hooks, lazy loadData on first visibility and EventBus helpers.
package com.mappkit.flowapp.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    protected Activity mActivity;
    private boolean mViewCreated;
    private boolean mLoaded;
    private boolean mVisible;

    protected abstract int getContentViewId();

    protected abstract void loadData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getContentViewId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        initListener();
        mViewCreated = true;
        if (getUserVisibleHint()) {
            changeVisible(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mViewCreated) {
            changeVisible(isVisibleToUser);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view starts without data, so it loads again when next visible.
        mViewCreated = false;
        mLoaded = false;
        mVisible = false;
    }

    private void changeVisible(boolean visible) {
        if (visible == mVisible) {
            return;
        }
        mVisible = visible;
        if (visible && !mLoaded) {
            mLoaded = true;
            loadData();
        }
        onFragmentVisibleChange(visible);
    }

    public void initView(View view) {
    }

    public void initData() {
    }

    public void initListener() {
    }

    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    public void registerEventBus(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregisterEventBus(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
