/*
 * Named equalizer preset with one level per band. It is Serializable with a fixed
 * serialVersionUID. getBandLevels returns the held array itself, so changes made through it reach
 * the preset.
 */
package com.velsara.android.audiocycle.model;

import java.io.Serializable;

public class EqualizerPreset implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final int[] bandLevels;

    public EqualizerPreset(String name, int[] bandLevels) {
        this.name = name;
        this.bandLevels = bandLevels;
    }

    public String getName() {
        return name;
    }

    public int[] getBandLevels() {
        return bandLevels;
    }
}
