// Stand-in for the content-app framework (com.mappkit.flowapp, not available): card list adapter (cover, title, remove button) reporting clicks to an OnCardListener.
package com.mappkit.flowapp.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mappkit.flowapp.R;
import com.mappkit.flowapp.model.bean.ArticleBean;
import com.mappkit.flowapp.model.bean.CardBean;

public class CardAdapter extends BaseQuickAdapter<CardBean, BaseViewHolder> {
    private OnCardListener mOnCardListener;

    public interface OnCardListener {
        void onCardClick(View view, CardBean card, int position);
    }

    public CardAdapter() {
        super(R.layout.flowapp_item_card);
        setOnItemClickListener((adapter, view, position) -> {
            if (mOnCardListener != null) {
                mOnCardListener.onCardClick(view, getItem(position), position);
            }
        });
        setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.btn_remove) {
                onItemRemove(adapter, view, position);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, CardBean item) {
        String title = item.album != null ? item.album.title : null;
        Object first = item.getFirstItem();
        if (title == null && first instanceof ArticleBean) {
            title = ((ArticleBean) first).title;
        }
        helper.setText(R.id.tv_title, title);
        helper.setImageResource(R.id.iv_cover, R.drawable.flowapp_card_cover);
        helper.addOnClickListener(R.id.btn_remove);
    }

    public void onItemRemove(BaseQuickAdapter adapter, View view, int position) {
        remove(position);
    }

    public void setOnCardListener(OnCardListener listener) {
        mOnCardListener = listener;
    }
}
