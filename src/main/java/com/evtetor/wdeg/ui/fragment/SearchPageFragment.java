/*
 * Runs a keyword search against a remote endpoint and shows the result cards in a horizontally
 * scrolling two-row staggered grid. Keywords arrive as Strings on the event bus while the fragment
 * is started; each new one is stored, a loading view is shown and loadData fires. The keyword is
 * written into the request parameters before every request, and nothing is requested while it is
 * empty.
 */
package com.evtetor.wdeg.ui.fragment;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;

import com.evtetor.wdeg.R;
import com.evtetor.wdeg.WApplication;
import com.evtetor.wdeg.model.LiteCardRouter;
import com.mappkit.flowapp.model.bean.CardBean;
import com.mappkit.flowapp.ui.fragment.AbstractCardPageFragment;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchPageFragment extends AbstractCardPageFragment {
    private String mKeyWord;

    public static SearchPageFragment getInstance() {
        return new SearchPageFragment();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_lite_card_page;
    }

    @Override
    public void initData() {
        super.initData();

        // Sets the page size before initParams, so the first request already asks for 30 items.
        mPageSize = 30;
        initParams();
    }

    @Override
    public void initListener() {
        super.initListener();
        mAdapter.setOnCardListener(new LiteCardRouter(getActivity()));
    }

    @Override
    protected void initLayoutManager() {
        // Two spans in a horizontal staggered grid means two rows that scroll sideways.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
    }

    @Override
    protected String getApiUrl() {
        return "http://k.api-host.example/api/v1/search";
    }

    protected void initParams() {
        putParam("channel_id", "16");
        putParam("app_id", WApplication.getInstance().getAppModel().getAppId());
        // The keyword is only added here when already known, e.g. from setKeyWord; onRequestBefore
        // sets it again before each request anyway.
        if (!TextUtils.isEmpty(mKeyWord)) {
            putParam("keyword", mKeyWord);
        }
        putParam("article_type", "video");
        putParam("album", "1");
    }

    @Override
    protected void loadData() {
        // Without a keyword no request is made, so the page stays idle until a search arrives.
        if (!TextUtils.isEmpty(mKeyWord)) {
            super.loadData();
        }
    }

    @Override
    protected void onRequestBefore(boolean loadmore) {
        super.onRequestBefore(loadmore);
        // Overwrites the keyword parameter on every request, so a newer search replaces the one
        // stored by initParams or an earlier search.
        putParam("keyword", mKeyWord);
    }

    @Override
    protected void requestData(boolean loadmore) {
        super.requestData(loadmore);
    }

    @Override
    protected void onRequestSuccessState(boolean loadmore, List<CardBean> data) {
        // Every result card is given type 44, so all results share one card layout whatever type
        // the server sent.
        for (CardBean card : data) {
            card.typeId = 44L;
        }
        super.onRequestSuccessState(loadmore, data);
    }

    /**
     * Called on the main thread for each posted String. A repeated keyword is ignored, but the
     * first one always reloads because mKeyWord is still null. The play-history notice
     * "history_change" travels on the same bus and is not a keyword.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void search(String keyword) {
        if ("history_change".equals(keyword)) {
            return;
        }
        if (mKeyWord == null || !TextUtils.equals(keyword, mKeyWord)) {
            mKeyWord = keyword;
            mStateView.showLoading();
            loadData();
        }
    }

    /**
     * Only stores the keyword; a later search event with the same text is then ignored and
     * triggers no load.
     */
    public void setKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means keywords posted while the
        // fragment is stopped are never received.
        registerEventBus(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterEventBus(this);
    }
}
