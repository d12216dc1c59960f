/*
 * Hides the bottom system UI on every resume, so full-screen mode comes back after returning from
 * another screen.
 */
package com.evtetor.wdeg.ui.activity;

import com.mappkit.flowapp.ui.base.BaseActivity;
import com.mappkit.flowapp.utils.StatusBarUtil;

public abstract class FullScreenBaseActivity extends BaseActivity {

    @Override
    protected void setStatusBar() {
        StatusBarUtil.hideBottomUIMenu(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBar();
    }
}
