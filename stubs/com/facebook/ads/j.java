// Stand-in for the Facebook Audience Network SDK (obfuscated name `j` = InterstitialAdListener):
// an ad listener with the two full-screen callbacks. Ads never load, so only the error callback runs.
package com.facebook.ads;

public interface j extends d {

    /** Interstitial displayed. */
    void d(a_2 ad);

    /** Interstitial dismissed. */
    void e(a_2 ad);
}
