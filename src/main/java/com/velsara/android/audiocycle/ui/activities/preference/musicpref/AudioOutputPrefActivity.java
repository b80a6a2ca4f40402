package com.velsara.android.audiocycle.ui.activities.preference.musicpref;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.music.EqualizerActivity;
import com.velsara.android.audiocycle.ui.activities.preference.SettingsActivity;

/**
 * Audio output: the choice of the playback engine (key pref_key_use_audio_engine). The equalizer
 * screen that opened this one rebuilds itself for the other engine when it comes back.
 */
public class AudioOutputPrefActivity extends SettingsActivity {
    @Override
    protected String getTitleText() {
        return getString(R.string.settings_audio_output_title);
    }

    @Override
    protected Fragment createFragment() {
        return new AudioOutputPrefFragment();
    }

    public static class AudioOutputPrefFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.audio_output_pref);

            findPreference("pref_key_use_audio_engine").setOnPreferenceChangeListener((preference, newValue) -> {
                EqualizerActivity.restartOnResume = true;
                return true;
            });
        }
    }
}
