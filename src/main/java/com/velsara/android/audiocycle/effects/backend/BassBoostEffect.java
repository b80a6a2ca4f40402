package com.velsara.android.audiocycle.effects.backend;

/**
 * A bass boost as BassBoostController drives it: either the platform's (engine.BassBoostFallback)
 * or the custom engine's (engine.BassBoostImpl). Strength runs from 0 to 1000.
 */
public interface BassBoostEffect {

    /** False when only off (0) and full (1000) are honoured. */
    boolean isStrengthSupported();

    void setStrength(short strength);

    /** The strength in effect, 0..1000. */
    short getRoundedStrength();

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void release();
}
