// Stand-in for the content-app framework (com.mappkit.flowapp, not available): one list card: an album and/or article items.
package com.mappkit.flowapp.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CardBean implements Serializable {
    public long typeId;
    public List<ArticleBean> itemList;
    public AlbumBean album;

    public Object getFirstItem() {
        return itemList == null || itemList.isEmpty() ? null : itemList.get(0);
    }

    /** One card per article, each holding just that article. */
    public static List<CardBean> instantiationList(int typeId, List<ArticleBean> articles) {
        List<CardBean> cards = new ArrayList<>();
        if (articles == null) return cards;
        for (ArticleBean article : articles) {
            CardBean card = new CardBean();
            card.typeId = typeId;
            card.itemList = new ArrayList<>();
            card.itemList.add(article);
            cards.add(card);
        }
        return cards;
    }
}
