/*
 * Shows library folders as a vertical list filled by a FolderLoader through the support
 * LoaderManager. onActivityCreated creates the adapter with a null list, attaches it and starts
 * loader 0; each finished load then replaces the adapter's items. The adapter field is shared by
 * the selection buttons and the pause, resume and detach callbacks, and onDetach both releases it
 * and sets it to null. Setting the static reloadRequested flag, or returning RESULT_OK for request
 * code 9, restarts the loader.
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
import com.velsara.android.audiocycle.adapter.FolderAdapter;
import com.velsara.android.audiocycle.loader.FolderLoader;
import com.velsara.android.audiocycle.model.Folder;
import com.velsara.android.audiocycle.ui.library.browse.base.BaseListFragment;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.ui.view.WrapLinearLayoutManager;

import java.util.List;

public class FoldersFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<List<Folder>> {
    /**
     * onResume restarts the loader when this is true and then resets it, so a request is acted on
     * only once.
     */
    public static boolean reloadRequested = false;

    private FolderAdapter adapter;

    /**
     * The first call creates the adapter; every later call passes its list to setItems as it is,
     * so a null result reaches the adapter too.
     */
    private void updateItems(List<Folder> items) {
        if(adapter == null)
            adapter = new FolderAdapter(getActivity(), items, this);
        else adapter.setItems(items);
    }

    /**
     * Each listener is set only when its button exists; repeated calls replace the previous
     * listeners.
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
                    // Needs a selection count above zero; otherwise a toast is shown and selection
                    // mode stays open.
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
                    // In this list the third button toggles select-all.
                    adapter.toggleSelectAll();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is paused before any open selection is finished.
        if(adapter != null) {
            adapter.onPause();
            if(adapter.isSelectionActive()) {
                finishSelection();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        // One folder per row, set after super.onCreateView has built the view.
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        DisplayUtils.setupList(recyclerView, getActivity());
        return root;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // The adapter has to exist before setAdapter and initLoader, because load results go
        // straight to it.
        updateItems(null);
        recyclerView.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public android.support.v4.content.Loader<List<Folder>> onCreateLoader(int id, Bundle args) {
        return new FolderLoader(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request code 9 triggers a reload.
        if(requestCode == 9 && resultCode == Activity.RESULT_OK) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<List<Folder>> loader) {
        // Empties the adapter when the loader's data is reset.
        if(adapter != null) adapter.clear();
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<List<Folder>> loader, List<Folder> folders) {
        updateItems(folders);
    }

    @Override
    public void onDetach() {
        // Releasing here in onDetach, before the field is cleared, is the only release call in
        // this fragment.
        if(adapter != null) {
            adapter.release();
            adapter = null;
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter resumes before any pending reload is started.
        adapter.onResume();
        if(reloadRequested) {
            getLoaderManager().restartLoader(0, null, this);
            reloadRequested = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean consumed = true;
        // Search, home and item 12 return false; item 10 opens the sort dialog for
        // "folders_sort_order_key"; any other id rebinds the selection buttons and is treated as
        // handled.
        switch(item.getItemId()) {
            case R.id.action_search:
            case android.R.id.home:
            case 12:
                consumed = false;
                break;
            case 10:
                Navigator.showSortOrderDialog(this, "folders_sort_order_key");
                break;
            default:
                bindActions();
                break;
        }
        return consumed;
    }

    public FolderAdapter getFolderAdapter() {
        return adapter;
    }

    @Override
    public ListAdapterBase getAdapter() {
        return getFolderAdapter();
    }
}
