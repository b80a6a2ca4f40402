/*
 * Runs MediaScanActivity over four tracks in the fake media provider and checks that it reports
 * completion. The activity's progress reaches its views through the main looper, so the test
 * alternates short sleeps with looper drains until the done button is enabled or about two seconds
 * have passed. It then checks the percentage and track count, that the scanner was handed each
 * track path, and that the done button finishes the activity.
 */
package com.velsara.android.audiocycle.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.ui.activities.music.MediaScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MediaScanTaskTest {

    @Test
    public void rescanScansEveryTrackAndEndsAtHundredPercent() throws InterruptedException {
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        // Four tracks of one minute each; only their paths matter for what the scanner is given.
        for (String name : new String[]{"a", "b", "c", "d"}) {
            FakeMediaProvider.addAudio("/music/" + name + ".mp3", name, "Ann", "One", 60000);
        }

        MediaScanActivity activity = Robolectric.buildActivity(MediaScanActivity.class).setup().get();
        // At most 200 rounds of 10 ms; the sleep gives work off the main thread time to move
        // forward between drains.
        for (int i = 0; i < 200 && !activity.doneButton.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The loop can also end on its round limit, so the enabled state is checked again here.
        assertTrue(activity.doneButton.isEnabled());
        assertEquals("100%", activity.percentText.getText().toString());
        assertEquals("4", activity.trackCountText.getText().toString());
        // Comparing sets ignores the order of scanning and would hide a path scanned twice.
        assertEquals(new HashSet<>(Arrays.asList("/music/a.mp3", "/music/b.mp3", "/music/c.mp3", "/music/d.mp3")),
                new HashSet<>(ShadowMediaScannerConnection.getSavedPaths()));

        activity.doneButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
