/*
 * Settings sub-screen for miscellaneous options: SettingsActivity places MiscFragment in its
 * container under the misc title, and the fragment only inflates R.xml.misc_pref, with no click
 * handling of its own.
 */
package com.velsara.android.audiocycle.ui.activities.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.velsara.android.audiocycle.R;

public class MiscActivity extends SettingsActivity {
    @Override
    protected Fragment createFragment() {
        return new MiscFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.setting_misc_title);
    }

    public static class MiscFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.misc_pref);
        }
    }
}
