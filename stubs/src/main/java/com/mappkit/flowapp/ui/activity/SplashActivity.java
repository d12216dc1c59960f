// Stand-in for the content-app framework (com.mappkit.flowapp, not available): splash activity that hands over to onStartActivity once created.
package com.mappkit.flowapp.ui.activity;

import android.os.Bundle;

import com.mappkit.flowapp.ui.base.BaseActivity;

public abstract class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onStartActivity();
    }

    protected abstract void onStartActivity();

    protected abstract void onStartMainActivity();
}
