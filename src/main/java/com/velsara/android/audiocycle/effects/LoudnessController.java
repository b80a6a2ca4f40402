/*
 * Wraps one shared android.media.audiofx.LoudnessEnhancer in static state, with a strength clamped
 * to 0..1500 and persisted under a fixed preference key. init creates the enhancer on the given or
 * last session and records whether that worked. setEnabled applies the strength before enabling,
 * but only once a real session has been recorded. applyStrength passes the strength as the target
 * gain and reads the result back.
 */
package com.velsara.android.audiocycle.effects;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;

import com.velsara.android.audiocycle.util.Prefs;

/**
 * LoudnessEnhancer exists only from the KitKat API level onward.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public final class LoudnessController {
	private static LoudnessEnhancer effect;
	
	private static int strength;
	private static boolean enabled;
	private static boolean available = false;
	
	/** Audio session the effect is attached to. */
	private static int session = Integer.MIN_VALUE; // Int min value while no session was given.
	
	/** Max strength of the loudness effect. */
	private static int maxStrength = 1500;
	
	public static int getStrength() {
		return strength;
	}
	
	/**
	 * Clamps without touching the effect; for example, 2000 becomes 1500 and -5 becomes 0.
	 */
	public static void setStrength(int value) {
		if (value > maxStrength) {
			value = maxStrength;
		}
		if (value < 0) {
			value = 0;
		}
		strength = value;
	}
	
	public static boolean isAvailable() {
		return available;
	}
	
	public static void loadStrength(final Context context) {
		// A missing preference yields 0 rather than keeping the current value.
		strength = Prefs.getInt("sound_strength", 0, context);
	}

	public static void saveStrength(final Context context) {
		Prefs.putInt("sound_strength", strength, context);
	}
	
	public static void release() {
        if (effect != null) {
            try {
                effect.release();
            } catch (final Throwable ex) {
                ex.printStackTrace();
            }
            effect = null;
        }
    }

    public static void init(final int audioSessionId) {
        if (audioSessionId != Integer.MIN_VALUE) {
            session = audioSessionId;
        }

        try {
            // If no session was ever given, this is constructed with Integer.MIN_VALUE; any
            // failure marks the effect unavailable.
            effect = new LoudnessEnhancer(session);
            available = true;
        } catch (final Throwable ex) {
            ex.printStackTrace();
            available = false;
        }
    }
    
    /** Enables/Disables this effect. */
    public static void setEnabled(final boolean value) {
        enabled = value;

        if (effect != null) {

            try {
                if (!value) {
                    effect.setEnabled(false);
                } else {

                    // Integer.MIN_VALUE means no session was recorded, so in that case an enable
                    // request leaves the effect off.
                    if (session != Integer.MIN_VALUE) {
                        applyStrength();
                        effect.setEnabled(true);
                    }
                }

            } catch (final Throwable ex) {
                ex.printStackTrace();
            }

            // Reads the effect's actual state, so enabled can be false even after a request to
            // enable.
            enabled = effect.getEnabled();
        }
    }
    
    public static void applyStrength() {
        if (effect != null) {
            try {
                // The target gain is in millibels, so 1500 means 15 dB; the value read back,
                // truncated to int, replaces strength.
                effect.setTargetGain(strength);
                strength = (int) effect.getTargetGain();
            } catch (final Throwable ex) {
                ex.printStackTrace();
            }
        }
    }
}
