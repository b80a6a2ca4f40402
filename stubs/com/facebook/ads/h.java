// Stand-in for the Facebook Audience Network SDK (obfuscated name `h` = InterstitialAd): a full-screen
// ad. No ad network is bundled: a load never fills, and the listener's error callback runs
// asynchronously on the main looper, as the SDK reports a failed load.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h implements a_2 {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private j listener;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.a(h.this, c.noFill());
            }
        }
    };

    public h(Context context, String placementId) {
    }

    /** setAdListener */
    public void a(j listener) {
        this.listener = listener;
    }

    /** loadAd */
    public void a() {
        handler.removeCallbacks(noFill);
        handler.post(noFill);
    }

    /** show: only a loaded ad shows, and none ever loads. */
    public boolean c() {
        return false;
    }

    /** destroy */
    public void b() {
        handler.removeCallbacks(noFill);
        listener = null;
    }
}
