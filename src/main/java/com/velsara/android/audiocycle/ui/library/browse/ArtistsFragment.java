/*
 * Shows the artist library as a vertical list filled by an ArtistLoader through the support
 * LoaderManager. onActivityCreated creates the adapter, attaches it to the RecyclerView and starts
 * loader 0, and each finished load goes through updateItems to the adapter. The selection buttons,
 * the pause and destroy callbacks and onLoaderReset all work on that one adapter field, which
 * onDetach sets to null. Setting the static reloadRequested flag, or returning RESULT_OK for
 * request code 9, restarts the loader.
 */
package com.velsara.android.audiocycle.ui.library.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter.ListAdapterBase;
import com.velsara.android.audiocycle.adapter.ArtistListAdapter;
import com.velsara.android.audiocycle.loader.ArtistLoader;
import com.velsara.android.audiocycle.model.Artist;
import com.velsara.android.audiocycle.ui.library.browse.base.BaseListFragment;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.ui.view.WrapLinearLayoutManager;

import java.util.List;

public class ArtistsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<List<Artist>> {
    /**
     * Read and reset in onResume, so any number of requests before a resume trigger a single
     * loader restart.
     */
    public static boolean reloadRequested = false;

    private ArtistListAdapter adapter;

    /**
     * The adapter is built from whatever list arrives first, which is null from onActivityCreated;
     * later non-null lists replace the artists, and null ones are ignored.
     */
    private void updateItems(List<Artist> list) {
        if(adapter == null) {
            adapter = new ArtistListAdapter(getActivity(), list, this);
        } else if(list != null) {
            adapter.setArtists(list);
        }
    }

    /**
     * Attaches selection-mode handlers to the base-class buttons that exist; null buttons are
     * skipped.
     */
    private void bindActions() {
        if(adapter != null) adapter.setup();
        if(cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishSelection();
                }
            });
        }
        if(actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires at least one selected artist; zero shows a toast and keeps
                    // selection mode open, while a successful action closes it.
                    if(adapter.getSelectedCount() > 0) {
                        adapter.performAction(actionId);
                        finishSelection();
                    } else {
                        Toast.makeText(getActivity(), R.string.multi_no_select, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        if(clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The third button inverts the current selection rather than clearing it.
                    adapter.invertSelection();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Selection mode is closed whenever the fragment pauses with a selection active.
        if(adapter != null && adapter.isSelectionActive()) {
            finishSelection();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released here after super.onDestroy; onDetach then drops the reference.
        if(adapter != null) adapter.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // A linear layout manager gives one artist per row, whatever the orientation.
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        DisplayUtils.setupList(recyclerView, getActivity());
        return root;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Creates the adapter before it is attached and before the loader starts, since
        // onLoadFinished passes its list to this adapter.
        updateItems(null);
        recyclerView.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public android.support.v4.content.Loader<List<Artist>> onCreateLoader(int id, Bundle args) {
        return new ArtistLoader(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 9 combined with RESULT_OK reloads the list.
        if(requestCode == 9 && resultCode == Activity.RESULT_OK) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<List<Artist>> loader) {
        // When the loader's data is reset, the adapter is emptied so it keeps no stale artists.
        if(adapter != null) adapter.clear();
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<List<Artist>> loader, List<Artist> items) {
        updateItems(items);
    }

    @Override
    public void onDetach() {
        if(adapter != null) {
            adapter = null;
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(reloadRequested) {
            getLoaderManager().restartLoader(0, null, this);
            reloadRequested = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean consumed = true;
        // Search, home and item 12 return false for other handlers; item 10 opens the sort dialog
        // for "artists_sort_order_key"; any other id rebinds the selection buttons and is reported
        // as consumed.
        switch(item.getItemId()) {
            case R.id.action_search:
            case android.R.id.home:
            case 12:
                consumed = false;
                break;
            case 10:
                Navigator.showSortOrderDialog(this, "artists_sort_order_key");
                break;
            default:
                bindActions();
                break;
        }
        return consumed;
    }

    public ArtistListAdapter getArtistAdapter() {
        return adapter;
    }

    @Override
    public ListAdapterBase getAdapter() {
        return getArtistAdapter();
    }
}
