// Stand-in for the content-app framework (com.mappkit.flowapp, not available): one bottom tab, its channels as pages in a ViewPager under a row of channel titles.
package com.mappkit.flowapp.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mappkit.flowapp.R;
import com.mappkit.flowapp.model.entity.ChannelEntity;
import com.mappkit.flowapp.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class CardFrameFragment extends BaseFragment {
    private LinearLayout mChannelTabs;
    private ViewPager mViewPager;

    public static Fragment getInstance(JSONObject tab, Class<? extends CardFrameFragment> cls) {
        try {
            CardFrameFragment fragment = cls.getDeclaredConstructor().newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("tab", tab.toJSONString());
            fragment.setArguments(bundle);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.flowapp_fragment_card_frame;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mChannelTabs = view.findViewById(R.id.channel_tabs);
        mViewPager = view.findViewById(R.id.view_pager);
    }

    @Override
    public void initData() {
        super.initData();
        JSONArray array = JSON.parseObject(getArguments().getString("tab")).getJSONArray("channels");
        List<ChannelEntity> channels = array == null ? new ArrayList<>() : array.toJavaList(ChannelEntity.class);
        final List<Fragment> pages = getPageFragments(channels);
        mChannelTabs.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            final int index = i;
            TextView title = new TextView(getContext());
            title.setText(titleOf(pages.get(i), channels, i));
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            title.setPadding(padding, padding / 2, padding, padding / 2);
            title.setOnClickListener(v -> mViewPager.setCurrentItem(index));
            mChannelTabs.addView(title);
        }
        mViewPager.setOffscreenPageLimit(pages.size());
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectChannelTab(position);
            }
        });
        selectChannelTab(mViewPager.getCurrentItem());
    }

    /** The channel a page was built from: pages carry its url (PageFragment "channel", WebPageFragment "url"). */
    private String titleOf(Fragment page, List<ChannelEntity> channels, int index) {
        Bundle args = page.getArguments();
        Object channel = args == null ? null : args.get("channel");
        String url = channel instanceof ChannelEntity ? ((ChannelEntity) channel).getUrl()
                : args == null ? null : args.getString("url");
        for (ChannelEntity entity : channels) {
            if (entity.getUrl() != null && entity.getUrl().equals(url)) {
                return entity.getTitle();
            }
        }
        return index < channels.size() ? channels.get(index).getTitle() : "";
    }

    private void selectChannelTab(int position) {
        for (int i = 0; i < mChannelTabs.getChildCount(); i++) {
            TextView title = (TextView) mChannelTabs.getChildAt(i);
            title.setSelected(i == position);
            title.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    protected abstract List<Fragment> getPageFragments(List<ChannelEntity> channelEntityList);

    public void updateStatusColor() {
    }

    @Override
    protected void loadData() {
    }
}
