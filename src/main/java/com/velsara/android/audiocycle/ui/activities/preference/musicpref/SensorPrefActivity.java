/*
 * Hosts the sensor settings and applies their changes to the running sensor listeners. The
 * fragment inflates the preferences and, only between onResume and onPause, watches for changes to
 * the shake or proximity key, then calls the matching MusicUtils update for that key.
 */
package com.velsara.android.audiocycle.ui.activities.preference.musicpref;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.preference.SettingsActivity;
import com.velsara.android.audiocycle.util.MusicUtils;

public class SensorPrefActivity extends SettingsActivity {
    @Override
    protected String getTitleText() {
        return getString(R.string.settings_sub_screen_title_4);
    }

    @Override
    protected Fragment createFragment() {
        return new SensorPrefFragment();
    }

    public static class SensorPrefFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.sensorpref);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registration here is paired with the unregister call in onPause. The listener lives
            // in a field because the same instance must be passed to unregister, and
            // SharedPreferences does not keep a strong reference to it.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(settingsListener);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(settingsListener);
        }

        /**
         * Updates the shake and proximity sensor listeners when their settings change.
         */
        SharedPreferences.OnSharedPreferenceChangeListener settingsListener =
                (sharedPrefs, key) -> {
                    // Any key other than these two is ignored.
                    if (key.equals("pref_key_set_shake_listener")) {
                        MusicUtils.updateShakeListener();
                    } else if (key.equals("pref_key_set_proximity_listener")) {
                        MusicUtils.updateProximityListener();
                    }
                };
    }
}
