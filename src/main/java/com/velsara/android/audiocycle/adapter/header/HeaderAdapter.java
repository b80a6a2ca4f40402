/*
 * Sits between the RecyclerView and a wrapped adapter, translating list positions into the wrapped
 * adapter's positions. View type 0 is reserved for header rows, and the wrapped adapter's types
 * are shifted up by one. An observer on the wrapped adapter calls refresh on every change, which
 * rechecks whether it has rows and redraws everything. setSections sorts the headers and fixes
 * each one's list position; sectionAt and basePosition then decide for each list position whether
 * a header or a wrapped row is shown.
 */
package com.velsara.android.audiocycle.adapter.header;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a list adapter and puts section header rows before given rows of it.
 * A header's list position is its first row's position plus the number of headers before it.
 * Headers show only while the wrapped adapter has rows.
 */
public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Wrapped types are reported plus one so they stay clear of this one; onCreateViewHolder
     * subtracts the one again.
     */
    private static final int SECTION_TYPE = 0;

    private final LayoutInflater inflater;
    private final int headerLayout;
    private final int sectionTextId;
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter base;
    private HeaderItem[] sections = new HeaderItem[0];
    private boolean valid;

    @SuppressWarnings("rawtypes")
    public HeaderAdapter(Context context, int headerLayout, int sectionTextId, RecyclerView.Adapter base) {
        this.inflater = LayoutInflater.from(context);
        this.headerLayout = headerLayout;
        this.sectionTextId = sectionTextId;
        this.base = base;
        this.valid = base.getItemCount() > 0;
        // Every change, fine-grained or not, becomes a full notifyDataSetChanged, because header
        // positions shift with each inserted or removed row.
        base.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refresh();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                refresh();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                refresh();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                refresh();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                refresh();
            }
        });
    }

    private void refresh() {
        valid = base.getItemCount() > 0;
        notifyDataSetChanged();
    }

    /** Sets the headers (in any order); each goes before the row at its first position. */
    public void setSections(HeaderItem[] items) {
        // Only the array is copied; the HeaderItem objects are shared with the caller and get
        // their sectionedPosition written here. For example, first positions 5, 0 and 3 sort to 0,
        // 3, 5 and get list positions 0, 4, 7, each pushed down by the headers before it.
        final HeaderItem[] sorted = items.clone();
        Arrays.sort(sorted, new Comparator<HeaderItem>() {
            @Override
            public int compare(HeaderItem a, HeaderItem b) {
                return a.firstPosition == b.firstPosition ? 0 : a.firstPosition < b.firstPosition ? -1 : 1;
            }
        });
        for (int i = 0; i < sorted.length; i++) {
            sorted[i].sectionedPosition = sorted[i].firstPosition + i;
        }
        sections = sorted;
        notifyDataSetChanged();
    }

    public void clearSections() {
        sections = new HeaderItem[0];
        notifyDataSetChanged();
    }

    private HeaderItem sectionAt(int position) {
        for (HeaderItem section : sections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    /** The wrapped adapter's position of a list row that is no header. */
    private int basePosition(int position) {
        // Counts the headers at or before this position; the break relies on sections being
        // sorted. With headers at 0, 4 and 7, list position 5 gives offset 2 and wrapped position
        // 3.
        int offset = 0;
        for (HeaderItem section : sections) {
            if (section.sectionedPosition > position) {
                break;
            }
            offset++;
        }
        return position - offset;
    }

    @Override
    public int getItemCount() {
        // For example, 8 wrapped rows and 3 headers give 11, while 0 wrapped rows give 0 whatever
        // the headers.
        return valid ? base.getItemCount() + sections.length : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAt(position) != null ? SECTION_TYPE : base.getItemViewType(basePosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            final View view = inflater.inflate(headerLayout, parent, false);
            return new SectionViewHolder(view, (TextView) view.findViewById(sectionTextId));
        }
        return base.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same linear scan as getItemViewType, so the holder's type and this branch agree
        // for each position.
        final HeaderItem section = sectionAt(position);
        if (section != null) {
            ((SectionViewHolder) holder).title.setText(section.title);
        } else {
            base.onBindViewHolder(holder, basePosition(position));
        }
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, TextView title) {
            super(view);
            this.title = title;
        }
    }

    public static class HeaderItem {
        final int firstPosition;
        final CharSequence title;
        /**
         * Written by setSections and 0 until then.
         */
        int sectionedPosition;

        public HeaderItem(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }
}
