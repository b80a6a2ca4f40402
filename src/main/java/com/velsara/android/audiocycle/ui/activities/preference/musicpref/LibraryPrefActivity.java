/*
 * Settings sub-screen for library preferences. It wires a click handler to the scan entry and
 * raises a static flag when the short-track filter changes.
 */
package com.velsara.android.audiocycle.ui.activities.preference.musicpref;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.preference.SettingsActivity;

public class LibraryPrefActivity extends SettingsActivity {
    /**
     * Static, so it is shared by all instances and readable without a reference. It is set to true
     * here and never reset in this class.
     */
    public static boolean settingsChanged = false;

    @Override
    protected Fragment createFragment() {
        return new LibraryPrefFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_sub_screen_title_3);
    }

    public static class LibraryPrefFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.librarypref);
            Preference scanMedia = findPreference("pref_key_scan_media");
            // findPreference returns null if the key is absent from librarypref, which would make
            // this call throw.
            scanMedia.setOnPreferenceClickListener(new LibraryScanClickListener(this));
            // the track list reloads when the short-track filter changes
            findPreference("pref_key_ignore_short_tracks").setOnPreferenceChangeListener((preference, newValue) -> {
                settingsChanged = true;
                // Returning true accepts the new value, so it is stored as well as raising the
                // flag.
                return true;
            });

        }

    }

}
