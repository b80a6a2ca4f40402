// Stand-in for the Facebook Audience Network SDK's InterstitialAd: a full-screen
// ad. No ad network is bundled: a load never fills, and the listener's error callback runs
// asynchronously on the main looper, as the SDK reports a failed load.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onError(InterstitialAd.this, AdError.noFill());
            }
        }
    };

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.removeCallbacks(noFill);
        handler.post(noFill);
    }

    /** Only a loaded ad shows, and none ever loads. */
    public boolean show() {
        return false;
    }

    public void destroy() {
        handler.removeCallbacks(noFill);
        listener = null;
    }
}
