/*
 * Builds the top-level music settings menu as a preference fragment whose nine entries each open a
 * dedicated sub-settings activity. Each entry's summary is composed from two or three string
 * resources through StringUtils.joinResourceStrings, so the line under each title previews the
 * categories found on that sub-screen. Each click listener starts the matching activity with an
 * explicit intent and returns true to consume the click. No state is shared between entries, and
 * nothing is written to preferences here.
 */
package com.velsara.android.audiocycle.ui.activities.preference.musicpref;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.preference.SettingsActivity;
import com.velsara.android.audiocycle.util.StringUtils;

public class MusicPrefActivity extends SettingsActivity {
    @Override
    protected String getTitleText() {
        return getString(R.string.settings_music);
    }

    @Override
    protected Fragment createFragment() {
        return new MusicPrefFragment();
    }

    public static class MusicPrefFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preference XML must be inflated before any findPreference call, because every
            // lookup below resolves a key declared in that resource.
            addPreferencesFromResource(R.xml.musicpref);

            // The interface entry previews three categories. The other entries follow the same
            // pattern: set the summary, then attach a listener that launches the sub-screen.
            Preference interfacePref = findPreference("pref_key_interface");
            interfacePref.setSummary(StringUtils.joinResourceStrings(getActivity(),
                    R.string.settings_main_ui_category, R.string.settings_display_category,
                    R.string.settings_interface_notification_category));
            interfacePref.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(), InterfacePrefActivity.class));
                return true;
            });

            // Album art is the other entry with a three-part summary, and the player category sits
            // between its two halves.
            Preference albumArtPref = findPreference("pref_key_album_art");
            albumArtPref.setSummary(StringUtils.joinResourceStrings(getActivity(),
                    R.string.settings_album_art_category_1, R.string.settings_player_category,
                    R.string.settings_album_art_category_2));
            albumArtPref.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(), AlbumArtPrefActivity.class));
                return true;
            });

            Preference libraryPref = findPreference("pref_key_library");
            libraryPref.setSummary(StringUtils.joinResourceStrings(getActivity(),
                    R.string.settings_list_category, R.string.settings_scan_category));
            libraryPref.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(), LibraryPrefActivity.class));
                return true;
            });

            // The summary lists the fade and audio focus categories that the audio screen
            // contains.
            Preference audioPref = findPreference("pref_key_audio");
            audioPref.setSummary(StringUtils.joinResourceStrings(getActivity(),
                    R.string.settings_fade_category, R.string.settings_audio_focus_category));
            audioPref.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(), AudioPrefActivity.class));


                return true;
            });

            Preference headsetPref = findPreference("pref_key_headset");
            headsetPref.setSummary(StringUtils.joinResourceStrings(getActivity(),
                    R.string.settings_headset_connection_title, R.string.settings_headset_buttons_title));
            headsetPref.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(), HeadsetPrefActivity.class));
                return true;
            });

            // The lock screen and lyrics entries share the first summary resource and differ only
            // in their second category.
            Preference lockScreenPref = findPreference("pref_key_lock_screen");
            lockScreenPref.setSummary(StringUtils.joinResourceStrings(getActivity(),
                    R.string.settings_main_category_title_1, R.string.settings_opacity_category));
            lockScreenPref.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(), LockScreenPrefActivity.class));
                return true;
            });

            // The key says shake, but the summary also names proximity and the target is
            // SensorPrefActivity, which handles both sensor settings.
            Preference shakePref = findPreference("pref_key_shake");
            shakePref.setSummary(StringUtils.joinResourceStrings(getActivity(),
                    R.string.settings_shake_title, R.string.settings_proximity_title));
            shakePref.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(), SensorPrefActivity.class));
                return true;
            });

            Preference lyricsPref = findPreference("pref_key_lyrics");
            lyricsPref.setSummary(StringUtils.joinResourceStrings(getActivity(),
                    R.string.settings_main_category_title_1, R.string.settings_lyrics_category_scroll));
            lyricsPref.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(), LyricsPrefActivity.class));
                return true;
            });

            // This entry leads to MiscPrefActivity, where scrobbling and cache clearing are
            // configured, as its summary states.
            Preference miscPref = findPreference("pref_key_misc");
            miscPref.setSummary(StringUtils.joinResourceStrings(getActivity(),
                    R.string.setting_scrobbling_title, R.string.setting_cache_title));
            miscPref.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(), MiscPrefActivity.class));
                return true;
            });
        }
    }
}
