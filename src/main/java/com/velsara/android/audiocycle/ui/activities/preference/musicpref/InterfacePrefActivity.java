/*
 * Settings sub-screen that loads interface preferences from XML. Its change listener is registered
 * on resume and removed on pause, so it sees only edits made while the screen is visible.
 */
package com.velsara.android.audiocycle.ui.activities.preference.musicpref;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.preference.SettingsActivity;

public class InterfacePrefActivity extends SettingsActivity {

    @Override
    protected Fragment createFragment() {
        return new InterfacePrefFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_sub_screen_title_1);
    }

    public static class InterfacePrefFragment extends PreferenceFragment {

        /**
         * One listener instance per fragment, built with a reference to it. Reusing the same
         * object lets onPause unregister exactly what onResume registered.
         */
        SharedPreferences.OnSharedPreferenceChangeListener changeListener = new InterfacePrefListener(this);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.interfacepref);
        }

        @Override
        public void onResume() {
            super.onResume();
            PreferenceScreen ps = getPreferenceScreen();
            // Registration and removal are balanced across resume and pause, so the listener is
            // never added twice.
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
