/*
 * Passes every BassBoostEffect call straight to a platform BassBoost bound to one audio session,
 * so strength and enabled state are whatever the platform reports.
 */
package com.velsara.android.audiocycle.engine;

import android.media.audiofx.BassBoost;

import com.velsara.android.audiocycle.effects.backend.BassBoostEffect;

/**
 * The platform bass boost (android.media.audiofx.BassBoost) on a player's audio session, used
 * when MusicPlaybackService.useCustomEngine is off.
 */
public class BassBoostFallback implements BassBoostEffect {

    private final BassBoost bassBoost;

    public BassBoostFallback(int audioSessionId) {
        // Integer.MAX_VALUE is the highest priority, asking for control of this session's bass
        // boost over other apps' effects; a failed creation is thrown to the caller.
        bassBoost = new BassBoost(Integer.MAX_VALUE, audioSessionId);
    }

    @Override
    public boolean isStrengthSupported() {
        return bassBoost.getStrengthSupported();
    }

    @Override
    public void setStrength(short strength) {
        bassBoost.setStrength(strength);
    }

    @Override
    public short getRoundedStrength() {
        return bassBoost.getRoundedStrength();
    }

    @Override
    public void setEnabled(boolean enabled) {
        bassBoost.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return bassBoost.getEnabled();
    }

    @Override
    public void release() {
        bassBoost.release();
    }
}
