package com.velsara.android.audiocycle.ui.activities.music;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.effects.EffectsFragment;
import com.velsara.android.audiocycle.ui.effects.NoEqualizerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The equalizer screens: the bottom tabs swap the equalizer and effects pages; back closes. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {
    @Test
    public void tabsSwitchPagesAndActivityCloses() {
        ActivityController<EqualizerActivity> c = Robolectric.buildActivity(EqualizerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        EqualizerActivity a = c.get();
        Fragment eq = a.getSupportFragmentManager().findFragmentByTag("EqualizerFragment");
        assertTrue(eq instanceof NoEqualizerFragment);
        BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.action_effects);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fx = a.getSupportFragmentManager().findFragmentByTag("EffectsFragment");
        assertTrue(fx instanceof EffectsFragment);
        assertTrue(eq.isHidden());
        assertFalse(fx.isHidden());
        nav.setSelectedItemId(R.id.action_equalizer);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(eq.isHidden());
        assertTrue(fx.isHidden());
        a.findViewById(R.id.nav_back).performClick();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
    }
}
