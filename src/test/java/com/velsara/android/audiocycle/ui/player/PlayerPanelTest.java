/*
 * Builds a bare sliding-panel host around an empty content fragment and runs one scenario per
 * panel theme through panel(). Each scenario checks which fragment class the theme picks, then
 * drives the panel's controls against a Robolectric playback service. setUp puts three 10-second
 * tracks in a fake media provider and points the app's binding at a service created there, so the
 * test's own proxy reads the same state. Time passes only through idle() and settle(), so each
 * check made after a click first runs what that click posted.
 */
package com.velsara.android.audiocycle.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velsara.android.IMusicPlaybackService;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.ui.activities.base.SlidingFragmentActivity;
import com.velsara.android.audiocycle.util.MusicUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/**
 * The now-playing panel in each of its 4 themes, bound to the playback service: it shows once bound; play/pause,
 * next, previous (a restart past 3 s), seek, repeat, shuffle and favourite act on the service and playback goes on
 * when the screen resumes; the options sheet opens the sleep timer and share; the panel expands and collapses.
 * Art rotation is switched off: an endless animator makes Robolectric's clock jump on every idle.
 * The panel animates its state changes: settle() drives them (computeScroll) as frames would.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerPanelTest {

    /**
     * A minimal host: the panel comes from SlidingFragmentActivity, and the content is an empty
     * fragment.
     */
    public static class Host extends SlidingFragmentActivity {
        @Override
        protected Fragment createContentFragment() {
            return new Fragment();
        }
    }

    private Application app;
    private long[] ids;
    private IMusicPlaybackService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // FakeMediaProvider answers the media authority, so the service and the panel read tracks
        // from it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        ids = new long[3];
        // Three tracks of 10 000 ms, at t0.mp3 to t2.mp3; the short length lets the scenario reach
        // a track's end in a few idles.
        for (int i = 0; i < 3; i++) {
            String path = "/sdcard/Music/t" + i + ".mp3";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10_000, 0));
            ids[i] = FakeMediaProvider.addAudio(path, "Track " + i, "Artist", "Album", 10_000);
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("prey_key_play_fade_enabled", false)
                .putBoolean("prey_key_pause_fade_enabled", false)
                .putBoolean("pref_key_album_art_rotate_anim", false).commit();
        // The app's binding is answered with this instance's binder; service is a second proxy on
        // it, used for the repeat, shuffle and favourite checks.
        MusicPlaybackService s = Robolectric.buildService(MusicPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlaybackService.class), s.onBind(new Intent()));
        service = IMusicPlaybackService.Stub.asInterface(s.onBind(new Intent()));
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Twenty rounds of 100 ms of looper time plus computeScroll, 2 s in all, so the following
     * checks see the settled state.
     */
    private static void settle(View panel) {
        for (int i = 0; i < 20; i++) {
            idle(100);
            panel.computeScroll();
        }
        idle(0);
    }

    private void panel(int theme, Class<?> type) throws Exception {
        // The theme is stored before the activity is built, and the next assertion checks the
        // fragment class it picked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_music_panel_theme", "" + theme).commit();
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        idle(0);
        MusicPlayerFragment f = (MusicPlayerFragment) host.getSupportFragmentManager().findFragmentById(R.id.sliding_panel_activity);
        assertEquals(type, f.getClass());
        SlidingUpPanelLayout layout = host.findViewById(R.id.sliding_layout);
        settle(layout);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, layout.getPanelState()); // shown once bound

        // Plays from index 0; the 500 ms idle lets playback begin before the controls are used.
        MusicUtils.playAll(ids, 0);
        idle(500);
        View v = f.getView();
        v.findViewById(R.id.music_toggle).performClick();       // play/pause
        idle(0);
        assertFalse(MusicUtils.isPlaying());
        v.findViewById(R.id.music_toggle).performClick();
        idle(0);
        assertTrue(MusicUtils.isPlaying());
        v.findViewById(R.id.song_skip_next).performClick();     // next
        idle(0);
        assertEquals(1, MusicUtils.getQueuePosition());
        assertEquals(1, f.nowPlayingPager.getCurrentItem());   // the art pager follows
        v.findViewById(R.id.song_skip_previous).performClick(); // previous under 3 s
        idle(0);
        assertEquals(0, MusicUtils.getQueuePosition());
        assertEquals(0, f.nowPlayingPager.getCurrentItem());
        // After 4 s of play, previous no longer goes back a track; the next check sees index 0 and
        // a position under 1000 ms.
        idle(4000);
        v.findViewById(R.id.prev_on_tab).performClick();        // past 3 s: restart
        idle(0);
        assertEquals(0, MusicUtils.getQueuePosition());
        assertTrue(MusicUtils.position() < 1000);

        idle(2000);                                              // resuming the screen keeps the track going
        controller.pause();
        controller.resume();
        // From the restart at about 0 ms, 2000 ms before the pause and 1000 ms after give about
        // 3000 ms, above the 2500 asserted; the check fails if playback stopped across pause and
        // resume.
        idle(1000);
        assertTrue(MusicUtils.position() > 2500);

        android.widget.SeekBar bar = v.findViewById(R.id.seekBar); // seek to the middle
        android.widget.SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        idle(300);
        // The listener is called directly, as a user drag would call it; the assertion expects
        // progress 500 to land between 5000 and 6000 ms, halfway through the 10 000 ms track.
        seek.onProgressChanged(bar, 500, true);
        seek.onStopTrackingTouch(bar);
        idle(0);
        long position = MusicUtils.position();                   // playback goes on from the seek point
        assertTrue(position >= 5000 && position < 6000);
        seek.onStartTrackingTouch(bar);                          // a touch on the thumb without a drag keeps the position
        seek.onStopTrackingTouch(bar);
        idle(0);
        assertTrue(MusicUtils.position() >= position);
        idle(6000);                                              // the track ends: the pager follows the next one
        // From about 5 s in, 6 s more passes the 10 s end, so the queue moves to index 1.
        assertEquals(1, MusicUtils.getQueuePosition());
        assertEquals(1, f.nowPlayingPager.getCurrentItem());

        int[] repeat = new int[3];                               // repeat 0 -> 2 -> 1 -> 0
        for (int i = 0; i < 3; i++) {
            v.findViewById(R.id.music_repeat).performClick();
            idle(0);
            repeat[i] = service.getRepeatMode();
        }
        org.junit.Assert.assertArrayEquals(new int[]{2, 1, 0}, repeat);
        v.findViewById(R.id.music_shuffle).performClick();      // shuffle on
        idle(0);
        assertEquals(1, service.getShuffleMode());
        v.findViewById(R.id.favourites).performClick();         // favourite
        idle(0);
        assertTrue(service.isFavorite(service.getAudioId()));

        v.findViewById(R.id.options_menu).performClick();       // options sheet (real Navigator)
        idle(0);
        assertTrue(f.getFragmentManager().getFragments().stream().anyMatch(x -> x instanceof com.velsara.android.audiocycle.ui.sheet.ActionSheet));
        f.onItemSelected(4);                                     // sleep timer
        idle(0);
        assertNotNull(f.getFragmentManager().findFragmentByTag("timer"));
        // Share starts a chooser from the host.
        f.onItemSelected(6);                                     // share
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).getNextStartedActivity().getAction());

        // Expanded directly on the layout, then collapsed through the host; settle runs each
        // animation to its end.
        layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(layout);
        host.collapsePanel();
        settle(layout);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, layout.getPanelState());
        // Runs the activity through the rest of its lifecycle, so the test ends with it destroyed.
        controller.pause().stop().destroy();
    }

    @Test
    public void panelTheme0() throws Exception {
        panel(0, MusicPlayerFragment.class);
    }

    @Test
    public void panelTheme1() throws Exception {
        panel(1, ExpandedPlayerFragment.class);
    }

    @Test
    public void panelTheme2() throws Exception {
        panel(2, AlbumArtPlayerFragment.class);
    }

    @Test
    public void panelTheme3() throws Exception {
        panel(3, MusicPlayerFragment2.class);
    }

    @Test
    public void albumArtTapTogglesPlaybackAndAHoldStopsItUntilLetGo() throws Exception {
        // Theme 2 gives the album-art panel, whose art view reacts to touch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_music_panel_theme", "2").commit();
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        idle(0);
        MusicUtils.playAll(ids, 0);
        idle(500);
        View art = controller.get().getSupportFragmentManager().findFragmentById(R.id.sliding_panel_activity)
                .getView().findViewById(R.id.album_art);
        touch(art, MotionEvent.ACTION_DOWN);                    // a hold stops the music until let go
        idle(500);
        assertFalse(MusicUtils.isPlaying());
        touch(art, MotionEvent.ACTION_UP);
        assertTrue(MusicUtils.isPlaying());
        touch(art, MotionEvent.ACTION_DOWN);                    // a quick tap pauses, another plays
        touch(art, MotionEvent.ACTION_UP);
        assertFalse(MusicUtils.isPlaying());
        touch(art, MotionEvent.ACTION_DOWN);
        touch(art, MotionEvent.ACTION_UP);
        assertTrue(MusicUtils.isPlaying());
        controller.pause().stop().destroy();
    }

    private static void touch(View view, int action) {
        // Calls the view's touch listener directly with an event at (10, 10) instead of
        // dispatching through the view tree, then runs what it posted.
        shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(0, 0, action, 10, 10, 0));
        idle(0);
    }
}
