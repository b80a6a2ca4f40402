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
import com.velsara.android.audiocycle.loader.AllSongsLoader;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.ui.activities.music.ProfileTracksActivity;
import com.velsara.android.audiocycle.ui.fragments.music.base.BaseMusicFragment;

import java.util.List;

public class AllTracksFragment extends BaseMusicFragment implements
		LoaderManager.LoaderCallbacks<List<Song>> {
	private PlaylistAdapter adapter;
	public AllTracksFragment() {
	}

	@Override
	public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
		return new AllSongsLoader(p());
	}

	@Override
	public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
		if (adapter == null) {
			adapter = new PlaylistAdapter(AllTracksFragment.this.p(), data, AllTracksFragment.this);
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
			x().b(0, null, AllTracksFragment.this);
		}
	};

	@Override
	public void d(Bundle savedInstanceState) {
		if (adapter == null) {
			adapter = new PlaylistAdapter(AllTracksFragment.this.p(),null, this);
		}
		recyclerView.setAdapter(adapter);
		x().a(0, null, this);
		
		super.d(savedInstanceState);
	}
	
	@Override
    public void e() {
        try {
            x().a(0);
            if (adapter != null) adapter = null;
        } catch (Throwable ignored) {}

        super.e();
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            x().b(0, null, AllTracksFragment.this);
		}
	}
	@Override
	public void z() {
		super.z();
		if (ProfileTracksActivity.class.isInstance(p()) && ((ProfileTracksActivity)p()).isTagsEdited()) {
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	@Override
	public void B() {
		super.B();
		handler.removeCallbacksAndMessages(null);
	}
}
