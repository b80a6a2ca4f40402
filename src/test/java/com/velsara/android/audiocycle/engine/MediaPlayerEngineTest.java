/*
 * Checks MediaPlayerEngine over a Robolectric-shadowed MediaPlayer. prepare reports the duration
 * registered for the path, a seek shows in the position once the main looper has run, and playing
 * to the end calls the completion listener with the engine itself. Its error listener receives
 * MEDIA_ERROR_SERVER_DIED but not MEDIA_ERROR_UNKNOWN. Each test registers media info for the path
 * before the engine is created and prepared.
 */
package com.velsara.android.audiocycle.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerEngineTest {

    private static final String TRACK = "/sdcard/Music/one.mp3";

    @Test
    public void playsSeeksAndCompletes() throws Exception {
        // A 5000 ms track with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayerEngine engine = new MediaPlayerEngine(RuntimeEnvironment.getApplication());
        final AudioEngine[] completed = new AudioEngine[1];
        engine.setCompletionListener(e -> completed[0] = e);
        engine.setDataSource(TRACK);
        engine.prepare();
        assertEquals(5000, engine.getDuration());
        // The shadow completes the seek on the main looper, so the looper is idled before the
        // position is read.
        engine.seekTo(4000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(4000, engine.getCurrentPosition());
        engine.start();
        // Playing from 4000 to 5000 takes 1000 ms, so 1500 ms of looper time passes the end.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotNull("completion reaches the engine's listener", completed[0]);
        // The listener receives the engine, not the wrapped MediaPlayer.
        assertTrue(completed[0] == engine);
    }

    @Test
    public void onlyServerDiedErrorsReachTheListener() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayerEngine engine = new MediaPlayerEngine(RuntimeEnvironment.getApplication());
        final int[] errors = new int[1];
        engine.setErrorListener((e, what, extra) -> { errors[0] = what; return true; });
        engine.setDataSource(TRACK);
        engine.prepare();
        // The private field "player" is read through reflection to reach its shadow and fire
        // errors directly.
        java.lang.reflect.Field f = MediaPlayerEngine.class.getDeclaredField("player");
        f.setAccessible(true);
        ShadowMediaPlayer shadow = org.robolectric.Shadows.shadowOf((MediaPlayer) f.get(engine));
        shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The unknown error is not passed on, so the recorded code stays at its initial 0.
        assertEquals(0, errors[0]);
        shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(MediaPlayer.MEDIA_ERROR_SERVER_DIED, errors[0]);
    }
}
