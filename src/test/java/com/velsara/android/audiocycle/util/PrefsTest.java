/*
 * Checks the two stores in Prefs. Settings-screen values are read from the default shared
 * preferences, where they are kept as strings and parsed to ints, with defaults when unset. A
 * separate app store holds long arrays, string arrays and booleans. That store leaves the settings
 * untouched even when a key name matches.
 */
package com.velsara.android.audiocycle.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsScreenValuesAreReadWithTheirDefaults() {
        // Unset, both themes default to 1, lock-screen opacity to 75 and the delete action to on.
        assertEquals(1, Prefs.getMusicPanelTheme(context));
        assertEquals(1, Prefs.getBackgroundTheme(context));
        assertEquals(75, Prefs.getLockScreenBackgroundOpacity(context));
        assertTrue(Prefs.isDeleteAction(context));
        // The settings screen stores list choices as strings, so the test writes "3" and "0" and
        // expects ints back.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_key_music_panel_theme", "3")
                .putString("pref_key_background_theme", "0").apply();
        assertEquals(3, Prefs.getMusicPanelTheme(context));
        assertEquals(0, Prefs.getBackgroundTheme(context));
    }

    @Test
    public void ignoreShortTracksChoiceMapsToSeconds() {
        // Choice index i maps to seconds[i], so choice 3 reads back as 3 and as a 15-second
        // minimum.
        int[] seconds = {0, 5, 10, 15, 30};
        for (int choice = 0; choice < seconds.length; choice++) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("pref_key_ignore_short_tracks", String.valueOf(choice)).apply();
            assertEquals(choice, Prefs.getIgnoreShortTracks(context));
            assertEquals(seconds[choice], Prefs.getIgnoreShortTracksMinSeconds(context));
        }
    }

    @Test
    public void appStoreKeepsArraysAndValuesApartFromSettings() {
        assertNull(Prefs.getLongArray("queue", context));
        Prefs.putLongArray("queue", new long[]{7, 3, 9}, context);
        assertArrayEquals(new long[]{7, 3, 9}, Prefs.getLongArray("queue", context));
        // Removing the array makes a later read give null again, just as before any put.
        Prefs.removeLongArray("queue", context);
        assertNull(Prefs.getLongArray("queue", context));
        Prefs.putStringArray("titles", new String[]{"a", "b"}, context);
        assertArrayEquals(new String[]{"a", "b"}, Prefs.getStringArray("titles", context));

        // This uses the same key as the delete-action setting, yet isDeleteAction still sees its
        // default of true.
        Prefs.putBoolean("pref_key_delete_action", false, context);
        assertFalse(Prefs.getBoolean("pref_key_delete_action", true, context));
        assertTrue("the app store does not touch the settings", Prefs.isDeleteAction(context));
    }
}
