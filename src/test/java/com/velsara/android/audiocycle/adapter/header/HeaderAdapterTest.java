/*
 * Checks that HeaderAdapter wraps a plain adapter and puts section headers in front of given rows.
 * Rows reports a count the test can change and records each position it is asked to bind, which
 * shows what the wrapped adapter receives once headers are added. The test creates and binds every
 * combined position, collects the header text, then checks the count after the rows go to zero and
 * after the sections are cleared.
 */
package com.velsara.android.audiocycle.adapter.header;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaderAdapterTest {

    /** Search results as rows 0..count-1; records the positions it is asked to bind. */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count = 5;
        final List<Integer> bound = new ArrayList<>();

        @Override public int getItemCount() { return count; }
        /**
         * Row holders use a plain View, so the loop below can tell them apart from TextView
         * headers.
         */
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { bound.add(position); }
    }

    @Test
    public void headersGoBeforeTheirFirstRowsAndRowsKeepTheirPositions() {
        Context context = RuntimeEnvironment.getApplication();
        Rows rows = new Rows();
        HeaderAdapter adapter = new HeaderAdapter(context, R.layout.header_search, R.id.section_text, rows);
        // Sections are given out of order; the checks below expect them sorted by row position.
        adapter.setSections(new HeaderAdapter.HeaderItem[]{
                new HeaderAdapter.HeaderItem(3, "Tracks"), new HeaderAdapter.HeaderItem(0, "Albums")});

        // [Albums] 0 1 2 [Tracks] 3 4
        assertEquals(7, adapter.getItemCount());
        List<String> headers = new ArrayList<>();
        ViewGroup parent = new FrameLayout(context);
        // The loop covers five rows plus two headers, seven positions.
        for (int pos = 0; pos < adapter.getItemCount(); pos++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(pos));
            adapter.onBindViewHolder(holder, pos);
            if (holder.itemView instanceof TextView) {
                headers.add(pos + ":" + ((TextView) holder.itemView).getText());
            }
        }
        // Albums and rows 0 to 2 take positions 0 to 3, so Tracks lands at 4 and row 3 at 5.
        assertEquals(Arrays.asList("0:Albums", "4:Tracks"), headers);
        // Rows are bound at their own positions, 0 to 4, with the header slots taken out.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), rows.bound);

        // no rows, no headers; cleared sections leave the rows alone
        rows.count = 0;
        // The wrapper follows changes to the wrapped adapter; with no rows it shows no headers
        // either.
        rows.notifyDataSetChanged();
        assertEquals(0, adapter.getItemCount());
        rows.count = 5;
        rows.notifyDataSetChanged();
        // With the sections cleared, the count is the five rows alone.
        adapter.clearSections();
        assertEquals(5, adapter.getItemCount());
    }
}
