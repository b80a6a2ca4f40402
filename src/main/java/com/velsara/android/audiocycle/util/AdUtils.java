/*
 * Gatekeeps three kinds of ads behind the same check: nothing is shown or loaded when the user is
 * premium or ad-free. showFallbackAd opens a full-screen activity, maybeShowInterstitial asks the
 * shared interstitial manager to show, and requestAd starts a native ad load whose result goes to
 * the caller's listener.
 */
package com.velsara.android.audiocycle.util;

import android.content.Context;
import android.content.Intent;

import com.velsara.android.audiocycle.ads.InterstitialManager;
import com.velsara.android.audiocycle.ads.NativeAdLoader;
import com.velsara.android.audiocycle.ui.activities.AdActivity;

public final class AdUtils {

    public static int adLimitFirst = 6;
    public static int adLimitSecond = 6;
    public static int adLimitThird = 8;
    public static boolean adShown = false;

    public static void showFallbackAd(Context context) {
        // The stored "fallbackAdClickedKey" flag switches this ad off for good once set; a null
        // context does nothing.
        if (context != null && !Prefs.getBoolean("fallbackAdClickedKey", false, context)) {
            String country = DisplayUtils.getCountryCode(context);
            // The country code is compared to "in" ignoring case, so "IN" also matches; a null
            // code never matches.
            boolean userFromIndia = country != null && country.equalsIgnoreCase("in");
            if (userFromIndia && !DisplayUtils.isPremiumUser(context) && !DisplayUtils.isAdFreeUser(context)) {
                Intent intent = new Intent(context, AdActivity.class);
                context.startActivity(intent);
            }
        }
    }

    public static void maybeShowInterstitial(Context context, int playbackCycleCount) {
        if (!DisplayUtils.isPremiumUser(context) && !DisplayUtils.isAdFreeUser(context)) {
            InterstitialManager manager = InterstitialManager.getInstance();
            // The interstitial only shows when the check value for this cycle count equals half
            // the count, rounded down by the shift (for example 7 >> 1 is 3), and only when a
            // manager instance exists.
            if (DisplayUtils.getAdCheckValue(playbackCycleCount) == (playbackCycleCount >> 1) && manager != null) {
                manager.show();
            }
        }
    }

    public static void requestAd(Context context, NativeAdLoader.Listener listener) {
        if (DisplayUtils.isPremiumUser(context) || DisplayUtils.isAdFreeUser(context)) {
            return;
        }
        // A new loader is made on every call, so callers are not sharing load state.
        NativeAdLoader loader = new NativeAdLoader();
        loader.load(context, listener);
    }
}
