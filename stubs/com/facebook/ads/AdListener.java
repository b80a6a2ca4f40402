// Stand-in for the Facebook Audience Network SDK's AdListener: callbacks of an
// ad request. Here only the error callback ever runs, since ads never load.
package com.facebook.ads;

public interface AdListener {

    /** Ad loaded. */
    void onAdLoaded(Ad ad);

    /** Load failed. */
    void onError(Ad ad, AdError error);

    /** Ad clicked. */
    void onAdClicked(Ad ad);

    /** Impression logged. */
    void onLoggingImpression(Ad ad);
}
