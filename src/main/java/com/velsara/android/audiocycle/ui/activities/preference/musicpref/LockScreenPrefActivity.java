/*
 * Holds the lock screen settings screen, titled with settings_lock_screen_title; its fragment
 * builds the preferences from R.xml.lockscreen_pref.
 */
package com.velsara.android.audiocycle.ui.activities.preference.musicpref;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.preference.SettingsActivity;

public class LockScreenPrefActivity extends SettingsActivity {
    @Override
    protected String getTitleText() {
        // Supplies the title string that the SettingsActivity base shows.
        return getString(R.string.settings_lock_screen_title);
    }

    @Override
    protected Fragment createFragment() {
        return new LockScreenPrefFragment();
    }

    public static class LockScreenPrefFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every preference on this screen comes from the XML resource; nothing is wired up in
            // code.
            addPreferencesFromResource(R.xml.lockscreen_pref);
        }
    }
}
