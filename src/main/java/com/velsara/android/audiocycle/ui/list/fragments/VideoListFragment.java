/*
 * Shows every video that VideoLoader returns in the fast-scroll list inherited from
 * FastScrollFragment, together with its settings menu item. The adapter is created empty in
 * onActivityCreated and filled when loader 0 finishes. The list reloads after a delete result
 * (request 1), or on resume when VideoPlayerFragment.sVideoDeleted is set. While the fragment is
 * resumed, a scroll listener tells the adapter whether the user is dragging, and native ads go to
 * the adapter as they load.
 */
package com.velsara.android.audiocycle.ui.list.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.RecyclerView;

import com.facebook.ads.NativeAdsManager;
import com.velsara.android.audiocycle.adapter.video.VideoAdapter;
import com.velsara.android.audiocycle.ads.NativeAdLoader;
import com.velsara.android.audiocycle.loader.VideoLoader;
import com.velsara.android.audiocycle.model.VideoItem;
import com.velsara.android.audiocycle.util.AdUtils;

import java.util.ArrayList;

public class VideoListFragment extends FastScrollFragment implements LoaderManager.LoaderCallbacks<ArrayList<VideoItem>> {

    private VideoAdapter adapter;

    // Tells the adapter whether the user is dragging the list.
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged( RecyclerView recyclerView, int newState )
        {
            // Only a finger drag counts; the idle and settling states (a fling after release) both
            // set dragging to false.
            if ( newState == RecyclerView.SCROLL_STATE_DRAGGING )
                adapter.setDragging(true);
            else
                adapter.setDragging(false);
        }
    };

    @Override
    public void onPause()
    {
        super.onPause();
        // The listener is removed here and added again in onResume, so it is registered once, and
        // only while the fragment is resumed.
        if ( recyclerView != null )
            recyclerView.removeOnScrollListener( scrollListener );
        adapter.onPause();
    }

    @Override
    public void onDestroy()
    {
        if ( adapter != null ) {
            adapter.onStop();
        }
        super.onDestroy();
    }

    @Override
    public android.support.v4.content.Loader<ArrayList<VideoItem>> onCreateLoader(int id, Bundle args) {
        return new VideoLoader(getActivity(), null);
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<ArrayList<VideoItem>> loader,
                  ArrayList<VideoItem> data) {
        // The first result creates the adapter if none exists; later ones replace its items, and
        // no scroll position is restored here.
        if (adapter == null) {
            adapter = new VideoAdapter(data, getActivity(), this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(data);
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<ArrayList<VideoItem>> loader) {
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // A row deleted through the delete-video dialog (request 1): reload the list.
        if ( requestCode == 1 && resultCode == Activity.RESULT_OK )
            getLoaderManager().restartLoader( 0, null, this );
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        if ( adapter == null )
            adapter = new VideoAdapter( null, getActivity(), this );
        // recyclerView is set by FastScrollFragment.onCreateView, which runs before this callback.
        recyclerView.setAdapter( adapter );
        AdUtils.requestAd(getActivity(), adListener);
        getLoaderManager().initLoader( 0, null, this );
    }

    @Override
    public void onDetach()
    {
        // Destroy the loader and drop the adapter.
        try {
            // Errors from the loader manager are ignored, so super.onDetach still runs, and the
            // adapter is cleared so later ad callbacks do nothing.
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
        // Reload the list if a video was deleted in the meantime.
        super.onResume();
        if ( recyclerView != null )
            recyclerView.addOnScrollListener( scrollListener );
        // The static flag is cleared once the delayed reload is posted, so each deletion reloads
        // the list once.
        if ( VideoPlayerFragment.sVideoDeleted ) {
            reloadHandler.sendEmptyMessageDelayed( 0, 250 );
            VideoPlayerFragment.sVideoDeleted = false;
        }
        adapter.onResume();
    }

    private final NativeAdLoader.Listener adListener = new NativeAdLoader.Listener() {
        @Override
        public void onAdLoaded(NativeAdsManager adsManager) {
            // Ads that arrive after onDetach are ignored because the adapter is null by then.
            if (adapter != null) {
                adapter.addNativeAd(adsManager);
            }
        }
    };

    private final Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage( Message msg )
        {
            // The restart is skipped if the fragment was detached during the 250 ms delay.
            if ( VideoListFragment.this.isAdded() ) {
                // Restart the loader so the list is reloaded from scratch after the deletion
                getLoaderManager().restartLoader( 0, null, VideoListFragment.this );
            }
        }
    };


}
