/*
 * Requests a batch of five native ads through a NativeAdsManager and passes the manager to the
 * listener when they load; errors are ignored. load must run first, since the callback reads both
 * the manager and the listener set there.
 */
package com.velsara.android.audiocycle.ads;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;

public class NativeAdLoader {


	private NativeAdsManager adsManager;
	private Listener listener;


	private NativeAdsManager.Listener adListener = new NativeAdsManager.Listener() {

		@Override
		public void onAdError(AdError adError) {
		}

		@Override
		public void onAdsLoaded() {
			if( listener != null ) {
				listener.onAdLoaded(adsManager);
			}
		}
	};


	public interface Listener {

		void onAdLoaded(NativeAdsManager adsManager);
	}


	public void load(Context context, Listener listener) {
		adsManager = new NativeAdsManager(context, "YOUR_NATIVE_PLACEMENT_ID", 5);
		adsManager.setListener(adListener);
		this.listener = listener;
		adsManager.loadAds();
	}


}
