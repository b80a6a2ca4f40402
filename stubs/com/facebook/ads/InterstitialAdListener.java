// Stand-in for the Facebook Audience Network SDK's InterstitialAdListener:
// an ad listener with the two full-screen callbacks. Ads never load, so only the error callback runs.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    /** Interstitial displayed. */
    void onInterstitialDisplayed(Ad ad);

    /** Interstitial dismissed. */
    void onInterstitialDismissed(Ad ad);
}
