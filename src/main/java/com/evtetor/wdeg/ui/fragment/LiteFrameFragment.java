/*
 * Builds a frame's pages from a channel list, choosing a page class by channel type, with a flag
 * that swaps the plain card page for the history card page.
 */
package com.evtetor.wdeg.ui.fragment;

import android.support.v4.app.Fragment;

import com.mappkit.flowapp.model.entity.ChannelEntity;
import com.mappkit.flowapp.ui.fragment.CardFrameFragment;
import com.mappkit.flowapp.ui.fragment.PageFragment;
import com.mappkit.flowapp.ui.fragment.WebPageFragment;

import java.util.ArrayList;
import java.util.List;

public class LiteFrameFragment extends CardFrameFragment {

    /**
     * This is read only while getPageFragments runs, so setShowHistory has to be called before the
     * pages are built to take effect.
     */
    private boolean mIsShowHistory;

    @Override
    protected List<Fragment> getPageFragments(List<ChannelEntity> channelEntityList) {
        List<Fragment> fragmentList = new ArrayList<>();
        for (ChannelEntity entity : channelEntityList) {
            Fragment fragment;
            // Channels of TYPE_API get no page, so the result can be shorter than the input, while
            // the pages keep the channels' relative order.
            if (!ChannelEntity.TYPE_API.equals(entity.getType())) {
                if (ChannelEntity.TYPE_CARD_API.equals(entity.getType())) {
                    if (mIsShowHistory){
                        fragment = PageFragment.getInstance(entity, HomeLiteCardPageFrament.class);
                    } else {
                        fragment = PageFragment.getInstance(entity, LiteCardPageFragment.class);
                    }
                } else {
                    // Any type other than TYPE_API and TYPE_CARD_API becomes a web page that loads
                    // the channel URL.
                    fragment = WebPageFragment.getInstance(entity.getUrl());
                }
                fragmentList.add(fragment);
            }
        }
        return fragmentList;
    }

    @Override
    public void updateStatusColor() {

    }

    public void returnTop() {

    }

    public void setShowHistory(boolean isShow){
        mIsShowHistory = isShow;
    }

}
