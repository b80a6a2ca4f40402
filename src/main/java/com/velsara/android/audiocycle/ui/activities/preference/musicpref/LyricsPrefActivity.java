/*
 * Settings sub-screen that shows lyrics preferences loaded from an XML resource, with no extra
 * handling.
 */
package com.velsara.android.audiocycle.ui.activities.preference.musicpref;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.preference.SettingsActivity;

public class LyricsPrefActivity extends SettingsActivity {

    @Override
    protected Fragment createFragment() {
        return new LyricsPrefFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_sub_screen_title_6);
    }

    public static class LyricsPrefFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // All behaviour comes from the preference definitions in this resource.
            addPreferencesFromResource(R.xml.lyricspref);
        }

    }

}
