package com.velsara.android.audiocycle.ads;

import android.content.Context;

import com.facebook.ads.a_2;
import com.facebook.ads.d;
import com.facebook.ads.n;

public class InterstitialLoader {


	private n nativeAd;
	private Listener listener;


	private d adListener = new d() {

		@Override
		public void a(a_2 ad) {
			if( listener != null ) {
				listener.onAdLoaded(nativeAd);
			}
		}

		@Override
		public void a(a_2 ad, com.facebook.ads.c adError) {
		}

		@Override
		public void b(a_2 ad) {
		}

		@Override
		public void c(a_2 ad) {
		}

	};


	public interface Listener {

		void onAdLoaded(n nativeAd);
	}


	public void release() {
		listener = null;
		if( nativeAd != null ) {
			nativeAd.c();
			nativeAd = null;
		}
	}


	public void load(Context context, Listener listener) {
		nativeAd = new n(context, "YOUR_NATIVE_PLACEMENT_ID");
		nativeAd.a(adListener);
		this.listener = listener;
		nativeAd.b();
	}


	public void reload(Context context, Listener listener) {
		release();
		load(context, listener);
	}


}
