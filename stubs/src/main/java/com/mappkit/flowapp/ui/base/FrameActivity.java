// Stand-in for the content-app framework (com.mappkit.flowapp, not available): activity with a bottom TabBar switching the tab fragments built from assets/app_config.json.
package com.mappkit.flowapp.ui.base;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mappkit.flowapp.R;
import com.mappkit.flowapp.widget.TabBar;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class FrameActivity extends BaseActivity {
    protected TabBar mTabBar;
    private List<Fragment> mFragments = new ArrayList<>();
    private int mCurrent;

    @Override
    public void initView() {
        super.initView();
        mTabBar = findViewById(R.id.frame_tab_bar);
    }

    protected void loadData() {
        JSONObject config;
        try (InputStream in = getAssets().open("app_config.json")) {
            config = JSON.parseObject(in, StandardCharsets.UTF_8, JSONObject.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        initTabBar(config);
        mFragments = getFrameFragments(config.getJSONArray("tabs"));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            fragment.setUserVisibleHint(i == mCurrent);
            ft.add(R.id.frame_content, fragment);
            if (i != mCurrent) {
                ft.hide(fragment);
            }
        }
        ft.commit();
        mTabBar.setSelected(mCurrent);
    }

    protected void initTabBar(JSONObject appConfig) {
        JSONArray tabs = appConfig.getJSONArray("tabs");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
            titles.add(tabs.getJSONObject(i).getString("title"));
        }
        JSONObject tabBar = appConfig.getJSONObject("tab_bar");
        mTabBar.setColors(Color.parseColor(tabBar.getString("text_color")),
                Color.parseColor(tabBar.getString("text_color_selected")));
        mTabBar.setTabs(titles);
        mTabBar.setOnTabSelectedListener(this::showFragment);
    }

    private void showFragment(int index) {
        if (index == mCurrent) {
            return;
        }
        Fragment old = mFragments.get(mCurrent);
        Fragment current = mFragments.get(index);
        getSupportFragmentManager().beginTransaction().hide(old).show(current).commit();
        old.setUserVisibleHint(false);
        current.setUserVisibleHint(true);
        mCurrent = index;
    }

    protected abstract List<Fragment> getFrameFragments(JSONArray tabs);

    protected boolean isMainActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (isMainActivity()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
