/*
 * Shows music genres as a vertical list filled by a GenreLoader through the support LoaderManager.
 * onActivityCreated creates an empty adapter, attaches it and starts loader 0, and onLoadFinished
 * passes each result through updateItems into that adapter. The selection buttons, the lifecycle
 * callbacks and onLoaderReset all share the one adapter field, which onDetach sets to null after
 * onDestroy has released it. Setting the static reloadRequested flag, or returning RESULT_OK for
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
import com.velsara.android.audiocycle.adapter.GenreAdapter;
import com.velsara.android.audiocycle.loader.GenreLoader;
import com.velsara.android.audiocycle.model.GenreItem;
import com.velsara.android.audiocycle.ui.library.browse.base.BaseListFragment;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.ui.view.WrapLinearLayoutManager;

import java.util.List;

public class GenresFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<List<GenreItem>> {
    /**
     * onResume restarts the loader once when this is set and then clears it.
     */
    public static boolean reloadRequested = false;

    private GenreAdapter adapter;

    /**
     * The first call only creates the adapter and does not pass it the list; later non-null lists
     * replace its items, and null is ignored.
     */
    private void updateItems(List<GenreItem> list) {
        if(adapter == null) {
            adapter = new GenreAdapter(getActivity(), this);
        } else if(list != null) {
            adapter.setItems(list);
        }
    }

    /**
     * Binds the selection buttons held by the base class, skipping any that are null.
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
                    // The action runs only when something is selected and then closes selection
                    // mode; with nothing selected, a toast is shown instead.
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
                    // Toggles select-all rather than clearing the selection.
                    adapter.toggleSelectAll();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes an active selection when the fragment pauses.
        if(adapter != null && adapter.isSelectionActive()) {
            finishSelection();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter after super.onDestroy; onDetach later drops the reference.
        if(adapter != null) adapter.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // A linear layout puts one genre on each row.
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        DisplayUtils.setupList(recyclerView, getActivity());
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Creates the adapter before it is attached and before loading starts, so onLoadFinished
        // always has an adapter to fill.
        updateItems(null);
        recyclerView.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public android.support.v4.content.Loader<List<GenreItem>> onCreateLoader(int id, Bundle args) {
        return new GenreLoader(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only on RESULT_OK for request code 9.
        if(requestCode == 9 && resultCode == Activity.RESULT_OK) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<List<GenreItem>> loader) {
        // Clears the genre items when the loader's data is reset.
        if(adapter != null) adapter.clearItems();
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<List<GenreItem>> loader, List<GenreItem> items) {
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
        // Search, home and item 12 return false; item 10 opens the sort dialog for
        // "genres_sort_order_key"; any other id rebinds the selection buttons and is consumed.
        switch(item.getItemId()) {
            case R.id.action_search:
            case android.R.id.home:
            case 12:
                consumed = false;
                break;
            case 10:
                Navigator.showSortOrderDialog(this, "genres_sort_order_key");
                break;
            default:
                bindActions();
                break;
        }
        return consumed;
    }

    @Override
    protected ListAdapterBase getAdapter() {
        return adapter;
    }
}
