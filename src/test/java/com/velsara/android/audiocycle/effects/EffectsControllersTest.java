/*
 * Checks the static effect controllers over the platform audio effects. It covers clamping of
 * levels and strengths, saving and loading through the context, built-in presets read at the
 * device's bands, and storing and deleting custom presets. Robolectric shadows replace the
 * platform effects: DeviceEqualizer answers the equalizer queries in every test, and
 * StrengthBassBoost is used in one test only. The controllers keep static state, so each equalizer
 * test calls init first and release last, tearDown releases the bass boost, and the balance test
 * sets full volumes back at its end.
 */
package com.velsara.android.audiocycle.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import com.velsara.android.audiocycle.engine.AgcEngine;
import com.velsara.android.audiocycle.model.EqualizerPreset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/** The effect controllers over the platform effects (the audio engine setting off). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EffectsControllersTest.DeviceEqualizer.class)
public class EffectsControllersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Undoes BassBoostController.init from the bass tests so its static state does not reach
        // other tests.
        BassBoostController.release();
    }

    @Test
    public void bandLevelsAreClampedKeptAndReloaded() {
        // Session id 1. Bands and level range come from DeviceEqualizer. getBandFrequency reports
        // Hz, so the shadow's 60000 mHz reads as 60.
        EqualizerController.init(context, 1);
        assertEquals(5, EqualizerController.getBandCount());
        assertEquals(60, EqualizerController.getBandFrequency(0));
        assertEquals(14000, EqualizerController.getBandFrequency(4));

        // Levels are clamped to the device range of -1500..1500: 2000 becomes 1500 and -4000
        // becomes -1500, while 300 lies inside and is kept.
        EqualizerController.setBandLevel(0, 2000);
        EqualizerController.setBandLevel(4, -4000);
        EqualizerController.setBandLevel(2, 300);
        assertEquals(1500, EqualizerController.getBandLevel(0));
        assertEquals(-1500, EqualizerController.getBandLevel(4));
        EqualizerController.setEnabled(true);
        assertTrue(EqualizerController.isEnabled());
        EqualizerController.setPresetName("Mine");
        // Stores the levels, the enabled flag and the preset name. All three are changed next and
        // loadState must bring every one back.
        EqualizerController.saveState(context);

        EqualizerController.setBandLevel(2, 0);
        EqualizerController.setEnabled(false);
        EqualizerController.setPresetName("Other");
        EqualizerController.loadState(context);
        assertTrue(EqualizerController.isEnabled());
        assertEquals(300, EqualizerController.getBandLevel(2));
        assertEquals(1500, EqualizerController.getBandLevel(0));
        assertEquals("Mine", EqualizerController.getPresetName());
        EqualizerController.release();
    }

    @Test
    public void builtInPresetsAreReadAtTheDeviceBands() {
        EqualizerController.init(context, 1);
        // The list holds 17 fixed names, Custom and Normal first, plus one name per stored custom
        // preset.
        assertEquals("Custom", EqualizerController.getPresetNames().get(0));
        assertEquals("Normal", EqualizerController.getPresetNames().get(1));
        assertEquals(17 + EqualizerController.getCustomPresets().size(), EqualizerController.getPresetNames().size());

        // Index 12 selects Bass Boost. The call also makes it the current preset name.
        short[] bass = EqualizerController.getPresetBands(12);
        assertEquals("Bass Boost", EqualizerController.getPresetName());
        // The preset is laid out over the device's five bands: 700 at the lowest band, falling
        // without ever rising to 0 at 14 kHz.
        assertEquals(5, bass.length);
        assertEquals(700, bass[0]);
        assertEquals(0, bass[4]);
        for (int band = 1; band < bass.length; band++) {
            assertTrue(bass[band] <= bass[band - 1]);
        }
        for (short level : EqualizerController.getPresetBands(4)) { // Flat
            assertEquals(0, level);
        }
        EqualizerController.release();
    }

    @Test
    public void customPresetsAreSavedReloadedAndDeleted() {
        EqualizerController.init(context, 1);
        // Loading first makes the count below include custom presets that are already stored.
        EqualizerController.loadPresets(context);
        int before = EqualizerController.getCustomPresets().size();
        EqualizerController.setBandLevel(2, 700);
        EqualizerController.setPresetName("Late night");
        // With true, the current levels are stored as a new custom preset under the current name.
        EqualizerController.savePresets(context, true);
        assertTrue(EqualizerController.getPresetNames().contains("Late night"));
        // moving a slider afterwards and leaving the screen (which saves again) keeps the preset
        EqualizerController.setBandLevel(2, -300);
        // With false, the stored preset keeps its level of 700 at band 2 rather than taking the
        // later -300, as the assertion below shows.
        EqualizerController.savePresets(context, false);

        // Emptying the in-memory list before loading proves the preset comes back from storage, as
        // one more than before.
        EqualizerController.getCustomPresets().clear();
        EqualizerController.loadPresets(context);
        assertEquals(before + 1, EqualizerController.getCustomPresets().size());
        // Takes no argument; here it finds the stored "Late night" preset, and after the removal
        // below it returns null.
        EqualizerPreset preset = EqualizerController.findCustomPreset();
        assertNotNull(preset);
        assertEquals(700, preset.getBandLevels()[2]);

        // Removing, saving, refreshing the names and reloading leaves neither the preset nor its
        // name.
        EqualizerController.removeCustomPreset(EqualizerController.getCustomPresets().indexOf(preset));
        EqualizerController.savePresets(context, false);
        EqualizerController.refreshPresetNames(context);
        EqualizerController.loadPresets(context);
        assertNull(EqualizerController.findCustomPreset());
        assertFalse(EqualizerController.getPresetNames().contains("Late night"));
        EqualizerController.release();
    }

    @Test
    @Config(shadows = StrengthBassBoost.class)
    public void bassBoostStrengthIsClampedAppliedAndStored() {
        // The StrengthBassBoost shadow reports strength support. Strength is clamped to 0..1000:
        // 1500 becomes 1000 and -5 becomes 0.
        BassBoostController.init(1);
        BassBoostController.setStrength(1500);
        assertEquals(1000, BassBoostController.getStrength());
        BassBoostController.setStrength(-5);
        assertEquals(0, BassBoostController.getStrength());
        BassBoostController.setStrength(640);
        BassBoostController.setEnabled(true);
        // With strength steps supported, enabling keeps the chosen 640.
        assertEquals(640, BassBoostController.getStrength());
        BassBoostController.saveStrength(context);
        BassBoostController.setStrength(0);
        BassBoostController.loadStrength(context);
        assertEquals(640, BassBoostController.getStrength());
    }

    @Test
    public void bassBoostWithoutStrengthStepsRunsAtFullStrength() {
        BassBoostController.init(1); // Robolectric's bass boost reports no strength support
        BassBoostController.setStrength(300);
        BassBoostController.setEnabled(true);
        // Without strength steps, enabling overrides the requested 300 with the full 1000.
        assertEquals(1000, BassBoostController.getStrength());
    }

    @Test
    public void otherEffectSettingsAreClampedAndStored() {
        // The virtualizer is clamped to 0..1000, while loudness accepts up to 1500, so 2000
        // becomes 1500.
        VirtualizerController.setStrength(1200);
        assertEquals(1000, VirtualizerController.getStrength());
        VirtualizerController.setStrength(-1);
        assertEquals(0, VirtualizerController.getStrength());
        VirtualizerController.setStrength(300);
        VirtualizerController.saveStrength(context);
        VirtualizerController.setStrength(0);
        VirtualizerController.loadStrength(context);
        assertEquals(300, VirtualizerController.getStrength());

        LoudnessController.setStrength(2000);
        assertEquals(1500, LoudnessController.getStrength());
        LoudnessController.setStrength(750);
        LoudnessController.saveStrength(context);
        LoudnessController.setStrength(0);
        LoudnessController.loadStrength(context);
        assertEquals(750, LoudnessController.getStrength());

        // Only the AGC enabled flag is stored and restored.
        AgcEngine.setEnabled(true);
        AgcEngine.saveState(context);
        AgcEngine.setEnabled(false);
        AgcEngine.loadState(context);
        assertTrue(AgcEngine.isEnabled());
    }

    @Test
    public void balanceVolumesAreKeptAndReloaded() {
        VolumeBalance.setVolumes(0.5f, 1f);
        VolumeBalance.saveVolumes(context);
        VolumeBalance.setVolumes(1f, 0.25f);
        assertEquals(1f, VolumeBalance.getLeftVolume(), 0f);
        assertEquals(0.25f, VolumeBalance.getRightVolume(), 0f);
        VolumeBalance.loadVolumes(context);
        assertEquals(0.5f, VolumeBalance.getLeftVolume(), 0f);
        assertEquals(1f, VolumeBalance.getRightVolume(), 0f);
        // Volumes are static, so they are set back to full for later tests.
        VolumeBalance.setVolumes(1f, 1f);
    }

    /**
     * Builds a reply buffer in native byte order, as the platform effect reads it. A Short takes 2
     * bytes and any other Number is written as a 4-byte int, so bytes must match the values: two
     * shorts need 4. The rewind puts the read position back at 0.
     */
    private static Optional<ByteBuffer> answer(int bytes, Number... values) {
        ByteBuffer buffer = ByteBuffer.allocate(bytes).order(ByteOrder.nativeOrder());
        for (Number value : values) {
            if (value instanceof Short) buffer.putShort((Short) value);
            else buffer.putInt(value.intValue());
        }
        buffer.rewind();
        return Optional.of(buffer);
    }

    /** A device equalizer: five bands from 60 Hz to 14 kHz, levels -15..+15 dB, no presets of its own. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowAudioEffect {
        /**
         * Centre frequencies in milliHertz, so 60000 is 60 Hz and 14000000 is 14 kHz.
         */
        private static final int[] CENTERS = {60000, 230000, 910000, 3600000, 14000000};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // A duplicate in native order lets the parameter id at offset 0 be read without
            // touching the caller's buffer. For the centre frequency the band index is the int at
            // offset 4.
            ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
            switch (p.getInt(0)) {
                case Equalizer.PARAM_NUM_BANDS:
                    return answer(2, (short) CENTERS.length);
                case Equalizer.PARAM_LEVEL_RANGE:
                    return answer(4, (short) -1500, (short) 1500);
                case Equalizer.PARAM_CENTER_FREQ:
                    return answer(4, CENTERS[p.getInt(4)]);
                // Zero device presets, so the names come only from the controller's own list.
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return answer(2, (short) 0);
                default:
                    return super.getDefaultParameter(param);
            }
        }
    }

    /** A device bass boost that honours every strength step. */
    @Implements(BassBoost.class)
    public static class StrengthBassBoost extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // Answers only the strength-supported query, with 1. Every other parameter falls
            // through to the default shadow.
            if (param.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == BassBoost.PARAM_STRENGTH_SUPPORTED) {
                return answer(4, 1);
            }
            return super.getDefaultParameter(param);
        }
    }
}
