/*
 * Handles a click on the library settings' scan item: it marks the settings as changed and opens
 * MediaScanActivity from the fragment.
 */
package com.velsara.android.audiocycle.ui.activities.preference.musicpref;

import android.content.Intent;
import android.preference.Preference;

import com.velsara.android.audiocycle.ui.activities.music.MediaScanActivity;

/**
 * Starts a media rescan from the library settings; the track list reloads afterwards.
 */
class LibraryScanClickListener implements Preference.OnPreferenceClickListener {
    private final LibraryPrefActivity.LibraryPrefFragment fragment;

    LibraryScanClickListener(LibraryPrefActivity.LibraryPrefFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The flag is set before the scan starts, so the library screen knows to reload when it is
        // shown again.
        LibraryPrefActivity.settingsChanged = true;
        fragment.startActivity(new Intent(fragment.getActivity(), MediaScanActivity.class));
        // Returning true marks the click as handled.
        return true;
    }
}
