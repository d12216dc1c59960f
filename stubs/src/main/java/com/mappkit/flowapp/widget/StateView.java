// Stand-in for the content-app framework (com.mappkit.flowapp, not available): overlay showing a loading spinner or an empty layout, gone while content shows.
package com.mappkit.flowapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.mappkit.flowapp.R;

public class StateView extends FrameLayout {
    private int mEmptyResource = R.layout.flowapp_state_empty;
    private boolean mEmptyShowing;

    public StateView(Context context) {
        super(context);
    }

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showContent() {
        mEmptyShowing = false;
        setVisibility(GONE);
    }

    public void showLoading() {
        mEmptyShowing = false;
        removeAllViews();
        addView(new ProgressBar(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(VISIBLE);
    }

    public void showEmpty() {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(mEmptyResource, this, true);
        mEmptyShowing = true;
        setVisibility(VISIBLE);
    }

    public void setEmptyResource(int layoutRes) {
        mEmptyResource = layoutRes;
    }

    public boolean isEmptyShowing() {
        return mEmptyShowing;
    }
}
