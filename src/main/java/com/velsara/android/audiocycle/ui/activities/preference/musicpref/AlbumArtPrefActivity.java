/*
 * Holds the album art settings screen, titled with the album_art string; its fragment builds the
 * preferences from R.xml.albumartpref.
 */
package com.velsara.android.audiocycle.ui.activities.preference.musicpref;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.preference.SettingsActivity;

public class AlbumArtPrefActivity extends SettingsActivity {
    @Override
    protected String getTitleText() {
        // Supplies the title shown by the SettingsActivity base.
        return getString(R.string.album_art);
    }

    @Override
    protected Fragment createFragment() {
        return new AlbumArtPrefFragment();
    }

    public static class AlbumArtPrefFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // All preferences on this screen come from the XML resource; no listeners are attached
            // here.
            addPreferencesFromResource(R.xml.albumartpref);
        }
    }
}
