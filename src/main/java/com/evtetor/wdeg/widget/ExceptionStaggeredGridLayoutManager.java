package com.evtetor.wdeg.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;

public class ExceptionStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public ExceptionStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    /**
     * RecyclerView throws "Inconsistency detected" (an IndexOutOfBoundsException) when the data
     * changed without a matching notify; that layout pass is dropped instead of crashing.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("ExceptionStaggeredGrid", "onLayoutChildren", e);
        }
    }
}
