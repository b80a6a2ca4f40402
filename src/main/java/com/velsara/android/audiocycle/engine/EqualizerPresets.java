package com.velsara.android.audiocycle.engine;

/**
 * The 16 built-in equalizer presets (the names of R.array.preset_list, in the same order) as
 * curves in millibels over six reference frequencies; a backend reads each curve at its own band
 * centres.
 */
final class EqualizerPresets {

    /** Reference frequencies of the curves, in Hz (the custom engine's six bands). */
    static final int[] FREQUENCIES = {60, 150, 400, 900, 3000, 12000};

    private static final short[][] CURVES = {
            {300, 100, 0, 0, 100, 300},          // Normal
            {500, 300, -100, -100, 200, 400},    // Classical
            {600, 400, 0, 200, 400, 100},        // Dance
            {0, 0, 0, 0, 0, 0},                  // Flat
            {300, 100, 0, 200, 100, -100},       // Folk
            {500, 200, -100, 300, 400, 200},     // Heavy Metal
            {500, 400, 100, -100, 100, 300},     // Hip Hop
            {400, 200, -200, 200, 400, 500},     // Jazz
            {-100, 100, 400, 500, 100, -200},    // Pop
            {500, 300, -100, -100, 300, 500},    // Rock
            {400, 300, 100, 200, 300, 200},      // Acoustic
            {700, 500, 200, 0, 0, 0},            // Bass Boost
            {500, 300, 0, -200, 300, 500},       // Electronic
            {600, 500, 100, -200, 200, 300},     // R&B
            {0, 0, 0, 200, 500, 700},            // Treble Boost
            {-200, -100, 200, 500, 400, 100},    // Vocal
    };

    private EqualizerPresets() {
    }

    static int count() {
        return CURVES.length;
    }

    /**
     * Levels of a preset at the given band centres (milliHertz), interpolated on a log frequency
     * scale and held flat beyond the end points, then clamped to [min, max]. A centre of 0 (the
     * custom engine's amplifier band) gets level 0.
     */
    static short[] levelsAt(int preset, int[] centerFreqs, short min, short max) {
        if (preset < 0 || preset >= CURVES.length) {
            throw new IllegalArgumentException("no built-in preset " + preset);
        }
        final short[] curve = CURVES[preset];
        final short[] levels = new short[centerFreqs.length];
        for (int band = 0; band < centerFreqs.length; band++) {
            final double hz = centerFreqs[band] / 1000.0;
            double level;
            if (hz <= 0) {
                level = 0;
            } else if (hz <= FREQUENCIES[0]) {
                level = curve[0];
            } else if (hz >= FREQUENCIES[FREQUENCIES.length - 1]) {
                level = curve[curve.length - 1];
            } else {
                int i = 1;
                while (FREQUENCIES[i] < hz) {
                    i++;
                }
                final double t = Math.log(hz / FREQUENCIES[i - 1]) / Math.log((double) FREQUENCIES[i] / FREQUENCIES[i - 1]);
                level = curve[i - 1] + t * (curve[i] - curve[i - 1]);
            }
            levels[band] = (short) Math.max(min, Math.min(max, Math.round(level)));
        }
        return levels;
    }
}
