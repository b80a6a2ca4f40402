/*
 * Drives the equalizer screen end to end under Robolectric. The first test opens the screen as
 * from the panel, switches the bottom navigation between the equalizer and effects fragments
 * (found by tag), and checks which one is hidden after the main looper runs. The second test
 * follows the engine switch out to the audio output settings and toggles the engine row there. It
 * then resumes the paused equalizer so that it finishes and starts a fresh copy of itself, which
 * is built from the started intent and checked. Finally the preference is turned off by hand, with
 * the static restart flag set, to reach the platform page again.
 */
package com.velsara.android.audiocycle.ui.activities.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.preference.musicpref.AudioOutputPrefActivity;
import com.velsara.android.audiocycle.ui.effects.EffectsFragment;
import com.velsara.android.audiocycle.ui.effects.EqualizerFragment;
import com.velsara.android.audiocycle.ui.effects.EqualizerScreensTest;
import com.velsara.android.audiocycle.ui.effects.NoEqualizerFragment;
import com.velsara.android.audiocycle.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The equalizer screen opened from the panel: the bottom tabs swap its pages; back closes; the engine choice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerScreensTest.SeenEqualizer.class)
public class EqualizerActivityTest {
    @Test
    public void tabsSwitchPagesAndActivityCloses() throws Exception {
        ActivityController<EqualizerActivity> c = EqualizerScreensTest.openFromPanel();
        EqualizerActivity a = c.get();
        // The same fragment objects are kept across tab changes, so these references stay valid
        // and only their hidden state changes.
        Fragment eq = a.getSupportFragmentManager().findFragmentByTag("EqualizerFragment");
        assertTrue(eq instanceof NoEqualizerFragment); // the platform equalizer's page: the audio engine setting off
        BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.action_effects);
        // Tab selection hides and shows pages through a fragment transaction that commits when the
        // main looper runs, so the hidden checks must come after idling.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fx = a.getSupportFragmentManager().findFragmentByTag("EffectsFragment");
        assertTrue(fx instanceof EffectsFragment);
        assertTrue(eq.isHidden());
        assertFalse(fx.isHidden());
        nav.setSelectedItemId(R.id.action_equalizer);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(eq.isHidden());
        assertTrue(fx.isHidden());
        // The toolbar back button finishes the activity; the controller is then taken through
        // pause, stop and destroy so the lifecycle ends in full.
        a.findViewById(R.id.nav_back).performClick();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void engineSwitchOpensAudioOutputAndTheChoiceRebuildsTheScreenForIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        ActivityController<EqualizerActivity> c = EqualizerScreensTest.openFromPanel();
        EqualizerActivity a = c.get();
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_effects);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.engine_switch).performClick();
        // The switch does not toggle in place; it starts the audio output settings, whose intent
        // is captured here and used to build that screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AudioOutputPrefActivity.class.getName(), next.getComponent().getClassName());

        // Pausing the equalizer mirrors it going behind the settings screen, so the later resume
        // is what runs its restart check.
        c.pause();
        AudioOutputPrefActivity output = Robolectric.buildActivity(AudioOutputPrefActivity.class, next).setup().get();
        PreferenceScreen root = ((PreferenceFragment) output.getFragmentManager()
                .findFragmentById(R.id.fragmentContainer)).getPreferenceScreen();
        // Row 0 is checked to be the engine switch before it is clicked by position, so a
        // reordered screen fails here instead of toggling another setting.
        assertEquals("pref_key_use_audio_engine", root.getPreference(0).getKey());
        root.onItemClick(null, null, 0, 0); // the engine switch row
        output.finish();

        c.resume(); // back on the equalizer: it restarts itself for the engine choice
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), restart.getComponent().getClassName());
        // The static flag reads false once the restart has been handled.
        assertFalse(EqualizerActivity.restartOnResume);

        // engine on: the 7-band page on the custom engine's bands, its levels kept; the AGC switch shown and kept
        ActivityController<EqualizerActivity> on = Robolectric.buildActivity(EqualizerActivity.class, restart).setup();
        // Idling lets the new activity's fragment transaction commit before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment eq = on.get().getSupportFragmentManager().findFragmentByTag("EqualizerFragment");
        assertTrue(eq instanceof EqualizerFragment);
        assertEquals("3K", EqualizerScreensTest.text(eq.getView(), R.id.slider_text_5));
        EqualizerScreensTest.toTop(eq.getView().findViewById(R.id.slider_3));
        // The level is read back from preferences, not from the slider, so this proves the drag
        // was written through.
        assertEquals(1500, Prefs.getInt("arbitrary_level3", 0, a));
        ((BottomNavigationView) on.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_effects);
        shadowOf(Looper.getMainLooper()).idle();
        SwitchCompat agc = on.get().findViewById(R.id.agc);
        assertEquals(View.VISIBLE, agc.getVisibility());
        agc.performClick(); // from whatever state it had: the new one is kept
        on.pause();
        // The default passed is the opposite of the switch state, so the check only passes if the
        // pause actually stored a value under agc_enabled_1.
        assertEquals(agc.isChecked(), Prefs.getBoolean("agc_enabled_1", !agc.isChecked(), a));

        // engine off again, as the switch's listener leaves it: the platform page
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("pref_key_use_audio_engine", false).commit();
        // Writing the preference directly bypasses the switch listener, so the static flag has to
        // be set by hand for the next resume to restart the activity.
        EqualizerActivity.restartOnResume = true;
        on.resume();
        // The restart intent from the resumed activity builds a third instance, which must show
        // the platform page now that the preference is false.
        EqualizerActivity off = Robolectric.buildActivity(EqualizerActivity.class, shadowOf(on.get()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(off.getSupportFragmentManager().findFragmentByTag("EqualizerFragment") instanceof NoEqualizerFragment);
    }
}
