/*
 * Lists the songs found in one folder, loaded in the background from a folder path given in the
 * host activity's launch intent. onCreate reads the title, path and song count, onActivityCreated
 * attaches an empty adapter and starts loader 0, and onLoadFinished fills that adapter. Loader 0
 * restarts after request 9 returns RESULT_OK, or through the handler one second after resuming in
 * a ProfileTracksActivity that reports edited tags. onDetach destroys the loader and drops the
 * adapter; onDestroy removes pending messages.
 */
package com.velsara.android.audiocycle.ui.recent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.velsara.android.audiocycle.adapter2.BaseDetailAdapter;
import com.velsara.android.audiocycle.adapter2.FolderAdapter;
import com.velsara.android.audiocycle.loader.FolderSongsLoader;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.ui.activities.music.ProfileTracksActivity;
import com.velsara.android.audiocycle.ui.fragments.music.base.BaseMusicFragment;

import java.util.List;

public class FolderTracksFragment extends BaseMusicFragment implements
		LoaderManager.LoaderCallbacks<List<Song>> {
	/**
	 * Null before onActivityCreated and again after onDetach.
	 */
	private FolderAdapter adapter;
    private String folderName;
    private String folderPath;
    private int songCount;

	public FolderTracksFragment() {}

    @Override
    public Loader<List<Song>> onCreateLoader(final int id, final Bundle args) {
        // Uses folderPath from onCreate, so it is null if the launch intent was missing.
        return new FolderSongsLoader(getActivity(), folderPath);
    }

	@Override
	public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
		// Creates an adapter only when none is in place; otherwise the existing one receives the
		// new tracks.
		if (adapter == null) {
			adapter = new FolderAdapter(getActivity(), data, FolderTracksFragment.this);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.setTracks(data);
		}
	}

	@Override
	public void onLoaderReset(final Loader<List<Song>> loader) {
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
			getLoaderManager().restartLoader(0, null, FolderTracksFragment.this );
		}
	};
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getActivity().getIntent();

        // When the intent is null, all three fields keep their defaults: null strings and a count
        // of 0.
        if (intent!=null) {
            // This extra supplies the text that getTitle returns.
            this.folderName = intent.getStringExtra("folder_name_id");
            this.folderPath = intent.getStringExtra("folder_path");
            // Defaults to 0 when the extra is missing.
            this.songCount = intent.getIntExtra("folder_song_count", 0);
        }
	}

    public int getSongCount() {
        return songCount;
    }
	public String getTitle() {
		return folderName;
	}

	public String getFolderPath() {
		return folderPath;
	}


	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
        // An adapter is attached before initLoader, so an already cached result is applied through
        // setTracks.
        if (adapter == null) adapter = new FolderAdapter(getActivity(), null, this);

		recyclerView.setAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
    public void onDetach() {
        try {
            // Id 0 is the one passed to initLoader and to every restartLoader here.
            getLoaderManager().destroyLoader(0);
            if (adapter != null) adapter = null;
        } catch (Throwable ignored) {}

        super.onDetach();
    }
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		// Only request code 9 with RESULT_OK reloads the folder's songs.
		if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            getLoaderManager().restartLoader(0, null, FolderTracksFragment.this );
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (ProfileTracksActivity.class.isInstance(getActivity()) && ((ProfileTracksActivity)getActivity()).isTagsEdited()) {
			// Delays the reload by 1000 ms; the handler then restarts loader 0.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears queued messages so no reload runs after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

}
