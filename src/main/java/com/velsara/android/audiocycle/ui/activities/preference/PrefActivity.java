/*
 * Top-level settings screen. PrefFragment loads R.xml.preferences and turns five entries into
 * links: theme, music, video and about open their own settings activities, and contact opens
 * ContactMeActivity. The theme, music and video entries also get a summary joined from string
 * resources naming section titles, so the list hints at what each sub-screen contains. The
 * summaries are rebuilt each time the fragment is created.
 */
package com.velsara.android.audiocycle.ui.activities.preference;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.ContactMeActivity;
import com.velsara.android.audiocycle.ui.activities.preference.musicpref.MusicPrefActivity;
import com.velsara.android.audiocycle.util.StringUtils;

public class PrefActivity extends SettingsActivity {
    @Override
    protected Fragment createFragment() {
        return new PrefFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_title);
    }

    public static class PrefFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences);

            // Lookups rely on these keys existing in R.xml.preferences; a missing one returns null
            // and the next call on it fails.
            Preference themePref = findPreference("pref_key_theme");
            themePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), ThemePrefActivity.class));
                    return true;
                }
            });
            // The resource ids listed here are kept by hand in step with the titles of the target
            // screen's sections; nothing links the two.
            themePref.setSummary(StringUtils.joinResourceStrings(getActivity(),
                    R.string.setting_background_theme_category,
                    R.string.setting_music_panel_theme_category));

            Preference musicPref = findPreference("pref_key_music_settings");
            // Nine resource ids are passed, the longest summary on this screen.
            musicPref.setSummary(StringUtils.joinResourceStrings(getActivity(),
                    R.string.settings_sub_screen_title_1, R.string.album_art,
                    R.string.settings_sub_screen_title_3,
                    R.string.settings_sub_screen_title_5, R.string.settings_sub_screen_title_2,
                    R.string.settings_lock_screen_title,
                    R.string.settings_sub_screen_title_4,
                    R.string.settings_sub_screen_title_6, R.string.setting_misc_title));

            musicPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Each handler starts its activity with the fragment's activity as context and
                    // returns true, so the preference system takes no default action.
                    startActivity(new Intent(getActivity(), MusicPrefActivity.class));
                    return true;
                }
            });

            Preference videoPref = findPreference("pref_key_video_setting");
            videoPref.setSummary(StringUtils.joinResourceStrings(getActivity(),
                    R.string.setting_video_gesture_category, R.string.settings_player_category));
            videoPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), VideoPrefActivity.class));
                    return true;
                }
            });

            Preference aboutHelpPref = findPreference("pref_key_about_help");
            aboutHelpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // AboutActivity turns off the back-press ad check that ThemePrefActivity and
                    // VideoPrefActivity keep.
                    startActivity(new Intent(getActivity(), AboutActivity.class));
                    return true;
                }
            });

            Preference contactMePref = findPreference("about_help_key_contact_us");
            contactMePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(),
                            ContactMeActivity.class));
                    return true;
                }
            });
        }
    }
}
