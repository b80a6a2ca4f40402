package com.velsara.android.audiocycle.ui.library.browse.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter.ListAdapterBase;
import com.velsara.android.audiocycle.ui.view.FastScroller;
import com.velsara.android.audiocycle.util.ListUtils;

/**
 * Base of the library tabs: a list with a fast scroller and the multi-select bar.
 * The options menu offers the multi-select actions (3 add to queue, 4 add to playlist, 6 delete, 7 share)
 * and 10 sort order. Choosing an action stores it in {@link #actionId} and shows the bar; the subclass
 * then puts its adapter into selection mode and binds the bar's cancel, action and select-all buttons.
 */
public abstract class BaseListFragment extends Fragment {

    protected RecyclerView recyclerView;
    protected Button cancelButton;
    protected Button actionButton;
    protected Button clearButton;
    protected int actionId;

    private View selectionBar;

    /** The list's adapter; null until the subclass has made it. */
    protected abstract ListAdapterBase getAdapter();

    /** False drops the list loader (id 0) when the fragment leaves its activity. */
    protected boolean isLoaderRetained() {
        return true;
    }

    /** False leaves the sort order item (10) out of the menu. */
    protected boolean hasSortOrder() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_list_base, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.list_recycler);
        selectionBar = root.findViewById(R.id.selection_bar);
        cancelButton = (Button) root.findViewById(R.id.selection_cancel);
        actionButton = (Button) root.findViewById(R.id.selection_action);
        clearButton = (Button) root.findViewById(R.id.selection_clear);

        final FastScroller fastScroller = (FastScroller) root.findViewById(R.id.list_fastscroller);
        fastScroller.setLayoutParams(ListUtils.getFastScrollerParams(getActivity()));
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.initViews(R.layout.view_fastscroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, 3, 0, R.string.add_to_queue).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 4, 0, R.string.add_to_playlist).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 6, 0, R.string.delete_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 7, 0, R.string.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        if (hasSortOrder()) {
            menu.add(0, 10, 0, R.string.sort_by).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 3:
            case 4:
            case 6:
            case 7:
                actionId = item.getItemId();
                if (actionButton != null) {
                    actionButton.setText(item.getTitle());
                }
                if (selectionBar != null) {
                    selectionBar.setVisibility(View.VISIBLE);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Leaves selection mode: hides the bar and drops the adapter's selection. */
    public void finishSelection() {
        if (selectionBar != null) {
            selectionBar.setVisibility(View.GONE);
        }
        final ListAdapterBase adapter = getAdapter();
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    @Override
    public void onDestroyView() {
        recyclerView = null;
        selectionBar = null;
        cancelButton = null;
        actionButton = null;
        clearButton = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (!isLoaderRetained()) {
            getLoaderManager().destroyLoader(0);
        }
        super.onDetach();
    }
}
