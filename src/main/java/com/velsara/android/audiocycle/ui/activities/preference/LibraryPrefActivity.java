package com.velsara.android.audiocycle.ui.activities.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.velsara.android.audiocycle.R;

public class LibraryPrefActivity extends BasePreferenceActivity {

    @Override
    protected Fragment createFragment() {
        return new LibraryPrefFragment();
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.settings_sub_screen_title_3);
    }

    public static class LibraryPrefFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.librarypref);
            Preference scanMedia = findPreference("pref_key_scan_media");
            scanMedia.setOnPreferenceClickListener(new LibraryScanClickListener(this));

        }

    }

}
