package com.velsara.android.audiocycle.ui.activities.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.velsara.android.audiocycle.R;

public class LyricsPrefActivity extends BasePreferenceActivity {

    @Override
    protected Fragment createFragment() {
        return new LyricsPrefFragment();
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.settings_sub_screen_title_6);
    }

    public static class LyricsPrefFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.lyricspref);
        }

    }

}
