/*
 * Watches for the stay-awake preference to change and then has Prefs apply the screen-awake
 * setting to the fragment's current activity.
 */
package com.velsara.android.audiocycle.ui.activities.preference.musicpref;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.velsara.android.audiocycle.util.Prefs;

/**
 * Applies the "keep the screen on" switch of the interface settings at once.
 */
class InterfacePrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final InterfacePrefActivity.InterfacePrefFragment fragment;

    InterfacePrefListener(InterfacePrefActivity.InterfacePrefFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("pref_key_stay_device_awake".equals(key)) {
            // The activity is looked up at each change rather than stored, and it must be an
            // AppCompatActivity for this cast.
            Prefs.applyKeepScreenAwake((AppCompatActivity) fragment.getActivity());
        }
    }
}
