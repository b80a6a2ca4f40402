/*
 * Shows a list of Song items in a RecyclerView, loading them through a TrackLoader via the support
 * LoaderManager with loader id 0. The adapter is created empty in onActivityCreated, filled by
 * onLoadFinished and emptied on loader reset, and the loader is restarted from onResume or after a
 * successful activity result. A finger drag pauses artwork in the adapter until the list stops
 * being dragged. A multi-select mode is run through cancel, action and clear buttons inherited
 * from the base fragment, and it is closed whenever the fragment pauses.
 */
package com.velsara.android.audiocycle.ui.library.browse;

import android.app.Activity;
import android.content.Intent;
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
import com.velsara.android.audiocycle.adapter.TrackListAdapter;
import com.velsara.android.audiocycle.loader.TrackLoader;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.ui.activities.music.MusicLibraryActivity;
import com.velsara.android.audiocycle.ui.activities.preference.musicpref.LibraryPrefActivity;
import com.velsara.android.audiocycle.ui.library.browse.base.BaseListFragment;
import com.velsara.android.audiocycle.ui.view.WrapLinearLayoutManager;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.Navigator;

import java.util.List;

public class TrackListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<List<Song>> {

    /**
     * Created on the first updateTracks call and set to null in onDetach, so callbacks outside
     * that span can see null.
     */
    private TrackListAdapter adapter;

    /**
     * Static so that code outside this fragment can ask for a reload; onResume resets it to false
     * and restarts the loader once.
     */
    public static boolean reloadPending = false;

    @Override
    public android.support.v4.content.Loader<List<Song>> onCreateLoader(final int id, final Bundle args) {
        return new TrackLoader(getActivity(), null, null, null, null);
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            // Only an active finger drag pauses artwork; idle and settling (fling) states both
            // resume it, so images keep loading while a fling coasts.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                adapter.setArtworkPaused(true);
            } else {
                adapter.setArtworkPaused(false);
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // A layout manager must be in place before the adapter attached in onActivityCreated can
        // lay out any rows.
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        DisplayUtils.styleRecyclerView(recyclerView, getActivity());
        return view;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Only request code 9 with RESULT_OK triggers a reload; cancelled results and other codes
        // are ignored.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            // restartLoader drops the current results and queries again, and the new list arrives
            // through onLoadFinished.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onLoaderReset(final android.support.v4.content.Loader<List<Song>> arg0) {
        // The old rows are removed on reset so they are not shown as stale data; the null check
        // covers the time after onDetach.
        if (adapter != null) {
            adapter.clearTracks();
        }
    }

    @Override
    public void onLoadFinished(final android.support.v4.content.Loader<List<Song>> loader, final List<Song> tracks) {
        updateTracks(tracks);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean handled = true;
        // The base class always sees the item first, but its return value is ignored.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.action_search:
            case android.R.id.home:
            case 12:
                // Returning false lets search, home and item 12 go on to the activity or other
                // fragments.
                handled = false;
                break;
            case 10:
                // Item 10 opens the shared sort dialog for this list's key and is reported as
                // handled.
                Navigator.showSortOrderDialog(this, "tracks_sort_order_key");
                break;
            default:
                // Any other id rebinds the selection buttons and is also reported as handled.
                bindButtons();
                break;
        }
        return handled;
    }

    private void updateTracks(final List<Song> tracks) {
        // The first call, from onActivityCreated with null, creates the adapter with no data;
        // later calls only swap in non-null lists, so a null result keeps the previous rows.
        if (adapter == null) {
            adapter = new TrackListAdapter(getActivity(), tracks, this);
        } else if (tracks != null) {
            adapter.setTracks(tracks);
        }
    }

    @Override
    protected ListAdapterBase getAdapter() {
        return adapter;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before setAdapter below and before initLoader, whose results flow
        // through updateTracks into this same adapter.
        updateTracks(null);
        recyclerView.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDetach() {
        if (adapter != null) {
            adapter = null;
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        boolean needsLoad = false;
        super.onResume();
        if (recyclerView != null) {
            // Paired with the removal in onPause, so the listener is registered at most once while
            // resumed.
            recyclerView.addOnScrollListener(scrollListener);
        }

        adapter.onResume();

        // Reload when tags were edited, library settings changed or a reload was requested
        if ((MusicLibraryActivity.class.isInstance(getActivity())
                && ((MusicLibraryActivity) getActivity()).isTagsEdited())) {
            needsLoad = true;
        }
        // The settings flag is cleared here so one change triggers one reload; the tags-edited
        // state is only read, not reset, by this fragment.
        if (LibraryPrefActivity.settingsChanged) {
            LibraryPrefActivity.settingsChanged = false;
            needsLoad = true;
        }

        if (reloadPending) {
            reloadPending = false;
            needsLoad = true;
        }

        // All triggers collapse into a single restart; for example, settings changed and
        // reloadPending both set still reload once.
        if (needsLoad) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (adapter != null) {
            adapter.onPause();

            // An open selection is ended on pause, so it is closed whenever the fragment is
            // paused.
            if (adapter.hasSelection()) {
                finishSelection();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // Releases adapter resources before the base class's teardown.
            adapter.release();
        }
        super.onDestroy();
    }

    /**
     * Refreshes the adapter's selection state and attaches click handlers to whichever of the
     * inherited cancel, action and clear buttons exist.
     */
    private void bindButtons() {
        if (adapter != null) {
            adapter.updateSelectionState();
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    finishSelection();
                }
            });
        }
        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // With nothing selected the action is refused with a toast and selection mode
                    // stays open; otherwise actionId is applied to the selection and the mode
                    // ends.
                    if (adapter.getSelectedCount() > 0) {
                        adapter.performAction(actionId);
                        finishSelection();
                    } else {
                        Toast.makeText(getActivity(), R.string.multi_no_select, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    adapter.toggleAllSelection();
                }
            });
        }
    }
}
