// Stand-in for the content-app framework (com.mappkit.flowapp, not available): paged card list (RecyclerView + BGARefreshLayout + StateView) fed by ApiService.getCards.
package com.mappkit.flowapp.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mappkit.flowapp.FlowApplication;
import com.mappkit.flowapp.R;
import com.mappkit.flowapp.model.bean.CardBean;
import com.mappkit.flowapp.model.bean.ResultBean;
import com.mappkit.flowapp.ui.adapter.CardAdapter;
import com.mappkit.flowapp.widget.StateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AbstractCardPageFragment extends PageFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    protected RecyclerView mRecyclerView;
    protected BGARefreshLayout mRefreshLayout;
    protected CardAdapter mAdapter;
    protected StateView mStateView;
    protected Map<String, String> mParams = new HashMap<>();
    protected int mPageSize = 20;
    protected int mPage;
    protected boolean loadMoreEndGone;

    @Override
    protected int getContentViewId() {
        return R.layout.flowapp_fragment_card_page;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mStateView = view.findViewById(R.id.state_view);
        initLayoutManager();
        initRefreshViewHolder();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData has set mAdapter for this view: a removal that empties it shows the empty layout.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                showListState();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        initCardAdapter();
    }

    protected void putParam(String key, String value) {
        mParams.put(key, value);
    }

    protected String getApiUrl() {
        return null;
    }

    @Override
    protected void loadData() {
        mStateView.showLoading();
        requestData(false);
    }

    @Override
    public void onLoadMoreRequested() {
        requestData(true);
    }

    protected void requestData(final boolean isLoadmore) {
        onRequestBefore(isLoadmore);
        FlowApplication.getInstance().apiService().getCards(getApiUrl(), mParams).enqueue(new Callback<ResultBean<List<CardBean>>>() {
            @Override
            public void onResponse(Call<ResultBean<List<CardBean>>> call, Response<ResultBean<List<CardBean>>> response) {
                ResultBean<List<CardBean>> resultBean = response.body();
                if (resultBean != null && resultBean.status == 0) {
                    onRequestSuccessState(isLoadmore, resultBean.data != null ? resultBean.data : new ArrayList<>());
                } else {
                    onRequestErrorState(isLoadmore);
                }
            }

            @Override
            public void onFailure(Call<ResultBean<List<CardBean>>> call, Throwable t) {
                onRequestFailure(isLoadmore);
            }
        });
    }

    protected void onRequestBefore(boolean isLoadmore) {
        int page = isLoadmore ? mPage + 1 : 1;
        putParam("page", String.valueOf(page));
        putParam("size", String.valueOf(mPageSize));
    }

    protected void onRequestSuccessState(boolean isLoadmore, List<CardBean> data) {
        if (isLoadmore) {
            mAdapter.addData(data);
        } else {
            mAdapter.setNewData(data);
        }
        mPage = isLoadmore ? mPage + 1 : 1;
        if (data.size() < mPageSize) {
            mAdapter.loadMoreEnd(loadMoreEndGone);
        } else {
            mAdapter.loadMoreComplete();
        }
        showListState();
        mRefreshLayout.endRefreshing();
    }

    protected void onRequestErrorState(boolean isLoadmore) {
        onRequestFailure(isLoadmore);
    }

    protected void onRequestFailure(boolean isLoadmore) {
        if (isLoadmore) {
            mAdapter.loadMoreFail();
        } else {
            showListState();
        }
        mRefreshLayout.endRefreshing();
    }

    private void showListState() {
        if (mAdapter.getData().isEmpty()) {
            mStateView.showEmpty();
        } else {
            mStateView.showContent();
        }
    }

    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    protected void initRefreshViewHolder() {
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getContext(), false));
        mRefreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                requestData(false);
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                return false;
            }
        });
    }

    protected void initCardAdapter() {
        mAdapter = new CardAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
    }
}
