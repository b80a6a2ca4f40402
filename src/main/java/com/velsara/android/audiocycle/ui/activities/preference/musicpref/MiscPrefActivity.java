/*
 * Shows the miscellaneous music settings screen. The parent activity gets its title and a
 * preference fragment from here, and that fragment wires two clickable entries and one preference
 * listener. One entry opens a store listing for a scrobbling app, and the other asks for
 * confirmation before it clears the cache. While the fragment is resumed, toggling the scrobbling
 * preference during playback broadcasts a play-state intent with the current track's metadata, so
 * the outside app starts or stops scrobbling at once.
 */
package com.velsara.android.audiocycle.ui.activities.preference.musicpref;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.preference.SettingsActivity;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Prefs;

public class MiscPrefActivity extends SettingsActivity {
    @Override
    protected String getTitleText() {
        return getString(R.string.setting_misc_title);
    }

    @Override
    protected Fragment createFragment() {
        return new MiscPrefFragment();
    }

    public static class MiscPrefFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.music_miscpref);

            Preference simpleLastFm = findPreference("pref_key_open_simple_last_fm");
            // The market URI is tried first. If no installed app handles it,
            // ActivityNotFoundException triggers a fallback to the same listing as a web URL.
            // Returning true marks the click as handled.
            simpleLastFm.setOnPreferenceClickListener(preference -> {
                // open the play store to get the scrobbler app
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.adam.aslfms")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id" +
                                    "=com.adam.aslfms")));
                }
                return true;
            });

            Preference deleteCache = findPreference("pref_key_delete_cache");
            deleteCache.setOnPreferenceClickListener(preference -> {
                // show confirmation dialog
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_delete_cache_title)
                        .setMessage(R.string.dialog_delete_cache_summary)
                        .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                            // The cache is cleared only from the positive button. Cancel just
                            // dismisses the dialog.
                            MusicUtils.clearCache(getActivity(), true);
                            dialogInterface.dismiss();
                        })
                        .setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();

                return true;
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registering here and unregistering in onPause means only changes made while this
            // screen is visible are handled. Both calls must pass the same listener instance,
            // which is why it is held in a field.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(scrobbleListener);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(scrobbleListener);
        }

        SharedPreferences.OnSharedPreferenceChangeListener scrobbleListener = (sharedPrefs, key) -> {
            // Nothing is sent when playback is stopped, because there is no running track state to
            // announce. With scrobbling now on it sends state 0, and with it off it sends state 2,
            // matching the start and stop comments below.
            if (key.equals("pref_key_last_fm_scrobbling")) {
                // we have to check the track's state to start/stop scrobbling proper on state change
                if (MusicUtils.isPlaying()) {
                    if (Prefs.isLastFmScrobbling(getActivity())) {
                        // start scrobbling
                        sendScrobbleState(0);
                    } else {
                        // stop scrobbling
                        sendScrobbleState(2);
                    }
                }
            }
        };

        /**
         * Sends the current playing state to a scrobbling app.
         *
         * @param state the new playing state
         */
        private void sendScrobbleState(int state) {
            // State 2 passes even though the preference has just been turned off, which is what
            // lets the stop message go out. Any other state is sent only while scrobbling is
            // enabled. The duration is integer-divided by 1000, so 215500 becomes 215.
            if (state == 2 || Prefs.isLastFmScrobbling(getActivity())) {
                final Intent intent = new Intent("com.adam.aslfms.notify.playstatechanged");
                intent.putExtra("state", state);
                intent.putExtra("app-name", getString(R.string.app_name));
                intent.putExtra("app-package", getActivity().getPackageName());

                intent.putExtra("artist", MusicUtils.getArtistName());
                intent.putExtra("album", MusicUtils.getAlbumName());
                intent.putExtra("track", MusicUtils.getTrackName());
                intent.putExtra("duration", MusicUtils.getDuration() / 1000L);

                getActivity().sendBroadcast(intent);
            }
        }
    }
}
