/*
 * Requests one native ad and passes it to a listener when the ad network reports it loaded;
 * errors, clicks and impressions are ignored. load creates the ad and attaches the shared
 * adListener. release drops the listener and destroys the ad, so a late callback delivers nothing.
 * reload chains the two.
 */
package com.velsara.android.audiocycle.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class InterstitialLoader {


	private NativeAd nativeAd;
	private Listener listener;


	private AdListener adListener = new AdListener() {

		@Override
		public void onAdLoaded(Ad ad) {
			if( listener != null ) {
				listener.onAdLoaded(nativeAd);
			}
		}

		@Override
		public void onError(Ad ad, AdError adError) {
		}

		@Override
		public void onAdClicked(Ad ad) {
		}

		@Override
		public void onLoggingImpression(Ad ad) {
		}

	};


	public interface Listener {

		void onAdLoaded(NativeAd nativeAd);
	}


	public void release() {
		listener = null;
		if( nativeAd != null ) {
			nativeAd.destroy();
			nativeAd = null;
		}
	}


	public void load(Context context, Listener listener) {
		nativeAd = new NativeAd(context, "YOUR_NATIVE_PLACEMENT_ID");
		nativeAd.setAdListener(adListener);
		// The listener is stored before loadAd, so a load callback fired after this point can find
		// it.
		this.listener = listener;
		nativeAd.loadAd();
	}


	public void reload(Context context, Listener listener) {
		release();
		load(context, listener);
	}


}
