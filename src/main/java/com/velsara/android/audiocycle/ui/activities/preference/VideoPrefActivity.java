/*
 * Settings sub-screen for video options: SettingsActivity hosts VideoPrefFragment under the video
 * settings title, and the fragment only inflates R.xml.videopref, leaving storage of values to the
 * preference framework.
 */
package com.velsara.android.audiocycle.ui.activities.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.velsara.android.audiocycle.R;

public class VideoPrefActivity extends SettingsActivity {
    @Override
    protected Fragment createFragment() {
        return new VideoPrefFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_video);
    }

    public static class VideoPrefFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.videopref);
        }
    }
}
