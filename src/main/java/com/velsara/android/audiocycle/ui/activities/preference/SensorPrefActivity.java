/*
 * Settings sub-screen that loads sensor preferences from XML. It listens for preference changes
 * only while the fragment is resumed.
 */
package com.velsara.android.audiocycle.ui.activities.preference;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.velsara.android.audiocycle.R;

public class SensorPrefActivity extends SettingsActivity {

    @Override
    protected Fragment createFragment() {
        return new SensorPrefFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_sub_screen_title_4);
    }

    public static class SensorPrefFragment extends PreferenceFragment {

        /**
         * Created once per fragment with a reference to it. The same instance must be passed to
         * both register and unregister for the removal to match.
         */
        SharedPreferences.OnSharedPreferenceChangeListener changeListener = new SensorPrefListener(this);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.sensorpref);
        }

        @Override
        public void onResume() {
            super.onResume();
            PreferenceScreen ps = getPreferenceScreen();
            // Paired with the unregister in onPause, so changes are delivered only while this
            // screen is in the foreground.
            ps.getSharedPreferences().registerOnSharedPreferenceChangeListener(changeListener);
        }

        @Override
        public void onPause() {
            super.onPause();
            PreferenceScreen ps = getPreferenceScreen();
            ps.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(changeListener);
        }
    }

}
