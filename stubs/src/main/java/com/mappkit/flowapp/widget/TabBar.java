// Stand-in for the content-app framework (com.mappkit.flowapp, not available): horizontal bottom tab bar, each tab an icon selector above a title.
package com.mappkit.flowapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mappkit.flowapp.R;

import java.util.ArrayList;
import java.util.List;

public class TabBar extends LinearLayout {
    private final List<ImageView> mIcons = new ArrayList<>();
    private final List<TextView> mTitles = new ArrayList<>();
    private OnTabSelectedListener mListener;
    private int mSelected;
    private int mIconWidth;
    private int mIconHeight;
    private int mNormalColor = Color.GRAY;
    private int mSelectedColor = Color.BLACK;

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mIconWidth = mIconHeight = (int) (24 * getResources().getDisplayMetrics().density);
    }

    public void setTabs(List<String> titles) {
        removeAllViews();
        mIcons.clear();
        mTitles.clear();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(R.drawable.flowapp_tab_icon);
            tab.addView(icon, new LayoutParams(mIconWidth, mIconHeight));
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tab.setOnClickListener(v -> {
                setSelected(index);
                if (mListener != null) {
                    mListener.onTabSelected(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mIcons.add(icon);
            mTitles.add(title);
        }
        setSelected(mSelected < titles.size() ? mSelected : 0);
    }

    public void setSelected(int position) {
        mSelected = position;
        for (int i = 0; i < mTitles.size(); i++) {
            getChildAt(i).setSelected(i == position);
            mTitles.get(i).setTextColor(i == position ? mSelectedColor : mNormalColor);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public void setIconWidth(int px) {
        mIconWidth = px;
        for (ImageView icon : mIcons) {
            icon.getLayoutParams().width = px;
            icon.requestLayout();
        }
    }

    public void setIconHeight(int px) {
        mIconHeight = px;
        for (ImageView icon : mIcons) {
            icon.getLayoutParams().height = px;
            icon.requestLayout();
        }
    }

    public void setColors(int normal, int selected) {
        mNormalColor = normal;
        mSelectedColor = selected;
        setSelected(mSelected);
    }
}
