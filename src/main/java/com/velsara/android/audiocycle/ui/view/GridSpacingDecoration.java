/*
 * Gives every grid item the same spacing on all four sides, in pixels, either passed in directly
 * or read from a dimension resource.
 */
package com.velsara.android.audiocycle.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same space on every side of each grid item.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public GridSpacingDecoration(int space) {
        this.space = space;
    }

    public GridSpacingDecoration(Context context, int dimenRes) {
        this(context.getResources().getDimensionPixelSize(dimenRes));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their own space, so 8 px makes a 16 px gap between items but
        // 8 px at the outer edges.
        outRect.set(space, space, space, space);
    }
}
