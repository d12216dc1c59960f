/*
 * Adds to the generic card page a page size of 30, a click router labelled from the API URL's
 * "label" parameter, an analytics event on becoming visible, and return-to-top tracking. Each
 * scroll and each time the page becomes visible re-run visibleAndHideReturnTop, which compares the
 * first visible position with a threshold and posts only when the state flips. A scroll listener
 * from outside can be set before or after the RecyclerView exists, and it gets attached in both
 * cases.
 */
package com.evtetor.wdeg.ui.fragment;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evtetor.wdeg.R;
import com.evtetor.wdeg.model.LiteCardRouter;
import com.evtetor.wdeg.widget.ExceptionStaggeredGridLayoutManager;
import com.mappkit.flowapp.ui.fragment.CardPageFragment;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Card page in two rows that scroll sideways, with pull-down refresh off. It broadcasts the
 * return-to-top button state as the strings "visible" and "gone", and listens for "return_top".
 */
public class LiteCardPageFragment extends CardPageFragment {
    private static final String TAG = LiteCardPageFragment.class.getSimpleName();
    /**
     * The last state posted on the EventBus, so "visible" and "gone" are each posted once per
     * change and not on every scroll callback.
     */
    private boolean returnTopVisible = false;
    /**
     * If this is set before the view is built, initListener attaches it, and setOnScrollListener
     * handles later replacements.
     */
    protected RecyclerView.OnScrollListener mOnScrollListener;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_lite_card_page;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
    }

    @Override
    public void initData() {
        super.initData();
        // This is set after super.initData(), so 30 replaces whatever value the parent's initData
        // left.
        mPageSize = 30;
    }

    @Override
    protected void initLayoutManager() {
        // Two spans with horizontal orientation lay the cards out as two rows.
        ExceptionStaggeredGridLayoutManager layoutManager = new ExceptionStaggeredGridLayoutManager(2, ExceptionStaggeredGridLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initRefreshViewHolder() {
        super.initRefreshViewHolder();
        mRefreshLayout.setPullDownRefreshEnable(false);
        loadMoreEndGone = true;
    }

    @Override
    public void initListener() {
        super.initListener();
        LiteCardRouter liteCardRouter = new LiteCardRouter(getActivity());
        mAdapter.setOnCardListener(liteCardRouter);
        // The label is null when the API URL is empty or has no label parameter.
        liteCardRouter.setLabel(getLabel());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleAndHideReturnTop();
            }
        });
        // Attaches a listener that was handed over through setOnScrollListener while mRecyclerView
        // was still null.
        if (mOnScrollListener != null) {
            mRecyclerView.addOnScrollListener(mOnScrollListener);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Nothing happens when the page is hidden. On show, the channel title is logged under
        // "ClickEvent", with "no title" for an empty title, and the return-top check runs again so
        // the shared button matches this page.
        if (isVisible) {
            if (channelEntity != null) {
                String title = channelEntity.getTitle();
                if (TextUtils.isEmpty(title)) {
                    title = "no title";
                }
                MobclickAgent.onEvent(mActivity, "ClickEvent", title);
            }
            visibleAndHideReturnTop();
        }
    }

    /**
     * Replaces the held listener: the one held before is detached from the RecyclerView and the
     * new one attached.
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        if (mOnScrollListener != null) {
            if (mRecyclerView != null) {
                mRecyclerView.removeOnScrollListener(mOnScrollListener);
            }
        }
        mOnScrollListener = onScrollListener;
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(mOnScrollListener);
        }
    }

    public String getLabel() {
        // For example, a URL ending in "?label=toddler" gives "toddler".
        String url = getApiUrl();
        String label = null;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            label = uri.getQueryParameter("label");
        }
        return label;
    }

    @Subscribe
    public void returnFirstItem(String msg){
        if (msg.equals("return_top")){
            if (mRecyclerView != null){
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with the unregister in onDestroy.
        registerEventBus(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus(this);
    }

    private void visibleAndHideReturnTop(){
        // The cast relies on the layout manager set in initLayoutManager, and the array has one
        // slot per span.
        ExceptionStaggeredGridLayoutManager layoutManager  = (ExceptionStaggeredGridLayoutManager) mRecyclerView.getLayoutManager();
        int[] positions = new int[2];
        layoutManager.findFirstVisibleItemPositions(positions);
        // Only the first span's position is compared. If positions[0] goes from 2 to 5, "visible"
        // is posted once, scrolling on to 9 posts nothing, and coming back to 3 posts "gone".
        if (positions[0] > 3 && !returnTopVisible){
            returnTopVisible = true;
            EventBus.getDefault().post("visible");
        } else if (positions[0] <= 3 && returnTopVisible){
            returnTopVisible = false;
            EventBus.getDefault().post("gone");
        }
    }
}
