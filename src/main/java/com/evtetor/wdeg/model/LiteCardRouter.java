package com.evtetor.wdeg.model;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evtetor.wdeg.ui.activity.PlayVideoActivity;
import com.mappkit.flowapp.model.bean.ArticleBean;
import com.mappkit.flowapp.model.bean.CardBean;
import com.mappkit.flowapp.ui.adapter.CardAdapter;
import com.mappkit.flowapp.utils.GsonUtil;
import com.umeng.analytics.MobclickAgent;

public class LiteCardRouter implements CardAdapter.OnCardListener {
    private final Activity mActivity;
    private String mLabel;

    public LiteCardRouter(Activity activity) {
        mActivity = activity;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    /**
     * The album goes as "album" (JSON text) when the card has one, otherwise its first article goes
     * as "article". The analytics label is the page label, or the card title when there is none.
     */
    @Override
    public void onCardClick(View view, CardBean card, int position) {
        Object first = card.getFirstItem();
        ArticleBean article = first instanceof ArticleBean ? (ArticleBean) first : null;
        String title = card.album != null ? card.album.title : article != null ? article.title : null;
        MobclickAgent.onEvent(mActivity, "CardClick", mLabel != null ? mLabel : title);
        Intent intent = new Intent(mActivity, PlayVideoActivity.class);
        if (card.album != null) {
            intent.putExtra("album", GsonUtil.GsonString(card.album));
        } else if (article != null) {
            intent.putExtra("article", GsonUtil.GsonString(article));
        }
        mActivity.startActivity(intent);
    }
}
