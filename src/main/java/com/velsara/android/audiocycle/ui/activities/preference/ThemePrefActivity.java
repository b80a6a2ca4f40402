/*
 * Theme settings screen whose fragment enables the light or dark colour choice to match the stored
 * background theme and restarts the app when preferences change. The change listener is registered
 * in onResume and removed in onPause, so only edits made while this screen is in front trigger the
 * restart.
 */
package com.velsara.android.audiocycle.ui.activities.preference;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.music.MusicLibraryActivity;
import com.velsara.android.audiocycle.util.Prefs;

public class ThemePrefActivity extends SettingsActivity {
    @Override
    protected Fragment createFragment() {
        return new ThemePrefFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_theme_title);
    }

    public static class ThemePrefFragment extends PreferenceFragment {
        // Any theme change restarts the app from the music library
        SharedPreferences.OnSharedPreferenceChangeListener themeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                getActivity().finishAffinity();
                startActivity(new Intent(getActivity(), MusicLibraryActivity.class));
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.themepref);

            // Example: 0 enables only pref_key_color, 1 enables only pref_key_color_dark, 2
            // disables both; any other value leaves the enabled states from the XML.
            int backgroundTheme = Prefs.getBackgroundTheme(getActivity());
            if (backgroundTheme == 0) {
                Preference current = findPreference("pref_key_color");
                current.setEnabled(true);
                current = findPreference("pref_key_color_dark");
                current.setEnabled(false);
            } else if (backgroundTheme == 1) {
                Preference colorpref = getPreferenceScreen().findPreference("pref_key_color");
                colorpref.setEnabled(false);
                colorpref = getPreferenceScreen().findPreference("pref_key_color_dark");
                colorpref.setEnabled(true);
            } else if (backgroundTheme == 2) {
                Preference colorpref = getPreferenceScreen().findPreference("pref_key_color");
                colorpref.setEnabled(false);
                colorpref = getPreferenceScreen().findPreference("pref_key_color_dark");
                colorpref.setEnabled(false);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registration is paired with onPause so the listener, which holds this fragment, is
            // not left attached once the screen is paused.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(themeListener);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(themeListener);
        }
    }
}
