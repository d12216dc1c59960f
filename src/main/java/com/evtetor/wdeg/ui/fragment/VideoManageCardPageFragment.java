/*
 * Lists items the user has downloaded, watched or favorited, read from a local cache instead of
 * the network. The tab and cache type come from the fragment arguments; the cache type picks the
 * empty-state layout and, together with the data and article type hooks, names the cache to read.
 * Each cached entry becomes one card, and the whole cache is delivered at once, so paging is
 * switched off. In remove mode every card shows a remove button, and removing deletes the cache
 * entry and, for downloads, the downloaded media files; removals from history also post
 * "history_change" on the event bus.
 */
package com.evtetor.wdeg.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evtetor.wdeg.R;
import com.evtetor.wdeg.model.LiteCardRouter;
import com.mappkit.flowapp.download.DownloadUtils;
import com.mappkit.flowapp.model.bean.AlbumBean;
import com.mappkit.flowapp.model.bean.ArticleBean;
import com.mappkit.flowapp.model.bean.CardBean;
import com.mappkit.flowapp.model.entity.ArticleCacheSupport;
import com.mappkit.flowapp.model.entity.CacheDataEntity;
import com.mappkit.flowapp.ui.adapter.CardAdapter;
import com.mappkit.flowapp.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.callback.FindMultiCallback;

public class VideoManageCardPageFragment extends LiteCardPageFragment {
    private static final String TAG = VideoManageCardPageFragment.class.getSimpleName();

    protected static final String KEY_TAB = "key_tab";
    protected static final String KEY_TYPE = "key_type";

    protected String mTab;
    protected String mType;
    private boolean mEnableRemove;

