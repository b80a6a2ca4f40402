/*
 * Keeps a single interstitial ad tied to an activity. init builds the instance once, which creates
 * the ad and attaches the listener without requesting anything. show starts the request, and the
 * listener displays the ad as soon as it loads. On a load error, a fallback ad is shown only when
 * testMode is set. destroy releases the ad and clears the static instance so a later init can
 * create a new one.
 */
package com.velsara.android.audiocycle.ads;

import android.support.v7.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.velsara.android.audiocycle.util.AdUtils;

public class InterstitialManager {


	private AppCompatActivity activity;
	private static InterstitialManager instance = null;


	public static String placementId = "YOUR_INTERSTITIAL_PLACEMENT_ID";
	public static boolean enabled = true;
	public static boolean testMode = false;

	private InterstitialAd interstitial;

	private InterstitialAdListener adListener = new InterstitialAdListener() {

		@Override
		public void onAdLoaded(Ad ad) {
			// Anything thrown while showing is caught and ignored; the same applies to the load
			// request in show.
			try {
				if(interstitial != null) {
					interstitial.show();
				}
			} catch (Throwable t) {
			}
		}

		@Override
		public void onError(Ad ad, AdError adError) {
			if( testMode ) {
				AdUtils.showFallbackAd(activity);
			}
		}

		@Override
		public void onAdClicked(Ad ad) {

		}

		@Override
		public void onLoggingImpression(Ad ad) {

		}

		@Override
		public void onInterstitialDisplayed(Ad ad) {

		}

		@Override
		public void onInterstitialDismissed(Ad ad) {

		}
	};


	/**
	 * Returns null before init and after destroy, so callers must check.
	 */
	public static InterstitialManager getInstance() {
		return instance;
	}


	private InterstitialManager(AppCompatActivity activity) {
		this.activity = activity;
		loadAd();
	}


	public static void init(AppCompatActivity activity) {
		// A second init with another activity is ignored while an instance exists.
		if( instance == null ) {
			instance = new InterstitialManager(activity);
		}
	}


	private void loadAd() {
		if( activity != null ) {
			// placementId is read only here, so changing the static field affects only instances
			// created after a destroy and init.
			this.interstitial = new InterstitialAd(activity, placementId);
			this.interstitial.setAdListener(adListener);
		}
	}


	public void show() {
		try {
			if (interstitial != null) {
				interstitial.loadAd();
			}
		} catch (Throwable t) {
		}
	}


	public void destroy() {
		if (interstitial != null) {
			interstitial.destroy();
			interstitial = null;
		}
		if( instance != null ) {
			instance.activity = null;
			instance = null;
		}
	}



}
