/*
 * Drives MusicPlaybackService through MusicUtils and through the intents its widget, notification
 * and headset send. setUp registers three 10 s tracks both with the shadow media player, so they
 * can be prepared and played, and with the fake media provider, then turns both fade prefs off.
 * startService then creates the service and binds MusicUtils to it. Playback time passes only when
 * idle(ms) moves the main looper clock, so positions, track ends and timers follow the
 * milliseconds the tests idle. The restart test destroys the service and starts a new one to check
 * what is restored.
 */
package com.velsara.android.audiocycle.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.ui.activities.music.LockScreenActivity;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.widgets.MusicPlaybackWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackServiceTest {

    /**
     * Length of each test track; idling TRACK_MS + 100 always runs past the end of the current
     * track.
     */
    private static final int TRACK_MS = 10_000;

    private Application app;
    private long[] ids;
    private ServiceController<MusicPlaybackService> controller;
    private MusicPlaybackService service;
    private MusicUtils.MusicServiceBinding binding;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        ids = new long[3];
        for (int i = 0; i < 3; i++) {
            String path = "/sdcard/Music/track" + i + ".mp3";
            // The media info gives each path a 10 s duration and no preparation delay, so prepare
            // completes without the clock moving.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
            ids[i] = FakeMediaProvider.addAudio(path, "Track " + i, "Artist", "Album", TRACK_MS);
        }
        // fades change the volume over time only; without them pause takes effect at once
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("prey_key_play_fade_enabled", false)
                .putBoolean("prey_key_pause_fade_enabled", false).commit();
        startService();
    }

    @After
    public void tearDown() {
        MusicUtils.unbindService(binding);
    }

    /** Creates the service and binds MusicUtils to it, as the player screens do. */
    private void startService() {
        // The controller is kept so the restart test can destroy this service before starting a
        // new one.
        controller = Robolectric.buildService(MusicPlaybackService.class).create();
        service = controller.get();
        // Registering the service's binder for its component makes MusicUtils.bindService connect
        // to this instance; idle(0) then delivers the connection callback.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlaybackService.class), service.onBind(new Intent()));
        binding = MusicUtils.bindService(app, null);
        assertNotNull(binding);
        idle(0);
    }

    /**
     * Moves the main looper clock forward by ms and runs everything that falls due; idle(0) runs
     * only what is already pending.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void playsFromPositionAndMovesThroughTheQueue() {
        MusicUtils.playAll(ids, 1);
        idle(0);
        assertEquals("Track 1", MusicUtils.getTrackName());
        assertEquals(ids[1], MusicUtils.getCurrentAudioId());
        assertEquals(1, MusicUtils.getQueuePosition());
        assertTrue(MusicUtils.isPlaying());
        idle(2000);
        // After playAll from position 1 and 2000 ms of clock, the position is exactly 2000.
        assertEquals(2000, MusicUtils.position());

        MusicUtils.next();
        assertEquals("Track 2", MusicUtils.getTrackName());
        // One second into Track 2, so the following previous is under the 3 s limit.
        idle(1000);
        MusicUtils.previous(); // under 3 s: the track before
        assertEquals("Track 1", MusicUtils.getTrackName());
        // Four seconds in, past the limit, so previous restarts Track 1 instead of leaving it.
        idle(4000);
        MusicUtils.previous(); // past 3 s: the same track from its start
        assertEquals("Track 1", MusicUtils.getTrackName());
        idle(0);
        assertEquals(0, MusicUtils.position());

        MusicUtils.seek(6000);
        idle(0);
        assertEquals(6000, MusicUtils.position());
        MusicUtils.pause();
        assertFalse(MusicUtils.isPlaying());
        // While paused the position stays at 6000 however long the clock runs.
        idle(1000);
        assertEquals(6000, MusicUtils.position());
        MusicUtils.togglePlayback();
        assertTrue(MusicUtils.isPlaying());
        idle(1000);
        // Resuming adds exactly the idled time: 6000 + 1000.
        assertEquals(7000, MusicUtils.position());
    }

    @Test
    public void pauseFadesOutFirstWhenThePrefSaysSo() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("prey_key_pause_fade_enabled", true).commit();
        MusicUtils.playAll(ids, 0);
        idle(1000);
        MusicUtils.pause();
        // isPlaying turns false at once, while the sound keeps running during the fade.
        assertFalse(MusicUtils.isPlaying());
        idle(500); // still sounding while the volume runs down (1000 ms by default)
        assertEquals(1500, MusicUtils.position());
        idle(1000);
        long stoppedAt = MusicUtils.position();
        idle(1000);
        // Once the fade is over the position no longer moves.
        assertEquals(stoppedAt, MusicUtils.position());
        MusicUtils.togglePlayback();
        idle(1000);
        assertEquals(stoppedAt + 1000, MusicUtils.position());
    }

    @Test
    public void repeatModesDecideWhatFollowsTheLastTrack() {
        MusicUtils.playAll(ids, 2);
        // With the default repeat mode the last track ends the queue, which stays on position 2.
        idle(TRACK_MS + 100); // repeat none: the queue ends
        assertFalse(MusicUtils.isPlaying());
        assertEquals(2, MusicUtils.getQueuePosition());

        service.setRepeatMode(MusicPlaybackService.REPEAT_ALL);
        MusicUtils.playAll(ids, 2);
        // With REPEAT_ALL the end of position 2 wraps round to Track 0.
        idle(TRACK_MS + 100);
        assertTrue(MusicUtils.isPlaying());
        assertEquals("Track 0", MusicUtils.getTrackName());
        idle(TRACK_MS); // the next one follows gaplessly
        assertEquals("Track 1", MusicUtils.getTrackName());

        service.setRepeatMode(MusicPlaybackService.REPEAT_CURRENT);
        // With REPEAT_CURRENT the end of Track 1 plays Track 1 again.
        idle(TRACK_MS);
        assertEquals("Track 1", MusicUtils.getTrackName());
        assertTrue(MusicUtils.isPlaying());
        MusicUtils.next(); // a user's next still moves on
        assertEquals("Track 2", MusicUtils.getTrackName());
    }

    @Test
    public void shufflePlaysEachTrackOnceThenStops() {
        // Shuffle is on before playAll, so the queue is played in shuffled order.
        service.setShuffleMode(MusicPlaybackService.SHUFFLE_ON);
        MusicUtils.playAll(ids, 0);
        Set<String> played = new HashSet<>();
        played.add(MusicUtils.getTrackName());
        for (int i = 0; i < 2; i++) {
            idle(TRACK_MS + 100);
            assertTrue(MusicUtils.isPlaying());
            played.add(MusicUtils.getTrackName());
        }
        // Three different names after two track ends mean each track was played once.
        assertEquals(3, played.size());
        idle(TRACK_MS + 100);
        // After the third track ends playback stops, since repeat is off.
        assertFalse(MusicUtils.isPlaying());
    }

    @Test
    public void changesAreBroadcast() {
        final List<String> actions = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"metachanged", "playstatechanged", "queuechanged", "shufflemodechanged",
                "repeatmodechanged", "favouritechanged", "timerchanged"}) {
            filter.addAction("com.velsara.android.audiocycle." + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps only the part of the action after the package prefix.
                actions.add(intent.getAction().substring("com.velsara.android.audiocycle.".length()));
            }
        }, filter);

        MusicUtils.playAll(ids, 0);
        service.setShuffleMode(MusicPlaybackService.SHUFFLE_ON);
        service.setRepeatMode(MusicPlaybackService.REPEAT_ALL);
        MusicUtils.toggleFavorite();
        MusicUtils.setSleepTimer(5);
        idle(0);
        // containsAll checks that each change was broadcast, not their order or how often.
        assertTrue(actions.toString(), actions.containsAll(java.util.Arrays.asList("queuechanged", "metachanged",
                "playstatechanged", "shufflemodechanged", "repeatmodechanged", "favouritechanged", "timerchanged")));
    }

    @Test
    public void aTrackEndingWithoutAReadiedNextStillMovesTheArtPager() {
        // track 1 cannot be opened, so no gapless start was readied for it
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/track1.mp3"), new java.io.IOException());
        final List<String> pager = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pager.add(intent.getAction());
            }
        }, new IntentFilter(MusicPlaybackService.META_CHANGED_PAGER));
        MusicUtils.playAll(ids, 0);
        idle(TRACK_MS + 100);
        assertEquals(1, MusicUtils.getQueuePosition());
        // After Track 0 ends the queue still moves to position 1, and exactly one pager broadcast
        // is sent.
        assertEquals(1, pager.size());
    }

    @Test
    public void widgetIntentsAndHeadsetButtonsControlPlayback() {
        MusicUtils.playAll(ids, 0);
        idle(0);
        // The service is in the foreground while it plays, and its notification holds three
        // actions, Previous first.
        Notification notification = shadowOf(service).getLastForegroundNotification(); // foreground while playing
        assertEquals("Previous", notification.actions[0].title.toString());
        assertEquals(3, notification.actions.length);
        service.onStartCommand(new Intent("com.velsara.android.audiocycle.msc.togglepause"), 0, 1);
        assertFalse(MusicUtils.isPlaying());
        idle(0);
        // After the pause is handled the foreground state is dropped.
        assertTrue(shadowOf(service).isForegroundStopped());
        service.onStartCommand(new Intent("com.velsara.android.audiocycle.msc.togglepause"), 0, 2);
        assertTrue(MusicUtils.isPlaying());
        service.onStartCommand(new Intent("com.velsara.android.audiocycle.msc.next"), 0, 3);
        assertEquals("Track 1", MusicUtils.getTrackName());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_key_notification_first_button", "1").putBoolean("pref_key_shuffle_button", true).commit();
        MusicUtils.toggleFavorite();
        idle(0);
        notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Favourite", notification.actions[0].title.toString());
        assertEquals(4, notification.actions.length);
        service.onStartCommand(new Intent("com.velsara.android.audiocycle.msc.favorite"), 0, 3);
        // The toggleFavorite above made Track 1 a favourite, so the favourite intent turns it off
        // again.
        assertFalse(service.isFavorite(ids[1]));
        // Each repeat command moves one step, first to REPEAT_ALL and then to REPEAT_CURRENT.
        service.onStartCommand(new Intent("com.velsara.android.audiocycle.msc.repeat"), 0, 4);
        assertEquals(MusicPlaybackService.REPEAT_ALL, service.getRepeatMode());
        service.onStartCommand(new Intent("com.velsara.android.audiocycle.msc.repeat"), 0, 5);
        assertEquals(MusicPlaybackService.REPEAT_CURRENT, service.getRepeatMode());
        service.onStartCommand(new Intent("com.velsara.android.audiocycle.msc.shuffle"), 0, 6);
        assertEquals(MusicPlaybackService.SHUFFLE_ON, service.getShuffleMode());

        // headset hook, default actions: one press toggles pause, two go to the next track
        KeyEvent hook = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        service.handleMediaButton(hook);
        // A single press counts only after the wait, so the 500 ms idle is needed before playback
        // shows as paused.
        idle(500);
        assertFalse(MusicUtils.isPlaying());
        long before = MusicUtils.getCurrentAudioId();
        service.handleMediaButton(hook);
        // Two presses in quick succession form one double press, which skips to another track.
        service.handleMediaButton(hook);
        idle(500);
        assertTrue(MusicUtils.isPlaying());
        assertTrue(before != MusicUtils.getCurrentAudioId());
    }

    @Test
    public void lockScreenComesUpOnScreenOffAndControlsPlayback() {
        MusicUtils.playAll(ids, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity()); // lock screen pref off
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_key_enable_lock_screen", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // With the pref on, screen off starts LockScreenActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        // The lock screen is built from the very intent the service started, so it gets the same
        // extras.
        LockScreenActivity lockScreen = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        idle(0);
        assertEquals("Track 0", ((TextView) lockScreen.findViewById(R.id.title_song)).getText().toString());
        lockScreen.findViewById(R.id.song_toggle).performClick();
        assertFalse(MusicUtils.isPlaying());
        lockScreen.findViewById(R.id.song_skip_next).performClick();
        assertEquals("Track 1", MusicUtils.getTrackName());

        // the unlock control: a brief touch leaves the lock screen up, a hold of about a second dismisses it
        View unlock = lockScreen.findViewById(R.id.unlock);
        unlock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(100);
        // The touch is released after 100 ms, too short to unlock, and the later 2000 ms of idling
        // must not finish the activity.
        unlock.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(2000);
        assertFalse(lockScreen.isFinishing());
        unlock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Holding the touch for 2000 ms with no release finishes the activity.
        idle(2000);
        assertTrue(lockScreen.isFinishing());
    }

    @Test
    public void homeScreenWidgetShowsTheCurrentTrack() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // placing the widget sends its update command; the service answers with the current state
        int widgetId = shadowOf(manager).createWidget(MusicPlaybackWidget.class, R.layout.widget_playback);
        idle(0);
        View widget = shadowOf(manager).getViewFor(widgetId);
        // Before anything is queued the widget shows the empty-state title.
        assertEquals("Nothing to play", ((TextView) widget.findViewById(R.id.title)).getText().toString());

        MusicUtils.playAll(ids, 1);
        // The command extra and the widget ids ask the service to redraw those widgets with the
        // current track.
        app.sendBroadcast(new Intent("com.velsara.android.audiocycle.msc").putExtra("command", "playbackappwidgetupdate")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        idle(0);
        widget = shadowOf(manager).getViewFor(widgetId);
        assertEquals("Track 1", ((TextView) widget.findViewById(R.id.title)).getText().toString());
        assertEquals("Artist - Album", ((TextView) widget.findViewById(R.id.artist_album)).getText().toString());
    }

    @Test
    public void sleepTimerPausesWhenItRunsOut() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/long.mp3"),
                new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // A 600 s track, so the queue cannot end before a two-minute timer runs out.
        long longTrack = FakeMediaProvider.addAudio("/sdcard/Music/long.mp3", "Long", "Artist", "Album", 600_000);
        MusicUtils.playAll(new long[]{longTrack}, 0);
        // The value is in minutes: still playing at 119 s, paused by 121 s.
        MusicUtils.setSleepTimer(2);
        assertTrue(MusicUtils.isSleepTimerActive());
        idle(119_000);
        assertTrue(MusicUtils.isPlaying());
        idle(2_000);
        assertFalse(MusicUtils.isPlaying());
        assertFalse(MusicUtils.isSleepTimerActive());

        MusicUtils.togglePlayback();
        MusicUtils.setSleepTimer(1);
        // Setting 0 cancels the one-minute timer, so playback continues past 90 s.
        MusicUtils.setSleepTimer(0); // off again
        idle(90_000);
        assertTrue(MusicUtils.isPlaying());
    }

    @Test
    public void playedTracksAndFavouritesReachTheStore() {
        MusicUtils.playAll(ids, 0);
        MusicUtils.next();
        MusicUtils.playAll(ids, 0);
        // Track 0, Track 1, then Track 0 again: recent lists the last played first, and most
        // played ranks two plays of Track 0 above one of Track 1.
        assertArrayEquals(new long[]{ids[0], ids[1]}, MusicUtils.getRecentlyPlayedTrackIds(app));
        assertArrayEquals(new long[]{ids[0], ids[1]}, MusicUtils.getMostPlayedTracks(app));

        MusicUtils.toggleFavorite();
        assertArrayEquals(new long[]{ids[0]}, MusicUtils.getFavoriteTracks(app));
        assertTrue(service.isFavorite(ids[0]));
        // A second toggle removes the only favourite, leaving the list empty.
        MusicUtils.toggleFavorite();
        assertEquals(0, MusicUtils.getFavoriteTracks(app).length);
    }

    @Test
    public void queueEditsKeepTheCurrentTrack() {
        MusicUtils.playAll(new long[]{ids[0], ids[1]}, 0);
        // playNext inserts right after the current item, and addToQueue appends at the end.
        MusicUtils.playNext(new long[]{ids[2]});
        assertArrayEquals(new long[]{ids[0], ids[2], ids[1]}, MusicUtils.getQueue());
        MusicUtils.addToQueue(app, new long[]{ids[0]});
        assertArrayEquals(new long[]{ids[0], ids[2], ids[1], ids[0]}, MusicUtils.getQueue());

        MusicUtils.moveQueueItem(0, 2);
        // Moving the current item from 0 to 2 carries the queue position with it, so Track 0 keeps
        // playing.
        assertArrayEquals(new long[]{ids[2], ids[1], ids[0], ids[0]}, MusicUtils.getQueue());
        assertEquals(2, MusicUtils.getQueuePosition());
        assertEquals("Track 0", MusicUtils.getTrackName());

        // Removing index 2 to 2 takes out the playing item; the later duplicate of Track 0 moves
        // into index 2 and plays without a break.
        MusicUtils.removeTracks(2, 2); // the current one: the next takes its place
        assertArrayEquals(new long[]{ids[2], ids[1], ids[0]}, MusicUtils.getQueue());
        assertEquals(2, MusicUtils.getQueuePosition());
        assertTrue(MusicUtils.isPlaying());

        // Jumping to position 1 plays Track 1.
        MusicUtils.setQueuePosition(1, true);
        assertEquals("Track 1", MusicUtils.getTrackName());
    }

    @Test
    public void queueSurvivesARestart() {
        MusicUtils.playAll(ids, 1);
        service.setRepeatMode(MusicPlaybackService.REPEAT_ALL);
        MusicUtils.seek(4000);
        idle(0);
        MusicUtils.pause();
        MusicUtils.unbindService(binding);
        // Unbinding before destroy mirrors a screen going away before the service stops.
        controller.destroy();

        startService();
        assertArrayEquals(ids, MusicUtils.getQueue());
        assertEquals(1, MusicUtils.getQueuePosition());
        assertEquals("Track 1", MusicUtils.getTrackName());
        assertEquals(4000, MusicUtils.position());
        assertEquals(MusicPlaybackService.REPEAT_ALL, service.getRepeatMode());
        // Queue, position, seek point and repeat mode are restored after the restart, but playback
        // does not start by itself.
        assertFalse(MusicUtils.isPlaying());
    }
}
