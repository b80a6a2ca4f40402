/*
 * Manages one shared android.media.audiofx.Virtualizer in static state, with a strength clamped to
 * 0..1000 and saved under a fixed preference key. init creates the virtualizer on the given or
 * last recorded session and notes whether strength can be set. setEnabled applies the strength
 * before enabling, and an enable request does nothing until a session exists. When strength is
 * unsupported, the effect receives only 0 or 1000.
 */
package com.velsara.android.audiocycle.effects;

import android.content.Context;
import android.media.audiofx.Virtualizer;

import com.velsara.android.audiocycle.util.Prefs;

public final class VirtualizerController {

    private static Virtualizer virtualizer;

    private static int strength;

    private static boolean enabled;

    /** Audio session the effect is attached to. */
    private static int session = Integer.MIN_VALUE; // Int min value while no session was given.

    /** Does this device support strength parameter? */
    private static boolean strengthSupported = false;

    private static boolean initialized = false;

    public static int getMaxStrength() {
        return 1000;
    }

    public static int getStrength() {
        return strength;
    }

    public static void setStrength(final int value) {
        // A nested conditional clamps the value; for example, 1200 becomes 1000 and -1 becomes 0.
        strength = value > 1000 ? 1000 : (value < 0 ? 0 : value);
    }

    public static void loadStrength(final Context context) {
        // The current in-memory strength is the fallback when the preference is absent.
        strength = Prefs.getInt("virtualizer_strength", strength, context);
    }

    public static void saveStrength(final Context context) {
        Prefs.putInt("virtualizer_strength", strength, context);
    }

    public static void release() {
        if (virtualizer != null) {
            try {
                virtualizer.release();
            } catch (final Throwable ex) {
                ex.printStackTrace();
            }
            virtualizer = null;
        }
    }

    public static void init(final int audioSessionId) {
        // Integer.MIN_VALUE means no new session, so the last recorded session is reused.
        if (audioSessionId != Integer.MIN_VALUE) {
            session = audioSessionId;
        }

        try {
            // Integer.MAX_VALUE is the priority argument, the highest possible; a failure here
            // sets initialized to false without logging.
            virtualizer = new Virtualizer(Integer.MAX_VALUE, session);
            strengthSupported = virtualizer.getStrengthSupported();
            initialized = true;
        } catch (final Throwable ex) {
            initialized = false;
        }
    }

    public static void setEnabled(final boolean value) {
        enabled = value;

        if (virtualizer != null) {

            try {
                if (!value) {
                    virtualizer.setEnabled(false);
                } else {

                    if (session != Integer.MIN_VALUE) {

                        // Without strength support the stored value is set to 1000, so enabling
                        // gives the full effect.
                        if (!strengthSupported) {
                            strength = 1000;
                        }

                        applyStrength();
                        virtualizer.setEnabled(true);
                    }
                }

            } catch (final Throwable ex) {
                ex.printStackTrace();
            }

            // Reads the device's actual state, so enabled may be false after a request to enable.
            enabled = virtualizer.getEnabled();
        }
    }

    public static void applyStrength() {
        if (virtualizer != null) {
            try {
                // Example: with no strength support, a strength of 400 sends 1000 and a strength
                // of 0 sends 0.
                virtualizer
                        .setStrength(strengthSupported ? (short) strength : (strength == 0 ? (short) 0 : (short) 1000));
                // Stores the device's rounded strength, which may differ from the value sent.
                strength = virtualizer.getRoundedStrength();
            } catch (final Throwable ex) {
                ex.printStackTrace();
            }
        }
    }
}
