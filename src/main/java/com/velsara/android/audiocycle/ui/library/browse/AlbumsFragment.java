/*
 * Shows the album library as a grid filled by an AlbumLoader through the support LoaderManager.
 * onCreateView sets the column count and spacing, and onActivityCreated creates an empty adapter,
 * attaches it and starts loader 0, whose results reach the adapter through onLoadFinished and
 * updateItems. The one adapter field is shared by the lifecycle callbacks, the scroll listener and
 * the selection buttons, and it lives from onActivityCreated until onDetach clears it. Setting the
 * static reloadRequested flag, or returning RESULT_OK for request code 9, restarts the loader so
 * the grid is refilled.
 */
package com.velsara.android.audiocycle.ui.library.browse;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter.ListAdapterBase;
import com.velsara.android.audiocycle.adapter.AlbumGridAdapter;
import com.velsara.android.audiocycle.loader.AlbumLoader;
import com.velsara.android.audiocycle.model.Album;
import com.velsara.android.audiocycle.ui.library.browse.base.BaseListFragment;
import com.velsara.android.audiocycle.ui.view.GridSpacingDecoration;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.ui.view.WrapGridLayoutManager;

import java.util.List;

public class AlbumsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<List<Album>> {
    /**
     * Static, so other code can ask for a reload without a reference to this fragment; onResume
     * restarts the loader once and resets the flag, so several requests made before one resume
     * still cause only one reload.
     */
    public static boolean reloadRequested = false;

    private AlbumGridAdapter adapter;
    /**
     * Pauses artwork on the adapter only while the user is dragging; every other scroll state,
     * idle or settling, resumes it.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                adapter.setArtworkPaused(true);
            } else {
                adapter.setArtworkPaused(false);
            }
        }
    };

    /**
     * The call from onActivityCreated passes null and only creates an empty adapter; later calls
     * from onLoadFinished replace its albums, and a null list leaves the current albums as they
     * are.
     */
    private void updateItems(List<Album> list) {
        if(adapter == null)
            adapter = new AlbumGridAdapter(getActivity(), this);
        else if(list != null) adapter.setAlbums(list);
    }

    private void configureLayout() {
        // Portrait gives a 2-column grid; any other orientation value, landscape included, gives 3
        // columns.
        final Configuration orientation = getActivity().getResources().getConfiguration();
        if(orientation.orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new WrapGridLayoutManager(getActivity(), 2));
        } else {
            recyclerView.setLayoutManager(new WrapGridLayoutManager(getActivity(), 3));
        }
    }

    /**
     * Wires the selection-mode buttons held by the base class, skipping any that are null; calling
     * it again just replaces the listeners.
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
                    // The action runs only when at least one item is selected, and selection mode
                    // then ends; with zero selected, a toast is shown and selection stays open.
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
                    adapter.invertSelection();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the add in onResume, so repeated pause and resume cycles never stack
        // duplicate scroll listeners.
        if(recyclerView != null) recyclerView.removeOnScrollListener(scrollListener);
        if(adapter != null) {
            adapter.onPause();
            // Any open multi-selection is closed on pause, so it does not carry over when the
            // fragment returns.
            if(adapter.isSelectionActive()) {
                finishSelection();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adapter != null) adapter.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        configureLayout();
        DisplayUtils.setupGrid(recyclerView, getActivity());
        // Use space from resources
        final GridSpacingDecoration decoration = new GridSpacingDecoration(getActivity(), R.dimen.view_recycler_grid_item_space);
        recyclerView.addItemDecoration(decoration);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // The adapter must exist before setAdapter and initLoader, because onLoadFinished hands
        // its list to this same adapter.
        updateItems(null);
        recyclerView.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public android.support.v4.content.Loader<List<Album>> onCreateLoader(int id, Bundle args) {
        return new AlbumLoader(getActivity(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 9 reloads; a cancelled result or any other
        // code leaves the grid unchanged.
        if(requestCode == 9 && resultCode == Activity.RESULT_OK) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<List<Album>> loader) {
        if(adapter != null) adapter.clear();
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<List<Album>> loader, List<Album> albums) {
        updateItems(albums);
    }

    @Override
    public void onDetach() {
        if(adapter != null) {
            // Clearing the field makes the next onActivityCreated build a new adapter for the new
            // activity instead of reusing this one.
            adapter = null;
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(recyclerView != null) recyclerView.addOnScrollListener(scrollListener);
        if(reloadRequested) {
            getLoaderManager().restartLoader(0, null, this);
            reloadRequested = false;
        }
        adapter.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean consumed = true;
        // Search, home and item 12 return false so other handlers can take them; item 10 opens the
        // sort dialog under the "albums_sort_order_key" key; every other id rebinds the selection
        // buttons and counts as handled.
        switch(item.getItemId()) {
            case R.id.action_search:
            case android.R.id.home:
            case 12:
                consumed = false;
                break;
            case 10:
                Navigator.showSortOrderDialog(this, "albums_sort_order_key");
                break;
            default:
                bindActions();
                break;
        }
        return consumed;
    }

    public AlbumGridAdapter getAlbumAdapter() {
        return adapter;
    }

    @Override
    public ListAdapterBase getAdapter() {
        return getAlbumAdapter();
    }
}
