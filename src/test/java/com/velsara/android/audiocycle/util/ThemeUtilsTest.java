/*
 * Checks how `ThemeUtils` turns three string preferences (background theme, colour choice and dark
 * colour choice) into a primary colour, an accent colour and a toolbar style resource. `prefs`
 * writes all three keys at once, and expected colours are resolved from resources to compare real
 * ARGB values. The light, dark and glossy themes are covered, along with an out-of-range colour
 * choice that falls back to a default.
 */
package com.velsara.android.audiocycle.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.velsara.android.audiocycle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void prefs(String theme, String color, String colorDark) {
        // Writes all three keys in one edit, so each call replaces the whole theme state left by
        // the call before.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_key_background_theme", theme)
                .putString("pref_key_color", color)
                .putString("pref_key_color_dark", colorDark).apply();
    }

    private int color(int id) {
        // Resolves the resource to its ARGB int, because `ThemeUtils` returns colours rather than
        // resource ids.
        return ContextCompat.getColor(context, id);
    }

    @Test
    public void coloursAndToolbarStyleFollowTheThemePrefs() {
        prefs("0", "2", "0");   // light theme, third colour choice
        assertEquals(color(R.color.ColorPrimary1), ThemeUtils.getPrimaryThemeColor(context));
        assertEquals(color(R.color.accent1), ThemeUtils.getAccentThemeColor(context));
        assertEquals(R.style.MyLightToolbarStyle, ThemeUtils.getToolbarStyle(context));

        prefs("1", "2", "2");   // dark theme: blue primary, accent from the dark choice
        // Primary and accent come from different choices here: the colour choice is "2" and the
        // dark choice is "2", yet the primary is blue and the accent is orange.
        assertEquals(color(R.color.bluePrimary), ThemeUtils.getPrimaryThemeColor(context));
        assertEquals(color(R.color.accent_orange), ThemeUtils.getAccentThemeColor(context));
        assertEquals(R.style.MyDarkToolbarStyle, ThemeUtils.getToolbarStyle(context));

        prefs("2", "2", "2");   // glossy theme
        // Only the accent and the toolbar style are asserted for the glossy theme, with both
        // colour choices set to "2".
        assertEquals(color(R.color.blueAccent), ThemeUtils.getAccentThemeColor(context));
        assertEquals(R.style.GlossyToolbarStyle1, ThemeUtils.getToolbarStyle(context));
    }

    @Test
    public void unknownColourChoiceFallsBackToTheDefault() {
        // "42" is not one of the colour choices, so primary and accent both fall back to the fifth
        // pair of colours.
        prefs("0", "42", "0");
        assertEquals(color(R.color.ColorPrimary5), ThemeUtils.getPrimaryThemeColor(context));
        assertEquals(color(R.color.accent5), ThemeUtils.getAccentThemeColor(context));
    }
}
