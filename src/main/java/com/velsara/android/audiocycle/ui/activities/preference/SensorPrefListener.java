/*
 * Watches shared preference changes and, when the shake or proximity setting changes, asks
 * MusicUtils to refresh the matching sensor listener.
 */
package com.velsara.android.audiocycle.ui.activities.preference;

import android.content.SharedPreferences;

import com.velsara.android.audiocycle.util.MusicUtils;

/**
 * Updates the shake and proximity sensor listeners when their settings change.
 */
class SensorPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    SensorPrefListener(SensorPrefActivity.SensorPrefFragment fragment) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these two keys lead to any work; every other changed key is ignored.
        if (key.equals("pref_key_set_shake_listener")) {
            MusicUtils.updateShakeListener();
        } else if (key.equals("pref_key_set_proximity_listener")) {
            MusicUtils.updateProximityListener();
        }
    }
}
