/*
 * Tests whether a non-empty int array holds only zeros; an empty array yields false.
 */
package com.velsara.android.audiocycle.util;

public final class ZeroArrayUtils {
    public static boolean allZero(int[] array) {
        if (array.length < 1) {
            return false;
        }
        for (int i : array) {
            if (i != 0) {
                return false;
            }
        }
        return true;
    }
}
