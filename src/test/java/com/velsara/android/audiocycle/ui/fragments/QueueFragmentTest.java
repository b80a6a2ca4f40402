package com.velsara.android.audiocycle.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.util.MusicUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class QueueFragmentTest {

    private MusicUtils.MusicServiceBinding binding;

    @After
    public void tearDown() {
        MusicUtils.unbindService(binding);
    }

    @Test
    public void showsTheQueueInPlayOrderAndPlaysTheTappedEntry() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            String path = "/sdcard/Music/q" + i + ".mp3";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10_000, 0));
            ids[i] = FakeMediaProvider.addAudio(path, "Track " + i, "Artist", "Album", 10_000);
        }
        MusicPlaybackService service = Robolectric.buildService(MusicPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlaybackService.class), service.onBind(new Intent()));
        binding = MusicUtils.bindService(app, null);
        ShadowLooper.idleMainLooper();
        MusicUtils.playAll(new long[]{ids[2], ids[0], ids[1]}, 0);
        ShadowLooper.idleMainLooper();

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new QueueFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.queue_list);
        for (int i = 0; i < 200 && list.getChildCount() < 3; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(3, list.getChildCount());
        assertEquals("Track 2", ((TextView) list.getChildAt(0).findViewById(R.id.line1)).getText().toString());
        assertEquals("Track 0", ((TextView) list.getChildAt(1).findViewById(R.id.line1)).getText().toString());
        assertEquals("Track 1", ((TextView) list.getChildAt(2).findViewById(R.id.line1)).getText().toString());

        list.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, MusicUtils.getQueuePosition());
        assertEquals(ids[1], MusicUtils.getCurrentAudioId());
    }
}
