/*
 * Holds the headset settings screen, titled with settings_sub_screen_title_2; its fragment builds
 * the preferences from R.xml.headsetpref.
 */
package com.velsara.android.audiocycle.ui.activities.preference.musicpref;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.preference.SettingsActivity;

public class HeadsetPrefActivity extends SettingsActivity {
    @Override
    protected String getTitleText() {
        // Supplies the title string that the SettingsActivity base shows.
        return getString(R.string.settings_sub_screen_title_2);
    }

    @Override
    protected Fragment createFragment() {
        return new HeadsetPrefFragment();
    }

    public static class HeadsetPrefFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every preference on this screen comes from the XML resource; nothing is wired up in
            // code.
            addPreferencesFromResource(R.xml.headsetpref);
        }
    }
}
