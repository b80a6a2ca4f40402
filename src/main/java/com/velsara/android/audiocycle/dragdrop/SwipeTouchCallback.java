/*
 * Drives drag-to-reorder and swipe-to-dismiss for a RecyclerView and passes each completed move or
 * swipe to an AdapterMoveListener. Items drag vertically and swipe horizontally, but header view
 * holders can do neither, and a move is refused between items of different view types. During a
 * swipe the row fades as it slides, and clearView restores its opacity afterwards. View holders
 * that implement ItemTouchViewHolder are told when a gesture starts and when it ends.
 */
package com.velsara.android.audiocycle.dragdrop;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.animation.Interpolator;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter2.BaseDetailAdapter;

public class SwipeTouchCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Receives every accepted move and every swipe dismissal, with adapter positions taken from
     * the view holders.
     */
    private final AdapterMoveListener adapter;

    /**
     * -1 marks the value as not yet loaded; getMaxDragScroll reads the dimension resource once and
     * keeps it.
     */
    private int maxDragScroll = -1;

    /**
     * Computes (x - 1)^5 + 1, which rises fast near 0 and flattens towards 1: at x = 0.5 it gives
     * 1 - 0.03125 = 0.96875.
     */
    private static final Interpolator decelerateInterpolator
            = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            float result = input - 1.0f;
            return result * (result * result * result * result) + 1.0f;
        }
    };

    private static final Interpolator linearInterpolator
        = new Interpolator() {
        @Override
        public float getInterpolation(float in) {
            return in;
        }
    };

    public SwipeTouchCallback(AdapterMoveListener adapter){
        // Drag is allowed up and down, swipe towards start and end.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        this.adapter = adapter;
    }

    private int getMaxDragScroll(RecyclerView recyclerView) {
        if (maxDragScroll == -1) {
            maxDragScroll = recyclerView.getResources().getDimensionPixelSize(R.dimen.item_touch_helper_max_drag_scroll_per_frame);
        }
        return maxDragScroll;
    }

    //Scroll speed while an item is dragged past the edge grows with
    //how far out it is and how long it has been held there
    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        // Example with a per-frame cap of 20 px: viewSize 100, 50 px out gives ratio 0.5, curve
        // 0.96875, cappedScroll 19; held 500 ms gives timeRatio 0.5 and a scroll of 9 px.
        final int maxDragScroll = getMaxDragScroll(recyclerView);
        final int absOutOfBounds = Math.abs(viewSizeOutOfBounds);
        final int direction = (int) Math.signum(viewSizeOutOfBounds);
        // might be negative if other direction
        float outOfBoundsRatio = Math.min(1f, 1f * absOutOfBounds / viewSize);
        final int cappedScroll = (int) (direction * maxDragScroll
                * decelerateInterpolator.getInterpolation(outOfBoundsRatio));
        final float timeRatio;
        // After one second the time factor stays at 1, so only the distance out of bounds limits
        // the speed.
        if (msSinceStartScroll > 1000) {
            timeRatio = 1f;
        } else {
            timeRatio = (float) msSinceStartScroll / 1000;
        }
        final int value = (int) (cappedScroll * linearInterpolator.getInterpolation(timeRatio));
        // Truncation can give 0 early in a drag; returning 1 or -1 keeps the list moving towards
        // the edge.
        if (value == 0) {
            return viewSizeOutOfBounds > 0 ? 1 : -1;
        }
        return value;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // The item must be swiped half its width before onSwiped dismisses it.
        return 0.5f;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drags must be started explicitly through the ItemTouchHelper's startDrag, not by a long
        // press.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returning 0 makes headers ignore the gesture entirely.
        if(viewHolder instanceof BaseDetailAdapter.HeaderViewHolder){
            return 0;
        }

        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if(viewHolder instanceof BaseDetailAdapter.HeaderViewHolder){
            return 0;
        }

        return super.getDragDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning false stops an item from taking the place of a row of another type, so it
        // can't cross into a different section.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Opacity falls linearly with distance: at dX equal to half the width alpha is 0.5, at
            // the full width it is 0.
            float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag or swipe is reported here; the end is reported from clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // onChildDraw changed the alpha during a swipe, so it is reset before the view is shown or
        // reused.
        viewHolder.itemView.setAlpha(1.0f);

        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
