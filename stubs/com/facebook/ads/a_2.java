// Stand-in for the Facebook Audience Network SDK (obfuscated name `a_2` = Ad): the common type of
// every ad object, handed to listener callbacks. No ad network is bundled; ads never load.
package com.facebook.ads;

public interface a_2 {
}
