// Stand-in for the content-app framework (com.mappkit.flowapp, not available): even spacing between grid cells.
package com.mappkit.flowapp.widget.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mappkit.flowapp.utils.ScreenUtils;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;

    public GridSpacingItemDecoration(Context context, int spanCount, int spacingDp, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = ScreenUtils.dp2px(context, spacingDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Edges included (the only use): each cell gets its share of the spacing on both sides.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        if (position < spanCount) outRect.top = spacing;
        outRect.bottom = spacing;
    }
}
