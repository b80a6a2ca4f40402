/*
 * Passes EqualizerEffect calls straight to a platform Equalizer bound to one audio session; only
 * the preset levels are computed here, from the device's band count, centres and level range.
 */
package com.velsara.android.audiocycle.engine;

import android.media.audiofx.Equalizer;

import com.velsara.android.audiocycle.effects.backend.EqualizerEffect;

/**
 * The platform equalizer (android.media.audiofx.Equalizer) on a player's audio session, used when
 * MusicPlaybackService.useCustomEngine is off. The built-in presets are read at the device's own
 * band centres.
 */
public class EqualizerFallback implements EqualizerEffect {

    private final Equalizer equalizer;

    public EqualizerFallback(int audioSessionId) {
        // The highest priority asks for control of this session's equalizer over other apps'
        // effects.
        equalizer = new Equalizer(Integer.MAX_VALUE, audioSessionId);
    }

    @Override
    public short getNumberOfBands() {
        return equalizer.getNumberOfBands();
    }

    @Override
    public int getCenterFreq(short band) {
        return equalizer.getCenterFreq(band);
    }

    @Override
    public short[] getBandLevelRange() {
        return equalizer.getBandLevelRange();
    }

    @Override
    public short[] getPresetBandLevels(int preset) {
        // Reads the device's centres and range on each call; levelsAt interpolates the preset
        // curve at each centre and clamps to the range, so a band centred at 60000 mHz gets the 60
        // Hz value and one above 12 kHz the 12 kHz value.
        final short bands = equalizer.getNumberOfBands();
        final int[] centers = new int[bands];
        for (short band = 0; band < bands; band++) {
            centers[band] = equalizer.getCenterFreq(band);
        }
        final short[] range = equalizer.getBandLevelRange();
        return EqualizerPresets.levelsAt(preset, centers, range[0], range[1]);
    }

    @Override
    public void setBandLevel(short band, short level) {
        equalizer.setBandLevel(band, level);
    }

    @Override
    public void setEnabled(boolean enabled) {
        equalizer.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return equalizer.getEnabled();
    }

    @Override
    public void release() {
        equalizer.release();
    }
}
