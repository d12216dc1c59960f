/*
 * Main screen built on FrameActivity: it binds the header buttons, builds one LiteFrameFragment
 * per tab from the JSON tab config, and picks the head image from the stored baby info on each
 * resume. The return-to-top button talks to the fragments through EventBus strings: a click posts
 * "return_top", and String events delivered to returnTopViewVisible show or hide the button. The
 * bus is joined in onStart and left in onDestroy. A version check runs three seconds after data
 * loads.
 */
package com.evtetor.wdeg;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtetor.wdeg.ui.activity.MeActivity;
import com.evtetor.wdeg.ui.activity.SearchActivity;
import com.evtetor.wdeg.ui.activity.VideoManageActivity;
import com.evtetor.wdeg.ui.fragment.LiteFrameFragment;
import com.mappkit.flowapp.model.bean.BabyInfoBean;
import com.mappkit.flowapp.ui.base.FrameActivity;
import com.mappkit.flowapp.utils.BabyInfoUtil;
import com.mappkit.flowapp.utils.StatusBarUtil;
import com.mappkit.flowapp.utils.UpgradeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends FrameActivity {
    private ImageView mBtnSearch, mBtnHistory, mBtnMe, mBtnReturnTop;
    private ImageView mBgImg;
    private BabyInfoBean mBabyInfoBean;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        super.initView();
        mBtnSearch = findViewById(R.id.iv_search);
        mBtnHistory = findViewById(R.id.iv_history);
        mBtnMe = findViewById(R.id.iv_head_img);
        mBtnReturnTop = findViewById(R.id.iv_return_top);
        mBgImg = findViewById(R.id.bg_img);
    }

    @Override
    public void initData() {
        super.initData();
        // loadData runs at once, while the upgrade check is posted 3000 ms later on a Handler tied
        // to the calling thread's looper.
        loadData();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UpgradeUtils.checkVersion(MainActivity.this, false);
            }
        }, 3000);
    }

    @Override
    public void initListener() {
        super.initListener();
        mBtnReturnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a plain String is posted, so any subscriber taking String events receives
                // it.
                EventBus.getDefault().post("return_top");
            }
        });
        mBtnMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MeActivity.class));
            }
        });
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });
        mBtnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, VideoManageActivity.class));
            }
        });
    }

    @Override
    protected List<Fragment> getFrameFragments(JSONArray tabs) {
        List<Fragment> fragments = new ArrayList<>();
        // One fragment per tab, in array order; an empty array gives an empty list and no pages.
        for (int i = 0; i < tabs.size(); i++) {
            JSONObject tab = tabs.getJSONObject(i);
            // The cast holds only if getInstance builds an instance of the class it is given.
            LiteFrameFragment frameFragment = (LiteFrameFragment) LiteFrameFragment.getInstance(tab, LiteFrameFragment.class);
            // Only the first tab, index 0, gets setShowHistory(true); every later tab gets false.
            frameFragment.setShowHistory(i == 0);
            fragments.add(frameFragment);
        }
        return fragments;
    }

    @Override
    protected boolean isMainActivity() {
        return true;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.hideBottomUIMenu(this);
        StatusBarUtil.setTranslucentForImageView(this, 0, mBgImg);
    }

    @Override
    protected void initTabBar(JSONObject appConfig) {
        super.initTabBar(appConfig);

        // Runs after the base tab-bar setup, so these 65 by 65 sizes replace any size it applied.
        mTabBar.setIconHeight(65);
        mTabBar.setIconWidth(65);
    }

    private void loadBabyHeadImg() {
        mBabyInfoBean = BabyInfoUtil.getBabyInfo();
        // A null bean gives the default image, sex 1 the boy image, and any other sex value, such
        // as 0 or 2, the girl image.
        if (mBabyInfoBean == null) {
            mBtnMe.setImageResource(R.mipmap.hone_img_def);
        } else if (mBabyInfoBean.sex == 1) {
            mBtnMe.setImageResource(R.mipmap.hone_img_boy);
        } else {
            mBtnMe.setImageResource(R.mipmap.hone_img_girl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so changes to the stored baby info show as soon as this screen
        // returns to the front.
        loadBabyHeadImg();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerEventBus(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus(this);
    }

    @Subscribe
    public void returnTopViewVisible(String visible) {
        // Only the exact string "visible" shows the button; any other String, "return_top"
        // included, hides it.
        if (visible.equals("visible")) {
            mBtnReturnTop.setVisibility(View.VISIBLE);
        } else {
            mBtnReturnTop.setVisibility(View.GONE);
        }
    }
}
