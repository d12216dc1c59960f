// Stand-in for the content-app framework (com.mappkit.flowapp, not available): card list whose API URL is its channel's URL.
package com.mappkit.flowapp.ui.fragment;

public class CardPageFragment extends AbstractCardPageFragment {

    @Override
    protected String getApiUrl() {
        return channelEntity == null ? null : channelEntity.getUrl();
    }
}
