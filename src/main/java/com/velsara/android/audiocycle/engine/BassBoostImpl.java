package com.velsara.android.audiocycle.engine;

import com.velsara.android.audiocycle.effects.backend.BassBoostEffect;

/**
 * The custom audio engine's bass boost (used when MusicPlaybackService.useCustomEngine).
 * No custom audio engine exists in this tree (only MediaPlayerEngine does, and the engine this
 * belongs to is named nowhere), so this is a plain state holder: it keeps and reports the
 * strength (0..1000, every step honoured) and the enabled state, and applies nothing to the audio.
 */
public class BassBoostImpl implements BassBoostEffect {

    private static final short MAX_STRENGTH = 1000;

    private short strength;
    private boolean enabled;
    private boolean released;

    public BassBoostImpl() {
    }

    private void checkState() {
        if (released) {
            throw new IllegalStateException("bass boost released");
        }
    }

    @Override
    public boolean isStrengthSupported() {
        checkState();
        return true;
    }

    @Override
    public void setStrength(short strength) {
        checkState();
        if (strength < 0 || strength > MAX_STRENGTH) {
            throw new IllegalArgumentException("strength " + strength + " out of range");
        }
        this.strength = strength;
    }

    @Override
    public short getRoundedStrength() {
        checkState();
        return strength;
    }

    @Override
    public void setEnabled(boolean enabled) {
        checkState();
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        checkState();
        return enabled;
    }

    @Override
    public void release() {
        released = true;
        enabled = false;
    }
}
