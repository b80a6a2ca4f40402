package com.velsara.android.audiocycle.ui.list.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.a.x;
import android.support.v7.widget.RecyclerView;

import com.facebook.ads.r;
import com.velsara.android.audiocycle.adapter.video.VideoAdapter;
import com.velsara.android.audiocycle.ads.nativead.NativeAdListener;
import com.velsara.android.audiocycle.loader.VideoLoader;
import com.velsara.android.audiocycle.model.VideoItem;
import com.velsara.android.audiocycle.util.AdUtils;

import java.util.ArrayList;

public class VideoListFragment extends FastScrollFragment implements x.a<ArrayList<VideoItem>> {

    private VideoAdapter adapter;

    // Tells the adapter whether the user is dragging the list.
    private final RecyclerView.m scrollListener = new RecyclerView.m()
    {
        @Override
        public void a( RecyclerView recyclerView, int newState )
        {
            if ( newState == RecyclerView.SCROLL_STATE_DRAGGING )
                adapter.setDragging(true);
            else
                adapter.setDragging(false);
        }
    };

    @Override
    public void A()
    {
        super.A();
        if ( recyclerView != null )
            recyclerView.b( scrollListener );
        adapter.onPause();
    }

    @Override
    public void B()
    {
        if ( adapter != null ) {
            adapter.onStop();
        }
        super.B();
    }

    @Override
    public android.support.v4.b.c<ArrayList<VideoItem>> a(int id, Bundle args) {
        return new VideoLoader(p(), null);
    }

    @Override
    public void a(android.support.v4.b.c<ArrayList<VideoItem>> loader,
                  ArrayList<VideoItem> data) {
        if (adapter == null) {
            adapter = new VideoAdapter(data, p(), this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(data);
        }
    }

    @Override
    public void a(android.support.v4.b.c<ArrayList<VideoItem>> loader) {
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    @Override
    public void d( Bundle savedInstanceState )
    {
        super.d( savedInstanceState );
        if ( adapter == null )
            adapter = new VideoAdapter( null, p(), this );
        recyclerView.setAdapter( adapter );
        AdUtils.loadNativeAd(p(), mediaListener);
        x().a( 0, null, this );
    }

    @Override
    public void e()
    {
        // Destroy the loader and drop the adapter.
        try {
            x().a( 0 );
            if ( adapter != null ) {
                adapter = null;
            }
        } catch ( Throwable ignored ){
        }
        super.e();
    }

    @Override
    public void z()
    {
        // Reload the list if a video was deleted in the meantime.
        super.z();
        if ( recyclerView != null )
            recyclerView.a( scrollListener );
        if ( VideoPlayerFragment.sVideoDeleted ) {
            reloadHandler.sendEmptyMessageDelayed( 0, 250 );
            VideoPlayerFragment.sVideoDeleted = false;
        }
        adapter.onResume();
    }

    private final NativeAdListener mediaListener = new NativeAdListener() {
        @Override
        public void onAdLoaded(r nativeAd) {
            if (adapter != null) {
                adapter.addNativeAd(nativeAd);
            }
        }
    };

    private final Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage( Message msg )
        {
            if ( VideoListFragment.this.u() ) {
                // Restart the loader so the list is reloaded from scratch after the deletion
                x().b( 0, null, VideoListFragment.this );
            }
        }
    };


}
