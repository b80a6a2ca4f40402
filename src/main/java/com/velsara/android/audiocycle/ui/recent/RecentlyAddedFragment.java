/*
 * Shows the recently added tracks in a list fed by a TrackLoader with id 0, which the fragment
 * starts in onActivityCreated and restarts whenever it wants fresh data. Each finished load either
 * builds and attaches the adapter or hands the new list to the existing one, and a loader reset
 * clears the adapter's tracks. Two things trigger a reload: a RESULT_OK for request code 9, and,
 * when the host is ProfileTracksActivity with edited tags, a delayed message on the handler, whose
 * queue onDestroy empties.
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
import com.velsara.android.audiocycle.adapter2.RecentlyAddedAdapter;
import com.velsara.android.audiocycle.loader.TrackLoader;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.ui.activities.music.ProfileTracksActivity;
import com.velsara.android.audiocycle.ui.fragments.music.base.BaseMusicFragment;

import java.util.List;

public class RecentlyAddedFragment extends BaseMusicFragment
        implements LoaderManager.LoaderCallbacks<List<Song>> {

    private RecentlyAddedAdapter adapter;

    /**
     * Any message reaching this handler restarts loader 0, so onResume only has to post one
     * delayed message to get a reload.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            getLoaderManager().restartLoader(0, null, RecentlyAddedFragment.this);
        }
    };

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Remove any messages from the refresh callback
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        // The loader is built the same way for any id; id 0 is the only one this fragment uses.
        return new TrackLoader(getActivity(), null, "recentlyadded", null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 9:
                if (resultCode == Activity.RESULT_OK) {
                    // restartLoader discards the previous results and runs the query again, so
                    // changes made by the activity that answered request 9 show up in the list.
                    getLoaderManager().restartLoader(0, null, this);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {

        if (adapter != null) {
            adapter.clearTracks();
        }
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {

        // The adapter normally exists already from onActivityCreated; this branch builds and
        // attaches one only after onDetach has set it to null.
        if (adapter == null) {
            adapter = new RecentlyAddedAdapter(getActivity(), data, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setTracks(data);
        }
    }

    @Override
    protected BaseDetailAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Create the adapter
        if (adapter == null) {
            adapter = new RecentlyAddedAdapter(getActivity(), null, this);
        }

        // The adapter is attached on every call, including when it survived from an earlier call.
        recyclerView.setAdapter(adapter);

        // initLoader reuses an existing loader with id 0 and its last result if there is one;
        // otherwise it creates the loader through onCreateLoader.
        getLoaderManager().initLoader(0, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {

        // Any Throwable from tearing down the loader is swallowed so that super.onDetach still
        // runs. Nulling the adapter makes the next onActivityCreated or onLoadFinished build a
        // fresh one.
        try {
            getLoaderManager().destroyLoader(0);
            if (adapter != null) {
                adapter = null;
            }
        } catch (Throwable e) {

        }

        super.onDetach();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (ProfileTracksActivity.class.isInstance(getActivity())) {
            // Check if any tags has been edited
            if (((ProfileTracksActivity) getActivity()).isTagsEdited()) {
                // The reload goes through the handler with a 1000 ms delay rather than restarting
                // the loader at once.
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }
}
