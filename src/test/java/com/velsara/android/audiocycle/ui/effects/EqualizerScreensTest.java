package com.velsara.android.audiocycle.ui.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.effects.BassBoostController;
import com.velsara.android.audiocycle.effects.EffectsControllersTest;
import com.velsara.android.audiocycle.effects.EqualizerController;
import com.velsara.android.audiocycle.effects.VolumeBalance;
import com.velsara.android.audiocycle.util.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;
import java.util.Optional;

/** The equalizer page (system effects: the five-band page) and the effects page, driven by touch. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerScreensTest {

    private FragmentActivity activity;

    @After
    public void tearDown() {
        effects.clear();
        VolumeBalance.setVolumes(1f, 1f);
    }

    private View host(Fragment fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private static void touch(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final java.util.List<AudioEffect> effects = new java.util.ArrayList<>();

    private static <T extends AudioEffect> T effect(Class<T> type) {
        T found = null;
        for (AudioEffect e : effects) {
            if (type.isInstance(e)) found = type.cast(e);
        }
        return found;
    }

    /** The device equalizer of EffectsControllersTest, remembered when the controller reads it. */
    @Implements(Equalizer.class)
    public static class SeenEqualizer extends EffectsControllersTest.DeviceEqualizer {
        @RealObject private Equalizer real;

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            if (!effects.contains(real)) effects.add(real);
            return super.getDefaultParameter(param);
        }
    }

    @Implements(BassBoost.class)
    public static class SeenBassBoost extends EffectsControllersTest.StrengthBassBoost {
        @RealObject private BassBoost real;

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            if (!effects.contains(real)) effects.add(real);
            return super.getDefaultParameter(param);
        }
    }

    @Test
    @Config(shadows = SeenEqualizer.class)
    public void movedBandReachesTheEqualizerAndIsKeptAsTheUserPreset() {
        EqualizerController.init(org.robolectric.RuntimeEnvironment.getApplication(), 1);
        View page = host(new NoEqualizerFragment());
        assertEquals("910", ((TextView) page.findViewById(R.id.slider_text_3)).getText().toString());
        assertEquals("14K", ((TextView) page.findViewById(R.id.slider_text_5)).getText().toString());

        View band2 = page.findViewById(R.id.slider_3); // band 2 (slider_0 is the amplifier)
        assertTrue(band2.getHeight() > 0);
        touch(band2, band2.getWidth() / 2f, band2.getHeight(), band2.getWidth() / 2f, 0); // drag to the top

        assertEquals(1500, EqualizerController.getBandLevel(2));
        assertEquals("+15", ((TextView) page.findViewById(R.id.value_text_3)).getText().toString());
        assertEquals(1500, effect(Equalizer.class).getBandLevel((short) 2));
        assertEquals(1500, Prefs.getInt2("arbitrary_level_default2", 0, activity));
        assertEquals("Custom", ((TextView) page.findViewById(R.id.preset_name)).getText().toString());

        NoEqualizerFragment fragment = (NoEqualizerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        fragment.onItemSelected(4); // built-in "Flat"
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, effect(Equalizer.class).getBandLevel((short) 2));
        assertEquals("Flat", ((TextView) page.findViewById(R.id.preset_name)).getText().toString());
        assertTrue(EqualizerController.isEnabled());

        fragment.onItemSelected(0); // back to the user's own levels
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, effect(Equalizer.class).getBandLevel((short) 2));
        assertEquals(100, ((android.widget.SeekBar) band2).getProgress());
        EqualizerController.release();
    }

    @Test
    @Config(shadows = SeenBassBoost.class)
    public void bassBoostAndBalanceDialsReachTheEffectsAndAreSaved() {
        BassBoostController.init(1);
        View page = host(new EffectsFragment());

        // a dial turns clockwise by the distance dragged (pixels = degrees of its 270 degree sweep)
        View bass = page.findViewById(R.id.bass_boost);
        float cx = bass.getWidth() / 2f, cy = bass.getHeight() / 2f;
        touch(bass, cx - 10, cy, cx - 10, cy - 30);
        int strength = BassBoostController.getStrength();
        assertTrue(strength > 0);
        assertEquals(((com.velsara.android.audiocycle.ui.view.CircularDial) bass).getProgress(), strength);
        assertEquals(strength / 10 + "%", ((TextView) page.findViewById(R.id.bass_boost_level)).getText().toString());
        BassBoost boost = effect(BassBoost.class);
        assertTrue(boost.getEnabled());
        assertEquals(strength, boost.getRoundedStrength());

        View balance = page.findViewById(R.id.balance); // starts centred; turn it anticlockwise
        cx = balance.getWidth() / 2f;
        cy = balance.getHeight() / 2f;
        touch(balance, cx - 10, cy, cx - 10, cy + 68);
        assertEquals(1f, VolumeBalance.getLeftVolume(), 0f);
        assertEquals(0.48f, VolumeBalance.getRightVolume(), 0.001f);
        assertEquals(0.48f, Prefs.getFloat2("right_vol_key", 1f, activity), 0.001f);
        BassBoostController.release();
    }
}
