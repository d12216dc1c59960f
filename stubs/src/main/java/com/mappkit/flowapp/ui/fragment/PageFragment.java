// Stand-in for the content-app framework (com.mappkit.flowapp, not available): fragment for one channel, created reflectively with the channel in its arguments.
package com.mappkit.flowapp.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mappkit.flowapp.model.entity.ChannelEntity;
import com.mappkit.flowapp.ui.base.BaseFragment;

public abstract class PageFragment extends BaseFragment {
    protected ChannelEntity channelEntity;

    public static Fragment getInstance(ChannelEntity e, Class<? extends PageFragment> cls) {
        try {
            PageFragment fragment = cls.getDeclaredConstructor().newInstance();
            Bundle bundle = new Bundle();
            bundle.putSerializable("channel", e);
            fragment.setArguments(bundle);
            return fragment;
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            channelEntity = (ChannelEntity) bundle.getSerializable("channel");
        }
    }
}
