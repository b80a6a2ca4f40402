package com.velsara.android.audiocycle.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A LinearLayoutManager that survives the IndexOutOfBoundsException RecyclerView
 * throws when the adapter's data changes while a layout pass is running.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The data set changed during layout; the next layout pass shows the new data.
        }
    }
}
