/*
 * Holds one bass boost effect and its settings in static fields, so every caller shares the same
 * instance and strength. init picks a backend from MusicPlaybackService.useCustomEngine and
 * records whether it supports a strength setting. setEnabled pushes the stored strength through
 * applyStrength before switching the effect on, and release drops the effect. Strength stays
 * within 0 to 1000, and loadStrength and saveStrength persist it through Prefs as separate calls.
 */
package com.velsara.android.audiocycle.effects;

import android.content.Context;

import com.velsara.android.audiocycle.effects.backend.BassBoostEffect;
import com.velsara.android.audiocycle.engine.BassBoostFallback;
import com.velsara.android.audiocycle.engine.BassBoostImpl;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.util.Prefs;

public final class BassBoostController {
	
	private static BassBoostEffect effect;
	
	private static int strength;
	private static boolean enabled;
	/**
	 * Set by init from the backend; when false, applyStrength sends only 0 or 1000.
	 */
	private static boolean supported = false;
	private static boolean initialized = false;
	
	/** Audio session the effect is attached to. */
	private static int session;
	
	/** The max strength accepted by the bass boost effect. */
	public static int getMaxStrength() {
		return 1000;
	}
	
	public static int getStrength() {
		return strength;
	}
	
	/**
	 * Clamps the value without touching the effect, so applyStrength must follow to make it heard;
	 * for example, 1500 is stored as 1000.
	 */
	public static void setStrength(int value) {
		if (value > 1000) {
			value = 1000;
		}
		if (value < 0) {
			value = 0;
		}
		strength = value;
	}
	
	public static void loadStrength(final Context context) {
		// The current in-memory strength is the fallback when the preference is absent.
		strength = Prefs.getInt("bassboost_strength_1", strength, context);
	}

	public static void saveStrength(final Context context) {
		Prefs.putInt("bassboost_strength_1", strength, context);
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
	
	/** Initializes the bass boost effect. */
    public static void init(final int audioSessionId) {
        // Integer.MIN_VALUE means no new session, so the last recorded session is reused for the
        // new effect.
        if (audioSessionId != Integer.MIN_VALUE) {
            session = audioSessionId;
        }

        try {
        	// Only the fallback backend receives the session id; if either constructor or the
        	// support query throws, initialized is left false.
        	effect = !MusicPlaybackService.useCustomEngine ? new BassBoostFallback(session) : new BassBoostImpl();
            supported = effect.isStrengthSupported();
            initialized = true;
        } catch (final Throwable ex) {
            ex.printStackTrace();
            initialized = false;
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
                    // Without strength support the stored value is forced to full, so the effect
                    // is audible once on.
                    if (!supported) {
                        strength = 1000;
                    }
                    applyStrength();
                    effect.setEnabled(true);
                }

            } catch (final Throwable ex) {
                ex.printStackTrace();
            }

            // Re-read from the effect so the flag reflects what it accepted, including after an
            // exception.
            enabled = effect.isEnabled();
        }
    }
    
    public static void applyStrength() {
        if (effect != null) {
            try {
                // Example: with no strength support, a strength of 300 sends 1000 and a strength
                // of 0 sends 0.
                effect.setStrength(supported ? (short) strength : (strength == 0 ? (short) 0 : (short) 1000));
                // Reads back the backend's rounded value, so the stored strength matches what is
                // applied.
                strength = effect.getRoundedStrength();
            } catch (final Throwable ex) {
                ex.printStackTrace();
            }
        }
    }
	
}
