/*
 * Shows video folders from a VideoFolderLoader (loader 0) in a FolderAdapter, and gives the
 * adapter native ads once they load. onActivityCreated attaches an empty adapter, requests an ad
 * and starts the loader; onLoadFinished then fills that adapter and onLoaderReset empties it. The
 * drag listener is attached between onResume and onPause, and onDetach destroys the loader and
 * drops the adapter.
 */
package com.velsara.android.audiocycle.ui.list.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.RecyclerView;

import com.facebook.ads.NativeAdsManager;
import com.velsara.android.audiocycle.adapter.video.FolderAdapter;
import com.velsara.android.audiocycle.ads.NativeAdLoader;
import com.velsara.android.audiocycle.loader.VideoFolderLoader;
import com.velsara.android.audiocycle.model.Folder;
import com.velsara.android.audiocycle.util.AdUtils;

import java.util.ArrayList;

public class VideoFolderListFragment extends FastScrollFragment implements LoaderManager.LoaderCallbacks<ArrayList<Folder>> {

    private FolderAdapter adapter;

    // Tells the adapter whether the user is dragging the list.
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged( RecyclerView recyclerView, int newState )
        {
            // Images pause only while a finger drags the list; settling after a fling and going
            // idle both unpause them.
            if ( newState == RecyclerView.SCROLL_STATE_DRAGGING )
                adapter.setImagesPaused(true);
            else
                adapter.setImagesPaused(false);
        }
    };

    @Override
    public void onPause()
    {
        super.onPause();
        if ( recyclerView != null )
            recyclerView.removeOnScrollListener( scrollListener );
        adapter.pause();
    }

    @Override
    public void onDestroy()
    {
        if ( adapter != null ) {
            adapter.release();
        }
        super.onDestroy();
    }

    @Override
    public android.support.v4.content.Loader<ArrayList<Folder>> onCreateLoader(int id, Bundle args) {
        return new VideoFolderLoader(getActivity());
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<ArrayList<Folder>> loader,
                  ArrayList<Folder> data) {
        // A new adapter is built and attached only if none exists; otherwise the attached one
        // takes the new folders.
        if (adapter == null) {
            adapter = new FolderAdapter(data, getActivity());
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setFolders(data);
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<ArrayList<Folder>> loader) {
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        if ( adapter == null )
            adapter = new FolderAdapter( null, getActivity() );
        recyclerView.setAdapter( adapter );
        // adListener is an instance field, so it is already set here even though it is declared
        // further down.
        AdUtils.requestAd(getActivity(), adListener);
        // initLoader reuses loader 0 and its last result when that loader already exists, and
        // onDetach destroys this same id.
        getLoaderManager().initLoader( 0, null, this );
    }

    @Override
    public void onDetach()
    {
        // Destroy the loader and drop the adapter.
        try {
            // Any Throwable from this teardown is swallowed, so super.onDetach still runs.
            getLoaderManager().destroyLoader( 0 );
            if ( adapter != null ) {
                adapter = null;
            }
        } catch ( Throwable ignored ){
        }
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if ( recyclerView != null )
            recyclerView.addOnScrollListener( scrollListener );
        adapter.resume();
    }

    private final NativeAdLoader.Listener adListener = new NativeAdLoader.Listener() {
        @Override
        public void onAdLoaded(NativeAdsManager adsManager) {
            if (adapter != null) {
                // Ads can arrive after onDetach has dropped the adapter, and the ads manager is
                // then ignored.
                adapter.setAdLoader(adsManager);
            }
        }
    };

}
