/*
 * Keeps left and right channel gains shared across the app, each starting at 1.0 and persisted
 * through Prefs. setVolumes stores both and forwards them to the player through
 * MusicUtils.setPlayerVolume. loadVolumes and saveVolumes do nothing for a null context, and
 * loading does not push the values to the player.
 */
package com.velsara.android.audiocycle.effects;

import android.content.Context;

import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Prefs;

public class VolumeBalance {
	private static float leftVolume = 1.0f;
    private static float rightVolume = 1.0f;
	
	public static float getLeftVolume() {
		return leftVolume;
	}
	
	public static float getRightVolume() {
		return rightVolume;
	}
	
	public static void loadVolumes(final Context context) {
        if (context != null) {
            // The current values serve as defaults, so absent keys leave them unchanged.
            leftVolume = Prefs.getFloat("left_vol_key", leftVolume, context);
            rightVolume = Prefs.getFloat("right_vol_key", rightVolume, context);
        }
    }

    public static void saveVolumes(final Context context) {
        if (context != null) {
            Prefs.putFloat("left_vol_key", leftVolume, context);
            Prefs.putFloat("right_vol_key", rightVolume, context);
        }
    }
    
    public static void setVolumes(final float leftVol, final float rightVol) {
        leftVolume = leftVol;
        rightVolume = rightVol;
        // Both values are stored and forwarded without clamping.
        MusicUtils.setPlayerVolume(leftVol, rightVol);
    }
}
