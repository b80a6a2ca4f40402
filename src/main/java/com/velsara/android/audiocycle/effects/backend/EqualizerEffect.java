package com.velsara.android.audiocycle.effects.backend;

/**
 * An equalizer as EqualizerController drives it: either the platform's (engine.EqualizerFallback)
 * or the custom engine's (engine.EqualizerImpl). Levels are in millibels, frequencies in milliHertz.
 */
public interface EqualizerEffect {

    short getNumberOfBands();

    /** Centre frequency of the band in milliHertz. */
    int getCenterFreq(short band);

    /** {min, max} band level in millibels. */
    short[] getBandLevelRange();

    /** Band levels of built-in preset 0..15 (the names of R.array.preset_list), one per band. */
    short[] getPresetBandLevels(int preset);

    void setBandLevel(short band, short level);

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void release();
}
