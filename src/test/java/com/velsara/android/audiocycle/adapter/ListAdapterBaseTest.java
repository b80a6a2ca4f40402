/*
 * Tests the selection bookkeeping of ListAdapterBase on a ten-row subclass whose holders are never
 * built. Rows adds a select-all that, like the list adapters, selects or deselects every row and
 * then flips the base class's allSelected flag. Each test calls setup() to enter selection mode
 * and then toggles rows, selects all, clears or reports new data, checking counts, the position
 * list and the mode flags.
 */
package com.velsara.android.audiocycle.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterBaseTest {

    /** Rows 0..9; select-all as the list adapters write it. */
    static class Rows extends ListAdapterBase<RecyclerView.ViewHolder> {
        /**
         * allSelected picks the direction: false selects all ten rows, true deselects them, and
         * the flag flips afterwards.
         */
        void toggleSelectAll() {
            for (int i = 0; i < getItemCount(); i++) {
                if (!allSelected) selectItem(i); else deselectItem(i);
            }
            allSelected = !allSelected;
        }

        @Override public int getItemCount() { return 10; }
        /**
         * No test creates or binds holders, so these two methods do nothing.
         */
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return null; }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    }

    /**
     * JUnit builds a new test object for each test, so every test starts with a fresh adapter.
     */
    private final Rows adapter = new Rows();

    @Test
    public void toggledRowsAreCountedAndListedInOrder() {
        assertFalse(adapter.isSelectionActive());
        adapter.setup();
        assertTrue(adapter.isSelectionMode() && adapter.hasSelection() && adapter.isInActionMode());
        // Traced: 7 on, 2 on, 5 on, 7 off, which leaves {2, 5}; the list comes back in ascending
        // order, not in toggle order.
        adapter.toggleSelection(7);
        adapter.toggleItemSelection(2);
        adapter.toggleSelection(5);
        adapter.toggleSelection(7);
        assertArrayEquals(new int[]{2, 5}, adapter.getSelectedPositions());
        assertEquals(2, adapter.getSelectedCount());
        assertTrue(adapter.isSelected(5));
        assertFalse(adapter.isSelected(7));
    }

    @Test
    public void selectAllThenClearLeavesSelectionMode() {
        adapter.setup();
        adapter.toggleSelection(3);
        // allSelected is still false, so every row is selected; row 3, already selected, is
        // counted once, giving 10.
        adapter.toggleSelectAll();
        assertEquals(10, adapter.getSelectedItemCount());
        // allSelected is now true, so this pass deselects every row.
        adapter.toggleSelectAll();
        assertEquals(0, adapter.getSelectedItems().length);

        // The third pass selects all again and leaves allSelected true before the clear.
        adapter.toggleSelectAll();
        adapter.clearSelection();
        assertFalse(adapter.isInSelectionMode());
        assertEquals(0, adapter.getSelectedCount());
        // A new round starts with nothing selected, so select-all selects again.
        adapter.updateSelectionState();
        adapter.toggleSelectAll();
        assertEquals(10, adapter.getSelectedCount());
    }

    @Test
    public void newDataDropsTheSelectionButKeepsTheMode() {
        adapter.setup();
        adapter.toggleSelection(4);
        // New data empties the selection, but selection mode stays on.
        adapter.notifyDataChanged();
        assertEquals(0, adapter.getSelectedCount());
        assertTrue(adapter.isSelectionActive());
    }
}
