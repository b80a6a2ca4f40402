// Stand-in for the Facebook Audience Network SDK (obfuscated name `n` = NativeAd): an ad whose parts the
// app lays out itself. No ad network is bundled: a load never fills (the listener's error callback runs
// asynchronously on the main looper), so an ad has no title, texts or icon to show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class n implements a_2 {

    /** An ad image (icon or cover). */
    public static class Image {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private d listener;
    private View registeredView;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.a(n.this, c.noFill());
            }
        }
    };

    public n(Context context, String placementId) {
    }

    /** setAdListener */
    public void a(d listener) {
        this.listener = listener;
    }

    /** loadAd */
    public void b() {
        handler.removeCallbacks(noFill);
        handler.post(noFill);
    }

    /** destroy */
    public void c() {
        handler.removeCallbacks(noFill);
        listener = null;
        registeredView = null;
    }

    /** Title: none, the ad never loaded. */
    public String i() {
        return null;
    }

    /** Body text. */
    public String k() {
        return null;
    }

    /** Call-to-action text. */
    public String l() {
        return null;
    }

    /** Social context text. */
    public String m() {
        return null;
    }

    /** Icon. */
    public Image f() {
        return null;
    }

    /** Shows an ad image in the view; with no image the view is cleared. */
    public static void a(Image image, ImageView view) {
        if (view != null && image == null) {
            view.setImageDrawable(null);
        }
    }

    /** registerViewForInteraction */
    public void a(View view) {
        registeredView = view;
    }

    /** registerViewForInteraction with the clickable parts */
    public void a(View view, List<View> clickableViews) {
        registeredView = view;
    }
}
