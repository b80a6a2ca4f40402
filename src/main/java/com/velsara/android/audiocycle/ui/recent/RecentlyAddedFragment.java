package com.velsara.android.audiocycle.ui.recent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.velsara.android.audiocycle.adapter2.BaseDetailAdapter;
import com.velsara.android.audiocycle.adapter2.RecentlyAddedAdapter;
import com.velsara.android.audiocycle.loader.TrackLoader;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.ui.activities.music.ProfileTracksActivity;
import com.velsara.android.audiocycle.ui.fragments.library.base.BaseDetailFragment;

import java.util.List;

public class RecentlyAddedFragment extends BaseDetailFragment
        implements LoaderManager.LoaderCallbacks<List<Song>> {

    private RecentlyAddedAdapter adapter;

    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            x().b(0, null, RecentlyAddedFragment.this);
        }
    };

    @Override
    public void B() {

        super.B();

        // Remove any messages from the refresh callback
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        return new TrackLoader(p(), null, "recentlyadded", null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 9:
                if (resultCode == Activity.RESULT_OK) {
                    x().b(0, null, this);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {

        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {

        if (adapter == null) {
            adapter = new RecentlyAddedAdapter(p(), data, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(data);
        }
    }

    @Override
    protected BaseDetailAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void d(Bundle savedInstanceState) {

        // Create the adapter
        if (adapter == null) {
            adapter = new RecentlyAddedAdapter(p(), null, this);
        }

        recyclerView.setAdapter(adapter);

        x().a(0, null, this);
        super.d(savedInstanceState);
    }

    @Override
    public void e() {

        try {
            x().a(0);
            if (adapter != null) {
                adapter = null;
            }
        } catch (Throwable e) {

        }

        super.e();
    }

    @Override
    public void z() {

        super.z();

        if (ProfileTracksActivity.class.isInstance(p())) {
            // Check if any tags has been edited
            if (((ProfileTracksActivity) p()).isTagsEdited()) {
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }
}
