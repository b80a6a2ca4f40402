// Stand-in for the Facebook Audience Network SDK's Ad: the common type of
// every ad object, handed to listener callbacks. No ad network is bundled; ads never load.
package com.facebook.ads;

public interface Ad {
}
