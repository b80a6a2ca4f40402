/*
 * Shows the songs of one playlist and lets the user reorder them by dragging, using a background
 * loader keyed by the playlist id from the launch intent. setupAdapter builds the adapter together
 * with an ItemTouchHelper whose callback tracks whether a drag is in progress. onLoadFinished
 * builds the adapter on first use and otherwise replaces its tracks, but not while a drag is
 * active. Loader 0 is restarted one second after resuming when a ProfileTracksActivity host
 * reports edited tags. onDetach destroys the loader and drops the adapter; onDestroy removes
 * pending messages.
 */
package com.velsara.android.audiocycle.ui.recent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.velsara.android.audiocycle.adapter2.BaseDetailAdapter;
import com.velsara.android.audiocycle.adapter2.PlaylistAdapter2;
import com.velsara.android.audiocycle.dragdrop.SwipeTouchCallback;
import com.velsara.android.audiocycle.dragdrop.ViewHolderAction;
import com.velsara.android.audiocycle.loader.PlaylistSongsLoader;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.ui.activities.music.ProfileTracksActivity;
import com.velsara.android.audiocycle.ui.fragments.music.base.BaseMusicFragment;

import java.util.List;

public class PlaylistTracksFragment extends BaseMusicFragment implements
		LoaderManager.LoaderCallbacks<List<Song>>, ViewHolderAction {
	/**
	 * Created only by setupAdapter, so whenever it is set, touchHelper has been built and attached
	 * too.
	 */
	private PlaylistAdapter2 adapter;
	/**
	 * onStartDrag needs this to be set, which setupAdapter does before the fragment's adapter can
	 * hand out drag requests.
	 */
	private ItemTouchHelper touchHelper;
	private String playlistId;
	private String playlistName;
    private int songCount;
	/**
	 * True only while the touch callback reports ACTION_STATE_DRAG; every other action state sets
	 * it back to false.
	 */
	private boolean dragging;

	public PlaylistTracksFragment() {
	}

	/**
	 * The fragment is passed as both the first and the last constructor argument, and
	 * touchCallback wraps the same adapter that the RecyclerView shows.
	 */
	private void setupAdapter(List<Song> data) {
		adapter = new PlaylistAdapter2(this, playlistId, PlaylistTracksFragment.this.getActivity(), data,
				PlaylistTracksFragment.this);
		recyclerView.setAdapter(adapter);
		SwipeTouchCallback touchCallback = new SwipeTouchCallback(adapter) {
			@Override
			public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
				super.onSelectedChanged(viewHolder, actionState);
				// each move changes the playlist and so reloads it: a new list would end the drag
				dragging = actionState == ItemTouchHelper.ACTION_STATE_DRAG;
			}
		};

		touchHelper = new ItemTouchHelper(
				touchCallback);
		// Binds the drag and swipe handling to the same RecyclerView that received the adapter
		// above.
		touchHelper.attachToRecyclerView(recyclerView);
	}

	@Override
	public Loader<List<Song>> onCreateLoader(final int id, final Bundle args) {
        // Uses playlistId from onCreate, which runs before onActivityCreated starts the loader.
        return new PlaylistSongsLoader(getActivity(), playlistId);
	}

	@Override
	public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
		if (adapter == null) {
			setupAdapter(data);
		} else if (!dragging) {
			adapter.setTracks(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Song>> loader) {
		if (adapter != null) {
			adapter.clearTracks();
		}
	}
	@Override
	protected BaseDetailAdapter getAdapter() {
		return adapter;
	}
	// Restarts the track loader when a message arrives
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			getLoaderManager().restartLoader(0, null, PlaylistTracksFragment.this);
		}
	};
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getActivity().getIntent();

		this.playlistId = intent.getStringExtra("playlist_song_id");
		this.playlistName = intent.getStringExtra("playlist_name");
        // Falls back to 0 when the extra is absent.
        this.songCount = intent.getIntExtra("no_of_song_playlist", 0);
	}
    public int getSongCount() {
        return songCount;
    }

    public String getPlaylistId() {
		return playlistId;
	}

	public String getPlaylistName() {
		return playlistName;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
        // Building the adapter before initLoader means a result delivered at once goes through
        // setTracks; passing null gives an empty list with the touch helper already attached.
        if (adapter == null) setupAdapter(null);

		recyclerView.setAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
    public void onDetach() {
        try {
            // Id 0 matches initLoader and every restartLoader here.
            getLoaderManager().destroyLoader(0);
            if (adapter != null) adapter = null;
        } catch (Throwable ignored) {}

        super.onDetach();
    }

	@Override
	public void onStartDrag(
			RecyclerView.ViewHolder viewHolder) {
		// Starts the drag for the given row through the touch helper created in setupAdapter.
		touchHelper.startDrag(viewHolder);
	}
	@Override
	public void onResume() {
		super.onResume();
		if (ProfileTracksActivity.class.isInstance(getActivity()) && ((ProfileTracksActivity)getActivity()).isTagsEdited()) {
			// After 1000 ms the handler restarts loader 0 so edited tags show up.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears queued reload messages so none runs after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

}