    /**
     * The tab and cache type travel in the arguments bundle so they are restored if the system
     * recreates the fragment.
     */
    public static VideoManageCardPageFragment getInstance(String tab, String type) {
        VideoManageCardPageFragment fragment = new VideoManageCardPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TAB, tab);
        bundle.putString(KEY_TYPE, type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
    }

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTab = bundle.getString(KEY_TAB);
            mType = bundle.getString(KEY_TYPE);
        }

        // Builds the adapter before the empty view is chosen; a type other than download, history
        // or favorite keeps the default empty layout.
        initCardAdapter();
        if (!TextUtils.isEmpty(mType)) {
            if (mType.equals(ArticleCacheSupport.CACHE_TYPE_DOWNLOAD)) {
                mStateView.setEmptyResource(R.layout.layout_video_manage_download_empty);
            } else if (mType.equals(ArticleCacheSupport.CACHE_TYPE_HISTORY)) {
                mStateView.setEmptyResource(R.layout.layout_video_manage_history_empty);
            } else if (mType.equals(ArticleCacheSupport.CACHE_TYPE_FAVORITE)) {
                mStateView.setEmptyResource(R.layout.layout_video_manage_favorite_empty);
            }
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        LiteCardRouter router = new LiteCardRouter(getActivity());
        // getLabel gives null here because getApiUrl is null, so the router gets a null label
        // unless a subclass returns a URL.
        router.setLabel(getLabel());
        mAdapter.setOnCardListener(router);
    }

    @Override
    protected String getApiUrl() {
        return null;
    }

    @Override
    protected void requestData(boolean loadmore) {
        // Bypasses the network request path but still runs the pre-request step so state is
        // prepared as for a normal load.
        onRequestBefore(loadmore);

        final int typeId = getCardTypeId();
        final String articleType = getArticleType();
        final String dataType = getDataType();
        final String cacheName = ArticleCacheSupport.computeCacheName(mType, dataType, articleType);

        // 从本地缓存读取数据，而不是请求网络
        ArticleCacheSupport.findAsync(cacheName).listen(new FindMultiCallback() {
            @Override
            public <T> void onFinish(List<T> list) {
                List<CardBean> cards = new ArrayList<>();
                // The unchecked cast assumes the cache query returns CacheDataEntity rows.
                for (CacheDataEntity entity : (List<CacheDataEntity>) list) {
                    CardBean cardBean = new CardBean();
                    cardBean.typeId = typeId;
                    cardBean.itemList = new ArrayList<>();

                    // An article entry becomes the card's single item, an album entry fills the
                    // album field and leaves itemList empty; any other data type yields an empty
                    // card.
                    if (ArticleCacheSupport.DATA_TYPE_ARTICLE.equals(dataType)) {
                        cardBean.itemList.add(ArticleCacheSupport.parseArticleBean(entity.getData()));
                    } else if (ArticleCacheSupport.DATA_TYPE_ALBUM.equals(dataType)) {
                        cardBean.album = ArticleCacheSupport.parseAlbumBean(entity.getData());
                    }

                    cards.add(cardBean);
                }

                onRequestSuccessState(loadmore, cards);
            }
        });
    }

    @Override
    protected void initCardAdapter() {
        mAdapter = new CardAdapter() {
            @Override
            protected void convert(BaseViewHolder helper, CardBean item) {
                super.convert(helper, item);
                // Layouts without a remove button return null here and are left alone.
                View btnRemove = helper.getView(R.id.btn_remove);
                if (btnRemove != null) {
                    if (mEnableRemove) {
                        btnRemove.setVisibility(View.VISIBLE);
                    } else {
                        btnRemove.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onItemRemove(BaseQuickAdapter adapter, View view, int position) {
                CardBean cardBean = (CardBean) adapter.getItem(position);
                Object o = cardBean.getFirstItem();
                // A card with an album is removed as an album even if it also has items; only
                // album-less cards fall back to their first item when it is an article.
                if (cardBean.album != null) {
                    removeAlbumCacheData(cardBean.album);
                } else if (o instanceof ArticleBean) {
                    removeArticleCacheData((ArticleBean) o);
                }
                super.onItemRemove(adapter, view, position);
                if (ArticleCacheSupport.CACHE_TYPE_HISTORY.equals(mType)) {
                    EventBus.getDefault().post("history_change");
                }
            }
        };
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.disableLoadMoreIfNotFullPage();
    }

    public void enableRemove(boolean enable) {
        mEnableRemove = enable;
        // Rebinds every row so convert re-applies the button visibility; mAdapter must already
        // exist, so this works only after initData has built it.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onRequestSuccessState(boolean loadmore, List<CardBean> data) {
        super.onRequestSuccessState(loadmore, data);
        // The cache is read in full on each load, so load-more is ended right away with its footer
        // hidden.
        mAdapter.loadMoreEnd(true);
    }

    /**
     * Hooks for subclasses; the defaults read video albums as cards of type 44.
     */
    protected String getDataType() {
        return ArticleCacheSupport.DATA_TYPE_ALBUM;
    }

    protected int getCardTypeId() {
        return 44;
    }

    protected String getArticleType() {
        return "video";
    }

    protected void removeArticleCacheData(ArticleBean o) {
        String articleType = getArticleType();
        // The cache name always uses the article data type here, whatever getDataType returns,
        // since the removed object is an article.
        String cacheName = ArticleCacheSupport.computeCacheName(mType, ArticleCacheSupport.DATA_TYPE_ARTICLE, articleType);
        String key = ArticleCacheSupport.computeKey(cacheName, o);

        ArticleCacheSupport.delete(key);

        // Only download caches have files on disk, detected by "download" in the key; the file is
        // found through the article's first media URL.
        if (key != null && key.contains("download")) {
            String fileUrl = getDownloadUrl(o);
            if (fileUrl != null) {
                DownloadUtils.getInstance().deleteFile(fileUrl);
            }
        }
    }

    protected void removeAlbumCacheData(AlbumBean o) {
        String articleType = getArticleType();
        String cacheName = ArticleCacheSupport.computeCacheName(mType, ArticleCacheSupport.DATA_TYPE_ALBUM, articleType);
        String key = ArticleCacheSupport.computeKey(cacheName, o);

        // The stored album is looked up before the delete below, because after deletion its
        // article list could no longer be read.
        if (key != null && key.contains("download")) {
            // 删除专辑时，同时删除缓存的专辑，以及索引的视频的文件
            CacheDataEntity entity = ArticleCacheSupport.find(key);
            if (entity != null) {
                AlbumBean albumBean = ArticleCacheSupport.parseAlbumBean(entity.getData());
                if (ListUtils.notEmpty(albumBean.artilces)) {
                    for (ArticleBean articleBean : albumBean.artilces) {
                        String fileUrl = getDownloadUrl(articleBean);
                        if (fileUrl != null) {
                            DownloadUtils.getInstance().deleteFile(fileUrl);
                        }
                    }
                }
            }
        }

        ArticleCacheSupport.delete(key);
    }

    /**
     * Picks the first video source for a video article or the first audio source for an audio
     * article; e.g. an audio article with an empty audio list returns null, so no file is deleted.
     */
    protected String getDownloadUrl(ArticleBean o) {
        String fileUrl = null;
        if ("video".equals(o.articleType) && ListUtils.notEmpty(o.videos)) {
            fileUrl = o.videos.get(0).videoSrc;
        } else if ("audio".equals(o.articleType) && ListUtils.notEmpty(o.audios)) {
            fileUrl = o.audios.get(0).audioSrc;
        }

        return fileUrl;
    }

    @Override
    public String getLabel() {
        // Reads the "label" query parameter of the API URL, e.g. a URL ending in "?label=x" gives
        // "x"; an empty or null URL gives null.
        String url = getApiUrl();
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            return uri.getQueryParameter("label");
        } else {
            return null;
        }
    }
}
