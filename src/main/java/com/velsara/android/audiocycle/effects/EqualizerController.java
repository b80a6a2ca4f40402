/*
 * Keeps one shared equalizer in static state: per-band levels, center frequencies, the level
 * range, preset names and user presets. init builds the backend chosen by
 * MusicPlaybackService.useCustomEngine and sets the preference keys for that backend. It then
 * sizes the band arrays to the effect's band count, reads frequencies and the range, and rebuilds
 * the preset name list. setBandLevel only stores a level; it reaches the effect through applyBand
 * or setEnabled. saveState and loadState depend on the keys init set, while loadPresets and
 * savePresets serialize the custom list under a backend-specific key.
 */
package com.velsara.android.audiocycle.effects;

import android.content.Context;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.effects.backend.EqualizerEffect;
import com.velsara.android.audiocycle.engine.EqualizerFallback;
import com.velsara.android.audiocycle.engine.EqualizerImpl;
import com.velsara.android.audiocycle.engine.MediaContext;
import com.velsara.android.audiocycle.model.EqualizerPreset;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.util.LyricsUtils;
import com.velsara.android.audiocycle.util.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EqualizerController {
    
    /**
     * Current level per band, clamped by setBandLevel to minLevel..maxLevel; it is null before
     * init or after a failed init, which hasBands and getBandCount report as no bands.
     */
    private static int[] bandLevels;

    /**
     * The effect's center frequency for each band divided by 1000, filled in init.
     */
    private static int[] bandFrequencies;

    /**
     * Bounds copied from getBandLevelRange in init and used for clamping.
     */
    private static int minLevel;

    private static int maxLevel;

    private static boolean enabled;

    /** Audio session the effect is attached to. */
    private static int session;
    
    /**
     * Replaced in init by the localized default preset string.
     */
    private static String defaultPresetName = "Custom";

    private static String presetName;
    
    private static String presetsKey;

    private static String bandCountKey;

    private static String bandKeyPrefix; /* Ensure we match up the correct band value in preferences */
    
    private static String presetNameKey;

    private static EqualizerEffect effect;

    /**
     * Ordered as the default preset name, then the built-in names from R.array.preset_list, then
     * custom preset names; getPresetBands relies on this order.
     */
    private static ArrayList<String> presetNames = new ArrayList<String>();

    private static ArrayList<EqualizerPreset> customPresets = new ArrayList<EqualizerPreset>();
    
    public static int getMaxPresets() {
        return 16;
    }

    public static ArrayList<String> getPresetNames() {
        return presetNames;
    }

    /**
     * Falls back to the default name when nothing has been selected or loaded.
     */
    public static String getPresetName() {
        if (presetName == null) {
            presetName = defaultPresetName;
        }
        return presetName;
    }
    
    /**
     * Matches the current presetName exactly and returns null when no custom preset has that name,
     * including when presetName is null.
     */
    public static EqualizerPreset findCustomPreset() {
        for (final EqualizerPreset preset : customPresets) {
            if (preset.getName().equals(presetName)) {
                return preset;
            }
        }
        return null;
    }
    
    public static void setPresetName(final String presetName) {
        EqualizerController.presetName = presetName;
    }
    
    public static ArrayList<EqualizerPreset> getCustomPresets() {
        return customPresets;
    }
    
    public static boolean isEnabled() {
        return enabled;
    }
    
    public static boolean hasBands() {
        return bandLevels != null && bandLevels.length > 0;
    }
    
    /**
     * Number of frequency bands supported
     */
    public static int getBandCount() {
        return bandLevels == null ? 0 : bandLevels.length;
    }
    
    /**
     * Out-of-range levels are clamped; with a range of -1500..1500, a level of 2000 is stored as
     * 1500. Band indexes at or past the array length are ignored.
     */
    public static void setBandLevel(final int band, int level) {
        if (bandLevels != null && band < bandLevels.length) {
            if (level > maxLevel) {
                level = maxLevel;
            }
            bandLevels[band] = level < minLevel ? minLevel : level;
        }
    }
    
    public static int getBandFrequency(final int band) {
        return bandFrequencies != null && band < bandFrequencies.length ? bandFrequencies[band] : 0;
    }
    
    public static int getBandLevel(final int band) {
        return bandLevels != null && band < bandLevels.length ? bandLevels[band] : 0;
    }
    
    public static void release() {
        try {
            effect.release();
        } catch (final Throwable ex) {
            ex.printStackTrace();
        }

        effect = null;
    }
    
    public static void refreshPresetNames(Context context) {
    	// The list is rebuilt from scratch, so repeated calls do not duplicate entries.
    	List<String> equalizerPresetList = Arrays.asList(context.getResources().getStringArray(R.array.preset_list));
        presetNames.clear();
        presetNames.add(context.getString(R.string.default_equalizer_preset));
        presetNames.addAll(equalizerPresetList);
        
        if (customPresets != null) {
            for (int i = 0; i < customPresets.size(); i++) {
                presetNames.add(customPresets.get(i).getName());
            }
        }
    }
    
    public static void init(final Context context, final int audioSessionId) {
    	defaultPresetName = context.getString(R.string.default_equalizer_preset);
    	
        if (audioSessionId != Integer.MIN_VALUE) {
            session = audioSessionId;
        }
        
        try {

            if (!MusicPlaybackService.useCustomEngine) {
                effect = new EqualizerFallback(session);
                bandCountKey = "band_levels_1_default";
                bandKeyPrefix = "level_of_band:_1_default";
                presetNameKey = "preset_name_1_default";
            } else {
                effect = new EqualizerImpl();
                bandCountKey = "band_levels_1";
                bandKeyPrefix = "level_of_band:_1";
                presetNameKey = "preset_name_1";
            }
            
            final short bands = effect.getNumberOfBands();
            
            if (bandLevels == null) {
                bandLevels = new int[bands];
            } else if (bandLevels.length != bands) {
                // Existing levels are kept when the band count changes, because copyOf truncates
                // or pads new bands with 0.
                bandLevels = Arrays.copyOf(bandLevels, bands);
            }
            
            boolean createFreq = false;

            if (bandFrequencies == null) {
                bandFrequencies = new int[bands];
                createFreq = true;
            } else if (bandFrequencies.length != bands) {
                bandFrequencies = Arrays.copyOf(bandFrequencies, bands);
                createFreq = true;
            }
            
            // Frequencies are queried only when the array was created or resized, so an array of
            // the same size keeps its earlier values.
            if (createFreq) {
                for (short i = (short) (bands - 1); i >= 0; i--) {
                    bandFrequencies[i] = effect.getCenterFreq(i) / 1000;
                }
            }
            
            final short[] range = effect.getBandLevelRange();

            minLevel = range[0];
            maxLevel = range[1];
            
            refreshPresetNames(context);
            
        } catch (final Throwable ex) {
            // On failure both band arrays are cleared, so hasBands and getBandCount report no
            // bands.
            MediaContext.onEffectError();
            
            bandLevels = null;
            bandFrequencies = null;
        }
    }
    
    /**
     * Also selects the preset by name. Position 0 is the default entry, so built-in presets are
     * shifted by one; for example, position 3 asks the effect for preset 2.
     */
    public static short[] getPresetBands(final int position) {
        presetName = presetNames.get(position);
        return effect.getPresetBandLevels(position - 1);
    }
    
    public static void loadPresets(final Context context) {
        if (!MusicPlaybackService.useCustomEngine) {
            presetsKey = "presets_default";
        } else {
            presetsKey = "presets_2";
        }
        // If nothing was stored, the current custom list is left unchanged.
        final Object presets = LyricsUtils.loadObject(context, presetsKey);
        if (presets != null) {
            customPresets = (ArrayList<EqualizerPreset>) presets;
        }
    }

    /**
     * Nothing is written while bandLevels is null. With addPreset, the current levels are cloned
     * under presetName, so later band changes do not alter the saved preset.
     */
    public static void savePresets(final Context context, final boolean addPreset) {
        if (!MusicPlaybackService.useCustomEngine) {
            presetsKey = "presets_default";
        } else {
            presetsKey = "presets_2";
        }
        if (bandLevels != null) {
            if (addPreset) {
                final EqualizerPreset preset = new EqualizerPreset(presetName, bandLevels.clone());
                customPresets.add(preset);
                presetNames.add(preset.getName());
            }
            LyricsUtils.saveObject(context, customPresets, presetsKey);
        }
    }

    /**
     * Only customPresets changes here; presetNames is rebuilt separately by refreshPresetNames.
     */
    public static void removeCustomPreset(final int position) {
        if (position >= 0 && position < customPresets.size()) {
            customPresets.remove(position);
        }
    }
    
    public static void setEnabled(boolean on) {
        enabled = on;
        if (effect != null) {
            try {
                if (!on) {
                    effect.setEnabled(false);
                } else if (!effect.isEnabled()) {
                    for (int i = bandLevels.length - 1; i >= 0; i--) {
                        applyBand(i);
                    }
                    effect.setEnabled(true);
                    // Reads back whether the effect accepted being enabled; that result is what
                    // ends up in enabled.
                    on = effect.isEnabled();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            enabled = on;
        }
    }
    
    public static void applyBand(final int band) {
        if (effect != null) {
            final int[] levels = bandLevels;
            try {
                // Sends the stored level for one band, with both band and level narrowed to short.
                effect.setBandLevel((short) band, (short) levels[band]);
            } catch (final Throwable ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public static void saveState(final Context context) {
        // The enabled flag uses one key for both backends, while the band and preset keys come
        // from init.
        Prefs.putBoolean("bassboost_equilizer_virtualizer_id_1", enabled, context);
        // The band count is stored first so loadState knows how many levels to read; 0 means no
        // levels were saved.
        Prefs.putInt(bandCountKey, bandLevels != null ? bandLevels.length : 0, context);
        if (bandLevels != null) {
            for (int i = bandLevels.length - 1; i >= 0; i--) {
                Prefs.putInt(bandKeyPrefix + i, bandLevels[i], context);
            }
            Prefs.putString(presetNameKey, presetName, context);
        }
    }

    public static void loadState(final Context context) {
        enabled = Prefs.getBoolean("bassboost_equilizer_virtualizer_id_1", false, context);
        // Defaults to the current array length when no count was saved.
        int numOfBands = Prefs.getInt(bandCountKey, bandLevels != null ? bandLevels.length : 0, context);
        if (numOfBands > 0) {
            // A stored count that differs from the current array length replaces the array with a
            // zeroed one, so levels missing from Prefs come back as 0.
            if (bandLevels == null || bandLevels.length != numOfBands) {
                bandLevels = new int[numOfBands];
            }
            for (int i = bandLevels.length - 1; i >= 0; i--) {
                bandLevels[i] = Prefs.getInt(bandKeyPrefix + i, bandLevels[i], context);
            }
            // The preset name is restored only when a band count above zero is known.
            presetName = Prefs.getString(presetNameKey, context.getString(R.string.default_equalizer_preset), context);
        }
    }
}
