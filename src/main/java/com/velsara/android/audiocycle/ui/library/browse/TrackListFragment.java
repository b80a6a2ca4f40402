package com.velsara.android.audiocycle.ui.library.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.a.x;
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
import com.velsara.android.audiocycle.ui.fragments.music.base.BaseListFragment;
import com.velsara.android.audiocycle.ui.view.WrapLinearLayoutManager;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.Navigator;

import java.util.List;

public class TrackListFragment extends BaseListFragment implements x.a<List<Song>> {

    private TrackListAdapter adapter;

    public static boolean reloadPending = false;

    @Override
    public android.support.v4.b.c<List<Song>> a(final int id, final Bundle args) {
        return new TrackLoader(p(), null, null, null, null);
    }

    private final RecyclerView.m scrollListener = new RecyclerView.m() {
        @Override
        public void a(final RecyclerView recyclerView, final int newState) {
            // 1 = the list is being dragged
            if (newState == 1) {
                adapter.setArtworkEnabled(true);
            } else {
                adapter.setArtworkEnabled(false);
            }
        }
    };

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.a(inflater, container, savedInstanceState);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(p()));
        DisplayUtils.styleRecyclerView(recyclerView, p());
        return view;
    }

    @Override
    public void a(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            x().b(0, null, this);
        }
    }

    @Override
    public void a(final android.support.v4.b.c<List<Song>> arg0) {
        if (adapter != null) {
            adapter.clearTracks();
        }
    }

    @Override
    public void a(final android.support.v4.b.c<List<Song>> loader, final List<Song> tracks) {
        updateTracks(tracks);
    }

    @Override
    public boolean a(final MenuItem item) {

        boolean handled = true;
        super.a(item);

        switch (item.getItemId()) {
            case R.id.action_search:
            case android.R.id.home:
            case 12:
                handled = false;
                break;
            case 10:
                Navigator.showSortOrderDialog(this, "tracks_sort_order_key");
                break;
            default:
                bindButtons();
                break;
        }
        return handled;
    }

    private void updateTracks(final List<Song> tracks) {
        if (adapter == null) {
            adapter = new TrackListAdapter(p(), tracks, this);
        } else if (tracks != null) {
            adapter.setTracks(tracks);
        }
    }

    @Override
    protected ListAdapterBase createAdapter() {
        return adapter;
    }

    @Override
    public void d(final Bundle savedInstanceState) {
        super.d(savedInstanceState);
        updateTracks(null);
        recyclerView.setAdapter(adapter);
        x().a(0, null, this);
    }

    @Override
    public void e() {
        if (adapter != null) {
            adapter = null;
        }
        super.e();
    }

    @Override
    public void z() {
        boolean needsLoad = false;
        super.z();
        if (recyclerView != null) {
            recyclerView.a(scrollListener);
        }

        adapter.onPause();

        // Reload when tags were edited, library settings changed or a reload was requested
        if ((MusicLibraryActivity.class.isInstance(p())
                && ((MusicLibraryActivity) p()).isTagsEdited())) {
            needsLoad = true;
        }
        if (LibraryPrefActivity.settingsChanged) {
            LibraryPrefActivity.settingsChanged = false;
            needsLoad = true;
        }

        if (reloadPending) {
            reloadPending = false;
            needsLoad = true;
        }

        if (needsLoad) {
            x().b(0, null, this);
        }
    }

    @Override
    public void A() {
        super.A();
        if (recyclerView != null) {
            recyclerView.b(scrollListener);
        }
        if (adapter != null) {
            adapter.onResume();

            if (adapter.hasSelection()) {
                exitSelectionMode();
            }
        }
    }

    @Override
    public void B() {
        if (adapter != null) {
            adapter.release();
        }
        super.B();
    }

    private void bindButtons() {
        if (adapter != null) {
            adapter.updateSelectionState();
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    exitSelectionMode();
                }
            });
        }
        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (adapter.getSelectedCount() > 0) {
                        adapter.performAction(actionId);
                        exitSelectionMode();
                    } else {
                        Toast.makeText(p(), R.string.multi_no_select, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        if (selectAllButton != null) {
            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    adapter.toggleAllSelection();
                }
            });
        }
    }
}
