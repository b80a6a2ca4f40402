/*
 * Opens the equalizer and effects screens the way a user reaches them: the app starts with its
 * playback service bound, the panel's equalizer button is pressed, and the intent it fires builds
 * EqualizerActivity. Four shadow classes record each audio effect as it is constructed, with its
 * session, in a static map, and a MediaPlayer create listener records players in order. effect()
 * then returns the newest effect of a type and checks that it sits on the first player's session.
 * Touch drags on sliders and dials stand in for the user, and the tests read levels back from the
 * effects, the player and saved preferences; the static records and balance are reset after each
 * test.
 */
package com.velsara.android.audiocycle.ui.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.effects.EffectsControllersTest;
import com.velsara.android.audiocycle.effects.VolumeBalance;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.testing.AppStart;
import com.velsara.android.audiocycle.ui.activities.music.EqualizerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The equalizer and effects pages opened from the panel of the started app, against the service's effects. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EqualizerScreensTest.SeenEqualizer.class, EqualizerScreensTest.SeenBassBoost.class,
        EqualizerScreensTest.SeenVirtualizer.class, EqualizerScreensTest.SeenLoudness.class})
public class EqualizerScreensTest {

    /** Effects made in this test, with the audio session each was made on. */
    private static final Map<AudioEffect, Integer> effects = new LinkedHashMap<>();
    // Each MediaPlayer created while the create listener is set, in creation order; index 0 is
    // taken as the service's player.
    private static final List<MediaPlayer> players = new ArrayList<>();
    // Set by openFromPanel; a test destroys it to start a fresh service.
    public static ServiceController<MusicPlaybackService> service;

    @After
    public void tearDown() {
        effects.clear();
        players.clear();
        // The balance drag changes static volumes; putting both sides back to full keeps that from
        // reaching the next test.
        VolumeBalance.setVolumes(1f, 1f);
    }

    private static void made(AudioEffect effect, Class<? extends AudioEffect> type, int priority, int session) {
        // Runs the real effect constructor through Robolectric first, then records the instance
        // with its session; the map keeps insertion order, so a later match is a newer effect.
        Shadow.invokeConstructor(type, effect, from(int.class, priority), from(int.class, session));
        effects.put(effect, session);
    }

    @Implements(Equalizer.class)
    public static class SeenEqualizer extends EffectsControllersTest.DeviceEqualizer {
        /**
         * The Equalizer being built, injected by Robolectric so it can be recorded.
         */
        @RealObject private Equalizer real;

        /**
         * Replaces the constructor so each new Equalizer is recorded; its device behaviour comes
         * from DeviceEqualizer.
         */
        @Implementation
        protected void __constructor__(int priority, int session) {
            made(real, Equalizer.class, priority, session);
        }
    }

    @Implements(BassBoost.class)
    public static class SeenBassBoost extends EffectsControllersTest.StrengthBassBoost {
        @RealObject private BassBoost real;

        @Implementation
        protected void __constructor__(int priority, int session) {
            made(real, BassBoost.class, priority, session);
        }
    }

    @Implements(Virtualizer.class) // strength steps supported: same parameter id as the bass boost's
    public static class SeenVirtualizer extends EffectsControllersTest.StrengthBassBoost {
        @RealObject private Virtualizer real;

        @Implementation
        protected void __constructor__(int priority, int session) {
            made(real, Virtualizer.class, priority, session);
        }
    }

    @Implements(LoudnessEnhancer.class)
    public static class SeenLoudness extends ShadowAudioEffect {
        @RealObject private LoudnessEnhancer real;

        /**
         * This constructor takes only the session, so the enhancer is recorded directly instead of
         * through made().
         */
        @Implementation
        protected void __constructor__(int session) {
            Shadow.invokeConstructor(LoudnessEnhancer.class, real, from(int.class, session));
            effects.put(real, session);
        }
    }

    /** The service's player: the one made with the service; its effects must be on its session. */
    public static MediaPlayer player() {
        // Throws IndexOutOfBoundsException when no player has been created since the listener was
        // set.
        return players.get(0);
    }

    /** The newest effect of a type, checked to be on the service player's audio session. */
    public static <T extends AudioEffect> T effect(Class<T> type) {
        // Scans all recorded effects and keeps the last match, so a newer effect of the same type
        // wins over an older one.
        T found = null;
        for (AudioEffect e : effects.keySet()) {
            if (type.isInstance(e)) found = type.cast(e);
        }
        // With no effect of the type, found stays null, the map lookup returns null and unboxing
        // it fails the test.
        assertEquals(player().getAudioSessionId(), (int) effects.get(found));
        return found;
    }

