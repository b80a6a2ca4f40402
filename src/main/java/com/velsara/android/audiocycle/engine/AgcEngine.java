package com.velsara.android.audiocycle.engine;

import android.content.Context;

import com.velsara.android.audiocycle.util.Prefs;

/**
 * Automatic gain control of the custom audio engine: an on/off setting kept in Prefs. No custom
 * audio engine exists in this tree (only MediaPlayerEngine does), so the setting is kept and
 * reported but applied to no audio.
 */
public final class AgcEngine {

    private static final String KEY = "agc_enabled_1";

    private static boolean enabled;

    private AgcEngine() {
    }

    public static void loadState(Context context) {
        enabled = Prefs.getBoolean(KEY, enabled, context);
    }

    public static void saveState(Context context) {
        Prefs.putBoolean(KEY, enabled, context);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
