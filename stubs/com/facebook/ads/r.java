// Stand-in for the Facebook Audience Network SDK (obfuscated name `r` = NativeAdsManager): loads a batch
// of native ads. No ad network is bundled: a load never fills, and the listener's error callback runs
// asynchronously on the main looper; there is never a next ad to hand out.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class r {

    /** Listener of a batch load. */
    public interface a {

        /** Ads loaded. */
        void n_();

        /** Load failed. */
        void a(c error);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private a listener;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.a(c.noFill());
            }
        }
    };

    public r(Context context, String placementId, int count) {
    }

    /** setListener */
    public void a(a listener) {
        this.listener = listener;
    }

    /** loadAds */
    public void a() {
        handler.removeCallbacks(noFill);
        handler.post(noFill);
    }

    /** nextNativeAd: none, nothing loaded. */
    public n c() {
        return null;
    }
}
