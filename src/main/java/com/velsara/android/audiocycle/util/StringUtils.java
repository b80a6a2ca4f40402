/*
 * Static string helpers: one joins localized resource strings into a comma-separated list, and the
 * others strip characters and turn null into an empty string.
 */
package com.velsara.android.audiocycle.util;

import android.content.Context;

public final class StringUtils {

    /**
     * Lowercases every string after the first, so "Songs" and "Albums" give "Songs, albums";
     * passing no resources gives "".
     */
    public static String joinResourceStrings(Context context, int... stringResources) {
        String names = "";
        for (int i = 0; i < stringResources.length; i++) {
            String next = context.getString(stringResources[i]);
            if (i == 0)
                names += next;
            else
                names += next.toLowerCase();
            if (i != stringResources.length - 1)
                names += ", ";
        }
        return names;
    }

    public static String removeQuotes(String str) {
        if (str == null)
            return "";
        else
            return str.replaceAll("['%]", "");
    }

    public static String sanitizeUrl(String str) {
        if (str == null)
            return "";
        else
            return str.replaceAll("\\s+", "%20").replaceAll("\\[|\\]", "").replaceAll("[#@$,]", "");
    }

    public static String removeSlashes(String str) {
        if (str == null)
            return "";
        else
            return str.replaceAll("[/]", "");
    }
}
