package com.velsara.android.audiocycle.ads;

import android.content.Context;

import com.facebook.ads.r;

public class NativeAdLoader {


	private r nativeAd;
	private Listener listener;


	private r.a adListener = new r.a() {

		@Override
		public void a(com.facebook.ads.c adError) {
		}

		@Override
		public void n_() {
			if( listener != null ) {
				listener.onAdLoaded(nativeAd);
			}
		}
	};


	public interface Listener {

		void onAdLoaded(r nativeAd);
	}


	public void load(Context context, Listener listener) {
		nativeAd = new r(context, "YOUR_NATIVE_PLACEMENT_ID", 5);
		nativeAd.a(adListener);
		this.listener = listener;
		nativeAd.a();
	}


}
