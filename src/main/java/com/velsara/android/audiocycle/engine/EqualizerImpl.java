package com.velsara.android.audiocycle.engine;

import com.velsara.android.audiocycle.effects.backend.EqualizerEffect;

/**
 * The custom audio engine's equalizer (used when MusicPlaybackService.useCustomEngine).
 * No custom audio engine exists in this tree (only MediaPlayerEngine does, and the engine this
 * belongs to is named nowhere), so this is a plain state holder: it keeps and reports the seven
 * band levels (band 0 is the amplifier, bands 1..6 the frequency bands), their range and the
 * enabled state that the equalizer screen expects, and applies nothing to the audio.
 */
public class EqualizerImpl implements EqualizerEffect {

    /** Band centres in milliHertz; band 0 is the amplifier and has none. */
    private static final int[] CENTER_FREQS = {0, 60000, 150000, 400000, 900000, 3000000, 12000000};

    private static final short MIN_LEVEL = -1500;
    private static final short MAX_LEVEL = 1500;

    private final short[] levels = new short[CENTER_FREQS.length];
    private boolean enabled;
    private boolean released;

    public EqualizerImpl() {
    }

    private void checkState() {
        if (released) {
            throw new IllegalStateException("equalizer released");
        }
    }

    private void checkBand(short band) {
        if (band < 0 || band >= levels.length) {
            throw new IllegalArgumentException("no band " + band);
        }
    }

    @Override
    public short getNumberOfBands() {
        checkState();
        return (short) levels.length;
    }

    @Override
    public int getCenterFreq(short band) {
        checkState();
        checkBand(band);
        return CENTER_FREQS[band];
    }

    @Override
    public short[] getBandLevelRange() {
        checkState();
        return new short[]{MIN_LEVEL, MAX_LEVEL};
    }

    @Override
    public short[] getPresetBandLevels(int preset) {
        checkState();
        return EqualizerPresets.levelsAt(preset, CENTER_FREQS, MIN_LEVEL, MAX_LEVEL);
    }

    @Override
    public void setBandLevel(short band, short level) {
        checkState();
        checkBand(band);
        if (level < MIN_LEVEL || level > MAX_LEVEL) {
            throw new IllegalArgumentException("level " + level + " out of range");
        }
        levels[band] = level;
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
