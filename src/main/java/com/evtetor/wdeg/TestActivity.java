/*
 * Bare activity that only shows the activity_me layout.
 */
package com.evtetor.wdeg;

import com.mappkit.flowapp.ui.base.BaseActivity;

public class TestActivity extends BaseActivity {
    @Override
    protected int getContentViewId() {
        return R.layout.activity_me;
    }
}
