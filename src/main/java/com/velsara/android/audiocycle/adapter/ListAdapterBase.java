package com.velsara.android.audiocycle.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

/**
 * Base of the library list adapters: multi-selection of rows by position.
 * A list enters selection mode with {@link #setup()} and leaves it with
 * {@link #clearSelection()}; while in it, row clicks toggle rows.
 */
public abstract class ListAdapterBase<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    private boolean selectionMode;

    /** "Select all" toggle state of the subclasses' select-all actions (both names are in use). */
    protected boolean allSelected;
    protected boolean selectionEnabled;

    /** Enters selection mode with nothing selected. */
    public void setup() {
        selectionMode = true;
        resetSelection();
        notifyDataSetChanged();
    }

    public void updateSelectionState() {
        setup();
    }

    public void startSelection() {
        setup();
    }

    /** Leaves selection mode and drops the selection. */
    public void clearSelection() {
        selectionMode = false;
        resetSelection();
        notifyDataSetChanged();
    }

    /** New data: the old positions no longer name the same rows, so the selection is dropped. */
    public void notifyDataChanged() {
        resetSelection();
        notifyDataSetChanged();
    }

    private void resetSelection() {
        selectedPositions.clear();
        allSelected = false;
        selectionEnabled = false;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isInActionMode() {
        return isSelectionMode();
    }

    public boolean isSelectionActive() {
        return isSelectionMode();
    }

    public boolean isInSelectionMode() {
        return isSelectionMode();
    }

    public boolean hasSelection() {
        return isSelectionMode();
    }

    public boolean isSelected(int position) {
        return selectedPositions.get(position);
    }

    public void selectItem(int position) {
        selectedPositions.put(position, true);
    }

    public void deselectItem(int position) {
        selectedPositions.delete(position);
    }

    public void toggleSelection(int position) {
        if (isSelected(position)) {
            deselectItem(position);
        } else {
            selectItem(position);
        }
        notifyItemChanged(position);
    }

    public void toggleItemSelection(int position) {
        toggleSelection(position);
    }

    /** The selected positions, ascending. */
    public int[] getSelectedItems() {
        int[] positions = new int[selectedPositions.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = selectedPositions.keyAt(i);
        }
        return positions;
    }

    public int[] getSelectedPositions() {
        return getSelectedItems();
    }

    public int getSelectedItemCount() {
        return selectedPositions.size();
    }

    public int getSelectedCount() {
        return getSelectedItemCount();
    }
}
