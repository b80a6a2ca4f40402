/*
 * Shows the user's playlists in a grid, with 2 columns in portrait and 3 otherwise, filled by
 * PlaylistLoader under loader id 0. onActivityCreated creates an empty adapter and sets it on the
 * list before starting the loader, so each finished load only replaces the adapter's playlists.
 * Reloads are deferred: scheduleReload posts a delayed message, and the handler restarts the
 * loader if the fragment is still added. The static reloadRequested flag asks for such a reload on
 * the next onResume. bindActions wires the inherited selection buttons and runs when an options
 * item outside the excluded ids is chosen.
 */
package com.velsara.android.audiocycle.ui.library.browse;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter.ListAdapterBase;
import com.velsara.android.audiocycle.adapter.PlaylistGridAdapter;
import com.velsara.android.audiocycle.loader.PlaylistLoader;
import com.velsara.android.audiocycle.model.Playlist;
import com.velsara.android.audiocycle.ui.library.browse.base.BaseListFragment;
import com.velsara.android.audiocycle.ui.view.GridSpacingDecoration;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.ui.view.WrapGridLayoutManager;

import java.util.List;

public class PlaylistsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<List<Playlist>> {
    /**
     * Static, so it is shared by every instance. onResume acts on it and clears it, and
     * onActivityResult clears it after scheduling its own reload.
     */
    public static boolean reloadRequested = false;

    private PlaylistGridAdapter adapter;
    /**
     * Any message restarts the loader, whatever its what value. The isAdded check skips messages
     * that arrive after the fragment has left.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(isAdded()) {
                getLoaderManager().restartLoader(0, null, PlaylistsFragment.this);
            }
        }
    };

    /**
     * The first call creates the adapter even with a null list, as onActivityCreated does. Later
     * calls replace the playlists only for a non-null list, so null keeps the current contents.
     */
    private void updateItems(List<Playlist> list) {
        if(adapter == null)
            adapter = new PlaylistGridAdapter(getActivity(), list, this);
        else if(list != null) adapter.setPlaylists(list);
    }

    private void configureLayout() {
        final Configuration orientation = getActivity().getResources().getConfiguration();
        // Only portrait gets 2 columns. Landscape and any other orientation value get 3.
        if(orientation.orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new WrapGridLayoutManager(getActivity(), 2));
        } else {
            recyclerView.setLayoutManager(new WrapGridLayoutManager(getActivity(), 3));
        }
    }

    /**
     * The cancel, action and clear buttons come from BaseListFragment and may be absent, so each
     * is wired only when it is not null.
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
                    // With nothing selected, a toast is shown and selection mode stays open.
                    // Otherwise the chosen action runs on the selection and selection ends.
                    if(adapter.getSelectedCount() > 0) {
                        adapter.runMenuAction(actionId);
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
                    adapter.toggleSelectAll();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adapter != null) {
            adapter.onPause();
            // Pausing ends any active selection as well as pausing the adapter.
            if(adapter.isSelectionActive()) {
                finishSelection();
            }
        }
    }

    @Override
    public void onDestroy() {
        if(adapter != null) adapter.release();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        // This needs the recyclerView that super.onCreateView has just set, so it must come after
        // that call.
        configureLayout();
        DisplayUtils.setupGrid(recyclerView, getActivity());
        // Use space from resources
        final GridSpacingDecoration decoration = new GridSpacingDecoration(getActivity(), R.dimen.view_recycler_grid_item_space);
        recyclerView.addItemDecoration(decoration);
        return root;
    }

    @Override
    protected boolean isLoaderRetained() {
        return false;
    }

    @Override
    protected boolean hasSortOrder() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Creates the adapter with no list yet, so the RecyclerView has its adapter before the
        // loader delivers data.
        updateItems(null);
        recyclerView.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public android.support.v4.content.Loader<List<Playlist>> onCreateLoader(int id, Bundle args) {
        return new PlaylistLoader(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 9 && resultCode == Activity.RESULT_OK) {
            // Clearing the flag here stops onResume, which follows the result, from scheduling a
            // second reload.
            scheduleReload();
            reloadRequested = false;
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<List<Playlist>> loader) {
        if(adapter != null) adapter.clearPlaylists();
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<List<Playlist>> loader, List<Playlist> playlists) {
        updateItems(playlists);
    }

    @Override
    public void onDetach() {
        if(adapter != null) {
            // Nulling the adapter here means that a reattached fragment gets a new one from
            // onActivityCreated.
            adapter = null;
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // No null check is made here. This relies on onActivityCreated having created the adapter
        // before the first resume.
        adapter.onResume();
        if(reloadRequested) {
            scheduleReload();
            reloadRequested = false;
        }
    }

    // Restarts the loader shortly afterwards, via the handler
    public void scheduleReload() {
        if(isAdded()) {
            // The reload is posted 250 ms later instead of running at once.
            final int assumedQuerySuccess = 250;
            handler.sendEmptyMessageDelayed(0, assumedQuerySuccess);
        }
    }

    @Override
    protected ListAdapterBase getAdapter() {
        return adapter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean consumed = true;
        // Search, home and item 12 return false so that other handlers receive them. Any other
        // item is reported as consumed and rewires the selection buttons. The result of the super
        // call is ignored.
        switch(item.getItemId()) {
            case R.id.action_search:
            case android.R.id.home:
            case 12:
                consumed = false;
                break;
            default:
                bindActions();
                break;
        }
        return consumed;
    }
}