    /** Starts the app with its playback service, presses the panel's equalizer button and opens that screen. */
    public static ActivityController<EqualizerActivity> openFromPanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the service is created so the service's player is the first one recorded,
        // which player() relies on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        service = Robolectric.buildService(MusicPlaybackService.class).create();
        // Any bind to the service during app start is answered with this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlaybackService.class), service.get().onBind(new Intent()));
        Activity library = AppStart.start();
        // Robolectric only records the intent the button starts, so the test reads it and builds
        // the activity from it.
        library.findViewById(R.id.equilizer).performClick();
        Intent next = shadowOf(library).getNextStartedActivity();
        // setup runs the activity through create, start and resume; idle() then drains what those
        // steps posted.
        ActivityController<EqualizerActivity> c = Robolectric.buildActivity(EqualizerActivity.class, next).setup();
        idle();
        return c;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a slider or dial from (x0, y0) to (x1, y1) in its own coordinates. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // All three events share one down time and step 10 ms apart, so the view sees one gesture:
        // press, a single move to the end point, release.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    public static void toTop(View slider) {
        // From the bottom edge to the top along the centre line, which puts a vertical slider at
        // its top value; the tests read that as 1500, shown as +15.
        drag(slider, slider.getWidth() / 2f, slider.getHeight(), slider.getWidth() / 2f, 0);
    }

    public static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Opens the preset sheet from the preset row and returns its list, laid out. */
    private static RecyclerView presetSheet(EqualizerActivity a, View page) {
        // The sheet is a dialog fragment, found by type among the activity's fragments.
        page.findViewById(R.id.preset_container).performClick();
        idle();
        RecyclerView list = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.velsara.android.audiocycle.ui.sheet.SingleChoiceSheet) {
                list = ((DialogFragment) f).getDialog().findViewById(R.id.my_recycler_view);
            }
        }
        // Measured and laid out at 480 px wide with unbounded height so rows get view holders;
        // row() works only for positions bound in this pass and otherwise fails on a null holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void movedBandAndChosenPresetReachTheServiceEqualizerAndAreKept() throws Exception {
        ActivityController<EqualizerActivity> c = openFromPanel();
        EqualizerActivity a = c.get();
        View page = a.getSupportFragmentManager().findFragmentByTag("EqualizerFragment").getView();
        assertEquals("910", text(page, R.id.slider_text_3));
        assertEquals("14K", text(page, R.id.slider_text_5));

        Equalizer eq = effect(Equalizer.class);
        // The equalizer starts disabled until the switch is pressed.
        assertFalse(eq.getEnabled());
        page.findViewById(R.id.checkBox).performClick(); // the switch turns it on
        assertTrue(eq.getEnabled());
        toTop(page.findViewById(R.id.slider_3)); // band 2 (slider_0 is the amplifier)
        // A slider at its top gives level 1500, which the label shows as +15, one hundredth of it.
        assertEquals(1500, eq.getBandLevel((short) 2));
        assertEquals("+15", text(page, R.id.value_text_3));
        // Moving a band by hand makes the preset read Custom.
        assertEquals("Custom", text(page, R.id.preset_name));

        RecyclerView sheet = presetSheet(a, page);
        assertEquals("Flat", ((TextView) row(sheet, 4).findViewById(R.id.text)).getText().toString());
        row(sheet, 4).performClick(); // built-in "Flat"
        idle();
        // Flat sets band 2 back to 0.
        assertEquals(0, eq.getBandLevel((short) 2));
        assertEquals("Flat", text(page, R.id.preset_name));

        row(sheet, 0).performClick(); // back to the user's own levels
        idle();
        // Row 0 brings back the 1500, so the hand-set levels were kept while Flat was active.
        assertEquals(1500, eq.getBandLevel((short) 2));

        c.pause().stop().destroy(); // leaving the screen keeps the settings: a new service session takes them
        service.destroy();
        Robolectric.buildService(MusicPlaybackService.class).create();
        // Drops the first service's player so player() returns the new service's player for the
        // session check in effect().
        players.remove(0);
        Equalizer again = effect(Equalizer.class);
        // A new Equalizer object, yet it carries the saved level and the enabled state.
        assertTrue(again != eq);
        assertEquals(1500, again.getBandLevel((short) 2));
        assertTrue(again.getEnabled());
    }

    @Test
    public void savedPresetIsListedChosenAndDeleted() throws Exception {
        ActivityController<EqualizerActivity> c = openFromPanel();
        EqualizerActivity a = c.get();
        View page = a.getSupportFragmentManager().findFragmentByTag("EqualizerFragment").getView();
        // slider_1 is band 0, since band n sits on slider n+1 after the amplifier.
        toTop(page.findViewById(R.id.slider_1));

        page.findViewById(R.id.add_preset).performClick();
        idle();
        // The save dialog is shown under the tag "add".
        AlertDialog save = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("add")).getDialog();
        ((EditText) save.findViewById(R.id.playlist)).setText("Late night");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Late night", text(page, R.id.preset_name));
        // The delete button is visible while the saved preset is active.
        assertEquals(View.VISIBLE, page.findViewById(R.id.delete_preset).getVisibility());

        RecyclerView sheet = presetSheet(a, page);
        int last = sheet.getAdapter().getItemCount() - 1;
        // 18 rows with the saved preset last; after it is deleted the count drops to 17.
        assertEquals(18, sheet.getAdapter().getItemCount());
        assertEquals("Late night", ((TextView) row(sheet, last).findViewById(R.id.text)).getText().toString());
        row(sheet, 4).performClick(); // "Flat", then the saved preset again
        idle();
        assertEquals(0, effect(Equalizer.class).getBandLevel((short) 0));
        row(sheet, last).performClick();
        idle();
        // Choosing the saved preset restores band 0 to 1500 after Flat had set it to 0.
        assertEquals(1500, effect(Equalizer.class).getBandLevel((short) 0));
        assertEquals(View.VISIBLE, page.findViewById(R.id.delete_preset).getVisibility());

        page.findViewById(R.id.delete_preset).performClick();
        idle();
        AlertDialog delete = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("delete_preset")).getDialog();
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Custom", text(page, R.id.preset_name));
        assertEquals(17, presetSheet(a, page).getAdapter().getItemCount());
        c.pause();
        // After pause, the list stored under "presets_default" is read back and holds nothing.
        assertEquals(0, ((List<?>) com.velsara.android.audiocycle.util.LyricsUtils.loadObject(a, "presets_default")).size());
    }

    @Test
    public void amplifierSliderReachesTheServiceLoudness() throws Exception {
        ActivityController<EqualizerActivity> c = openFromPanel();
        View page = c.get().getSupportFragmentManager().findFragmentByTag("EqualizerFragment").getView();
        // The amplifier row is shown on this device.
        assertEquals(View.VISIBLE, page.findViewById(R.id.amplify_container).getVisibility());
        toTop(page.findViewById(R.id.slider_0));
        LoudnessEnhancer loudness = effect(LoudnessEnhancer.class);
        // The top of the amplifier slider gives a target gain of 1500 and turns the enhancer on;
        // the label shows +15.
        assertEquals(1500f, loudness.getTargetGain(), 0f);
        assertTrue(loudness.getEnabled());
        assertEquals("+15", text(page, R.id.value_text_0));
        c.pause();
        // Read after pause, the level is found saved as "sound_strength".
        assertEquals(1500, com.velsara.android.audiocycle.util.Prefs.getInt("sound_strength", 0, c.get()));
    }

    @Test
    public void bassBoostVirtualizerAndBalanceReachThePlayer() throws Exception {
        ActivityController<EqualizerActivity> c = openFromPanel();
        EqualizerActivity a = c.get();
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_effects);
        idle();
        View page = a.getSupportFragmentManager().findFragmentByTag("EffectsFragment").getView();

        // a dial turns clockwise by the distance dragged (pixels = degrees of its 270 degree sweep)
        View bass = page.findViewById(R.id.bass_boost);
        float cx = bass.getWidth() / 2f, cy = bass.getHeight() / 2f;
        // Starts 10 px left of centre and drags 30 px up; the strength is read back from the dial
        // and only required to be above zero.
        drag(bass, cx - 10, cy, cx - 10, cy - 30);
        int strength = ((com.velsara.android.audiocycle.ui.view.CircularDial) bass).getProgress();
        assertTrue(strength > 0);
        // The label shows a tenth of the strength as a percent with integer division, so a
        // strength of 250 reads 25%.
        assertEquals(strength / 10 + "%", text(page, R.id.bass_boost_level));
        BassBoost boost = effect(BassBoost.class);
        assertTrue(boost.getEnabled());
        // The effect receives exactly the dial's value.
        assertEquals(strength, boost.getRoundedStrength());

        View virtualizer = page.findViewById(R.id.virtualizer);
        drag(virtualizer, cx - 10, cy, cx - 10, cy - 30);
        Virtualizer v = effect(Virtualizer.class);
        assertTrue(v.getEnabled());
        assertEquals(((com.velsara.android.audiocycle.ui.view.CircularDial) virtualizer).getProgress(), v.getRoundedStrength());

        View balance = page.findViewById(R.id.balance); // starts centred; turn it anticlockwise
        cx = balance.getWidth() / 2f;
        cy = balance.getHeight() / 2f;
        // Dragging 68 px down on the left side turns the balance anticlockwise, toward the left
        // channel.
        drag(balance, cx - 10, cy, cx - 10, cy + 68);
        ShadowMediaPlayer sound = shadowOf(player());
        // The left channel stays at full volume while the right drops to 0.48.
        assertEquals(1f, sound.getLeftVolume(), 0f);
        assertEquals(0.48f, sound.getRightVolume(), 0.001f);
        // The right volume is also saved under "right_vol_key".
        assertEquals(0.48f, com.velsara.android.audiocycle.util.Prefs.getFloat("right_vol_key", 1f, a), 0.001f);
    }
}
