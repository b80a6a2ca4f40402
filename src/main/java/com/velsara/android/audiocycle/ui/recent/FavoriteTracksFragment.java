/*
 * Lists favorite songs in a PlaylistAdapter fed by a FavoriteSongsLoader under loader id 0.
 * onActivityCreated attaches an empty adapter and starts the loader; each result replaces the
 * adapter's tracks and a reset clears them. The loader restarts on an activity result with request
 * code 9 and RESULT_OK. It also restarts through the handler one second after resuming in a
 * ProfileTracksActivity whose isTagsEdited() returns true.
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
import com.velsara.android.audiocycle.adapter2.PlaylistAdapter;
import com.velsara.android.audiocycle.loader.FavoriteSongsLoader;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.ui.activities.music.ProfileTracksActivity;
import com.velsara.android.audiocycle.ui.fragments.music.base.BaseMusicFragment;

import java.util.List;

public class FavoriteTracksFragment extends BaseMusicFragment implements
		LoaderManager.LoaderCallbacks<List<Song>> {
	private PlaylistAdapter adapter;
	public FavoriteTracksFragment() {
	}

	@Override
	public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
		return new FavoriteSongsLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
		if (adapter == null) {
			adapter = new PlaylistAdapter(FavoriteTracksFragment.this.getActivity(), data, FavoriteTracksFragment.this);
			recyclerView.setAdapter(adapter);
		} else {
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
			// The message's contents are ignored; restartLoader drops the old loader and its
			// result, so the songs are queried again.
			getLoaderManager().restartLoader(0, null, FavoriteTracksFragment.this);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (adapter == null) {
			adapter = new PlaylistAdapter(FavoriteTracksFragment.this.getActivity(),null, this);
		}
		recyclerView.setAdapter(adapter);
		// initLoader reuses loader 0 and its last result when that loader already exists.
		getLoaderManager().initLoader(0, null, this);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public void onDetach() {
        try {
            // After destroyLoader the loader's results no longer reach this fragment; a Throwable
            // here is swallowed, so super.onDetach still runs.
            getLoaderManager().destroyLoader(0);
            if (adapter != null) adapter = null;
        } catch (Throwable ignored) {}

        super.onDetach();
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            getLoaderManager().restartLoader(0, null, FavoriteTracksFragment.this);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (ProfileTracksActivity.class.isInstance(getActivity()) && ((ProfileTracksActivity)getActivity()).isTagsEdited()) {
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes any delayed restart still pending, so none runs after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
