// Stand-in for the content-app framework (com.mappkit.flowapp, not available): base activity running content view and init hooks in order, plus EventBus helpers.
package com.mappkit.flowapp.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getContentViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        setStatusBar();
        initView();
        initData();
        initListener();
    }

    protected void setStatusBar() {
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initListener() {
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
