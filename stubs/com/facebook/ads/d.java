// Stand-in for the Facebook Audience Network SDK (obfuscated name `d` = AdListener): callbacks of an
// ad request. Here only the error callback ever runs, since ads never load.
package com.facebook.ads;

public interface d {

    /** Ad loaded. */
    void a(a_2 ad);

    /** Load failed. */
    void a(a_2 ad, c error);

    /** Ad clicked. */
    void b(a_2 ad);

    /** Impression logged. */
    void c(a_2 ad);
}
