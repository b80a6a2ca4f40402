/*
 * Common start-up for the app's activities. It routes volume keys to the music stream, fills in
 * preference defaults, picks a theme from the background and color preferences, and tints the
 * status bar to match. The theme is set here, before subclasses call setContentView, so the views
 * they inflate use it. EqualizerActivity is skipped and keeps the theme it set itself. Each resume
 * reapplies the keep-screen-awake preference.
 */
package com.velsara.android.audiocycle.ui.activities.base;

import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.ThemeUtils;
import com.velsara.android.audiocycle.ui.activities.music.EqualizerActivity;
import com.velsara.android.audiocycle.ui.activities.preference.SettingsActivity;
import com.velsara.android.audiocycle.ui.activities.preference.musicpref.FolderPrefActivity;

abstract public class ThemedActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // While this activity has focus, the volume keys adjust media volume even when nothing is
        // playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Each call only fills keys that have no stored value, so user choices are kept; every
        // activity built on this class runs these calls.
        PreferenceManager.setDefaultValues(this, R.xml.musicpref, false);
        PreferenceManager.setDefaultValues(this, R.xml.interfacepref, false);
        PreferenceManager.setDefaultValues(this, R.xml.audiopref, false);
        PreferenceManager.setDefaultValues(this, R.xml.lyricspref, false);
        PreferenceManager.setDefaultValues(this, R.xml.sensorpref, false);
        PreferenceManager.setDefaultValues(this, R.xml.videopref, false);
        PreferenceManager.setDefaultValues(this, R.xml.themepref, false);
        PreferenceManager.setDefaultValues(this, R.xml.lockscreen_pref, false);
        PreferenceManager.setDefaultValues(this, R.xml.albumartpref, false);
        PreferenceManager.setDefaultValues(this, R.xml.headsetpref, false);
        PreferenceManager.setDefaultValues(this, R.xml.librarypref, false);
        PreferenceManager.setDefaultValues(this, R.xml.music_miscpref, false);
        int bgTheme = Prefs.getBackgroundTheme(this);

        // EqualizerActivity sets its own theme before calling super.onCreate, so it is left out of
        // this selection.
        if (!(this instanceof EqualizerActivity)) {
            if (bgTheme == 0) {
                // The color index and the style suffix differ: 0 selects AppTheme5, 1 selects
                // AppTheme and 2 selects AppTheme1. An index outside 0 to 8 leaves the current
                // theme in place.
                switch (Prefs.getColor(this)) {
                    case 0:
                        setTheme(R.style.AppTheme5);
                        break;
                    case 1:
                        setTheme(R.style.AppTheme);
                        break;
                    case 2:
                        setTheme(R.style.AppTheme1);
                        break;
                    case 3:
                        setTheme(R.style.AppTheme2);
                        break;
                    case 4:
                        setTheme(R.style.AppTheme3);
                        break;
                    case 5:
                        setTheme(R.style.AppTheme4);
                        break;
                    case 6:
                        setTheme(R.style.AppTheme6);
                        break;
                    case 7:
                        setTheme(R.style.AppTheme7);
                        break;
                    case 8:
                        setTheme(R.style.AppTheme8);
                        break;
                }
            } else if (bgTheme == 1 && !(this instanceof SettingsActivity) && !(this instanceof FolderPrefActivity)) {
                // Only indexes 0 to 3 map to a dark style; any other index changes nothing.
                switch (Prefs.getColorDark(this)) {
                    case 0:
                        setTheme(R.style.AppDarkTheme);
                        break;
                    case 1:
                        setTheme(R.style.AppDarkTheme1);
                        break;
                    case 2:
                        setTheme(R.style.AppDarkTheme2);
                        break;
                    case 3:
                        setTheme(R.style.AppDarkTheme3);
                        break;
                }
            } else if (bgTheme == 2) {
                setTheme(R.style.AppDarkBlueTheme);
            }
        }

        // setStatusBarColor exists only from API 21 onward, hence the check. The color is read
        // after setTheme, so it comes from the chosen theme.
        if (DisplayUtils.isLollipop()) {
            Window window = getWindow();
            if (window != null) {
                window.setStatusBarColor(ThemeUtils.getColorPrimaryDark(this));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so a change made on another screen takes effect on return.
        Prefs.applyKeepScreenAwake(this);
    }
}
