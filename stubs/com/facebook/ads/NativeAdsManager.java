// Stand-in for the Facebook Audience Network SDK's NativeAdsManager: loads a batch
// of native ads. No ad network is bundled: a load never fills, and the listener's error callback runs
// asynchronously on the main looper; there is never a next ad to hand out.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    /** Listener of a batch load. */
    public interface Listener {

        /** Ads loaded. */
        void onAdsLoaded();

        /** Load failed. */
        void onAdError(AdError error);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onAdError(AdError.noFill());
            }
        }
    };

    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        handler.removeCallbacks(noFill);
        handler.post(noFill);
    }

    /** None, nothing loaded. */
    public NativeAd nextNativeAd() {
        return null;
    }
}
