// Stand-in for the Facebook Audience Network SDK's NativeAd: an ad whose parts the
// app lays out itself. No ad network is bundled: a load never fills (the listener's error callback runs
// asynchronously on the main looper), so an ad has no title, texts or icon to show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    /** An ad image (icon or cover). */
    public static class Image {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private View registeredView;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onError(NativeAd.this, AdError.noFill());
            }
        }
    };

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.removeCallbacks(noFill);
        handler.post(noFill);
    }

    public void destroy() {
        handler.removeCallbacks(noFill);
        listener = null;
        registeredView = null;
    }

    /** Title: none, the ad never loaded. */
    public String getAdTitle() {
        return null;
    }

    /** Body text. */
    public String getAdBody() {
        return null;
    }

    /** Call-to-action text. */
    public String getAdCallToAction() {
        return null;
    }

    /** Social context text. */
    public String getAdSocialContext() {
        return null;
    }

    /** Icon. */
    public Image getAdIcon() {
        return null;
    }

    /** Shows an ad image in the view; with no image the view is cleared. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (view != null && image == null) {
            view.setImageDrawable(null);
        }
    }

    public void registerViewForInteraction(View view) {
        registeredView = view;
    }

    /** Registers the view with its clickable parts. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registeredView = view;
    }
}
