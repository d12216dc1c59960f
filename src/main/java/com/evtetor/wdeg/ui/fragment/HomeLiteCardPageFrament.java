/*
 * Prepends up to two play-history album cards, read from the local article cache, to the first
 * page of card results. loadData starts the cache lookup before the parent's load. The lookup is
 * asynchronous, so a first page that arrives before it finishes is built with whatever
 * mHistoryCardBean held at that moment. A "history_change" string event reloads both the history
 * and the first page.
 */
package com.evtetor.wdeg.ui.fragment;

import com.mappkit.flowapp.model.bean.CardBean;
import com.mappkit.flowapp.model.entity.ArticleCacheSupport;
import com.mappkit.flowapp.model.entity.CacheDataEntity;
import com.mappkit.flowapp.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.litepal.crud.callback.FindMultiCallback;

public class HomeLiteCardPageFrament extends LiteCardPageFragment {

    /**
     * Holds at most two history cards in cache order, and is rebuilt each time a lookup finishes.
     */
    private ArrayList<CardBean> mHistoryCardBean;

    public HomeLiteCardPageFrament(){
        mHistoryCardBean = new ArrayList<>();
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    @Override
    protected void loadData() {
        loadPlayHistoryItem();
        super.loadData();
    }

    @Override
    protected void onRequestSuccessState(boolean isLoadmore, List<CardBean> cardBeans) {
        // History is prepended only to a first page that has cards, and load-more pages and empty
        // results pass through unchanged.
        if (!isLoadmore && ListUtils.notEmpty(cardBeans)){
            cardBeans.addAll(0,mHistoryCardBean);
        }
        super.onRequestSuccessState(isLoadmore, cardBeans);
    }

    private void loadPlayHistoryItem(){
        String cacheName = ArticleCacheSupport.computeCacheName(ArticleCacheSupport.CACHE_TYPE_HISTORY
                , ArticleCacheSupport.DATA_TYPE_ALBUM,"video");
        ArticleCacheSupport.findAsync(cacheName).listen(new FindMultiCallback() {
            @Override
            public <T> void onFinish(List<T> t) {
                List<CardBean> cardBeanList = new ArrayList<>();
                // Each cached entity becomes a card of type 100022 with an empty itemList, and its
                // album is parsed from the stored data.
                for (CacheDataEntity item : (List<CacheDataEntity>)t) {
                    CardBean cardBean = new CardBean();
                    cardBean.typeId = 100022;
                    cardBean.itemList = new ArrayList<>();
                    cardBean.album = ArticleCacheSupport.parseAlbumBean(item.getData());
                    cardBeanList.add(cardBean);
                }
                // Five cached entries keep entries 0 and 1, one entry keeps one card, and none
                // leaves the list empty.
                mHistoryCardBean.clear();
                if (cardBeanList.size() > 0){
                    mHistoryCardBean.add(0,cardBeanList.get(0));
                    if (cardBeanList.size() > 1){
                        mHistoryCardBean.add(1, cardBeanList.get(1));
                    }
                }
            }
        });
    }

    @Subscribe
    public void playVideoListener(String msg){
        // Any other string is ignored. requestData(false) reloads the first page so it can pick up
        // the refreshed history, subject to the same timing as loadData.
        if (msg.equals("history_change")){
            loadPlayHistoryItem(); requestData(false);
        }
    }
}
