/*
 * Manages saved videos on three ViewPager pages (download, history and favourite), each a
 * VideoManageCardPageFragment built for one cache type under a row of tab labels. Tapping a tab
 * moves the pager, and changing page restyles the tabs, so the two stay in step whichever one
 * moves. mEditing is state shared across all pages: the edit button flips it and pushes it to
 * every page.
 */
package com.evtetor.wdeg.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evtetor.wdeg.R;
import com.evtetor.wdeg.ui.fragment.VideoManageCardPageFragment;
import com.mappkit.flowapp.model.entity.ArticleCacheSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The edit button switches the remove buttons of all three pages on or off together.
 */
public class VideoManageActivity extends FullScreenBaseActivity implements View.OnClickListener {
    private View ivBack;
    private TextView tvEdit;
    /**
     * The order matches mPages: index 0 is download, 1 history and 2 favourite. selectTab and the
     * tab listeners depend on this.
     */
    private TextView[] mTabs;
    private ViewPager mViewPager;
    private final List<VideoManageCardPageFragment> mPages = new ArrayList<>();
    private boolean mEditing;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_video_manage;
    }

    @Override
    public void initView() {
        super.initView();
        ivBack = findViewById(R.id.iv_back);
        tvEdit = findViewById(R.id.tv_edit);
        mTabs = new TextView[]{findViewById(R.id.tv_tab_download), findViewById(R.id.tv_tab_history),
                findViewById(R.id.tv_tab_favorite)};
        mViewPager = findViewById(R.id.vp_video_manage);
    }

    @Override
    public void initData() {
        super.initData();
        // The pages must be added in the same order as mTabs, because one index picks both.
        mPages.add(VideoManageCardPageFragment.getInstance("下载", ArticleCacheSupport.CACHE_TYPE_DOWNLOAD));
        mPages.add(VideoManageCardPageFragment.getInstance("历史", ArticleCacheSupport.CACHE_TYPE_HISTORY));
        mPages.add(VideoManageCardPageFragment.getInstance("收藏", ArticleCacheSupport.CACHE_TYPE_FAVORITE));
        // getItem returns the instances kept in mPages, so enableRemove reaches the same fragments
        // the pager shows.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mPages.get(position);
            }

            @Override
            public int getCount() {
                return mPages.size();
            }
        });
        // A limit of 2 keeps both other pages alive, so none of the three is torn down while
        // swiping.
        mViewPager.setOffscreenPageLimit(2);
        // The pager starts on page 0, and onPageSelected is not called for that first page, so the
        // tab is highlighted here.
        selectTab(0);
    }

    @Override
    public void initListener() {
        super.initListener();
        ivBack.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        for (int i = 0; i < mTabs.length; i++) {
            // Copying to a final local gives each listener its own index rather than the loop
            // variable.
            final int index = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == position);
            // Opaque ARGB colours: the first is for the selected tab, the second for the rest.
            mTabs[i].setTextColor(i == position ? 0xFFFF7A00 : 0xFF666666);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                // Each tap flips the mode, swaps the button label and sets every page to match.
                // The first tap turns removal on everywhere, and the next turns it off.
                mEditing = !mEditing;
                tvEdit.setText(mEditing ? "完成" : "编辑");
                for (VideoManageCardPageFragment page : mPages) {
                    page.enableRemove(mEditing);
                }
                break;
        }
    }
}
