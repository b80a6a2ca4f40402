package com.velsara.android.audiocycle.ui.list.fragments;

import android.os.Bundle;
import android.support.v4.a.x;
import android.support.v7.widget.RecyclerView;

import com.facebook.ads.r;
import com.velsara.android.audiocycle.adapter.list.AudioAdapter;
import com.velsara.android.audiocycle.ads.nativead.NativeAdListener;
import com.velsara.android.audiocycle.loader.AudioLoader;
import com.velsara.android.audiocycle.model.AudioItem;
import com.velsara.android.audiocycle.util.AdUtils;

import java.util.ArrayList;

public class AudioListFragment extends FastScrollFragment implements x.a<ArrayList<AudioItem>> {

    private AudioAdapter adapter;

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
    public android.support.v4.b.c<ArrayList<AudioItem>> a(int id, Bundle args) {
        return new AudioLoader(p());
    }

    @Override
    public void a(android.support.v4.b.c<ArrayList<AudioItem>> loader,
                  ArrayList<AudioItem> data) {
        if (adapter == null) {
            adapter = new AudioAdapter(data, p());
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(data);
        }
    }

    @Override
    public void a(android.support.v4.b.c<ArrayList<AudioItem>> loader) {
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    @Override
    public void d( Bundle savedInstanceState )
    {
        super.d( savedInstanceState );
        if ( adapter == null )
            adapter = new AudioAdapter( null, p() );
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
        super.z();
        if ( recyclerView != null )
            recyclerView.a( scrollListener );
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

}
