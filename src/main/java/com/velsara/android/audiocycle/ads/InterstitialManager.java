package com.velsara.android.audiocycle.ads;

import android.support.v7.app.AppCompatActivity;

import com.facebook.ads.a_2;
import com.facebook.ads.h;
import com.facebook.ads.j;
import com.velsara.android.audiocycle.util.AdUtils;

public class InterstitialManager {


	private AppCompatActivity activity;
	private static InterstitialManager instance = null;


	public static String placementId = "YOUR_INTERSTITIAL_PLACEMENT_ID";
	public static boolean enabled = true;
	public static boolean testMode = false;

	private com.facebook.ads.h interstitial;

	private j adListener = new j() {

		@Override
		public void a(a_2 ad) {
			try {
				if(interstitial != null) {
					interstitial.c();
				}
			} catch (Throwable t) {
			}
		}

		@Override
		public void a(a_2 ad, com.facebook.ads.c adError) {
			if( testMode ) {
				AdUtils.showFallbackAd(activity);
			}
		}

		@Override
		public void b(a_2 ad) {

		}

		@Override
		public void c(a_2 ad) {

		}

		@Override
		public void d(a_2 ad) {

		}

		@Override
		public void e(a_2 ad) {

		}
	};


	public static InterstitialManager getInstance() {
		return instance;
	}


	private InterstitialManager(AppCompatActivity activity) {
		this.activity = activity;
		loadAd();
	}


	public static void init(AppCompatActivity activity) {
		if( instance == null ) {
			instance = new InterstitialManager(activity);
		}
	}


	private void loadAd() {
		if( activity != null ) {
			this.interstitial = new h(activity, placementId);
			this.interstitial.a(adListener);
		}
	}


	public void show() {
		try {
			if (interstitial != null) {
				interstitial.a();
			}
		} catch (Throwable t) {
		}
	}


	public void destroy() {
		if (interstitial != null) {
			interstitial.b();
			interstitial = null;
		}
		if( instance != null ) {
			instance.activity = null;
			instance = null;
		}
	}



}
