/*
 * Drives a VerticalSeekBar with raw touch events and writes each listener callback to a log. It
 * checks that touch height, measured from the bottom, becomes progress and that touch changes are
 * flagged as coming from the user. A later setProgress should not be flagged that way.
 */
package com.velsara.android.audiocycle.ui.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerticalSeekBarTest {

    @Test
    public void dragUpwardRaisesProgressAsAUserChange() {
        VerticalSeekBar bar = new VerticalSeekBar(RuntimeEnvironment.getApplication(), null);
        // Zero padding and a 200-pixel height keep the mapping plain: y 150 gives (200 - 150) /
        // 200 * 100 = 25, and y 50 gives 75.
        bar.setPadding(0, 0, 0, 0);
        bar.setMax(100);
        bar.layout(0, 0, 40, 200);
        final StringBuilder log = new StringBuilder();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                log.append(progress).append(fromUser ? "u " : "p ");
            }
            @Override public void onStartTrackingTouch(SeekBar s) { log.append("start "); }
            @Override public void onStopTrackingTouch(SeekBar s) { log.append("stop"); }
        });

        touch(bar, MotionEvent.ACTION_DOWN, 150f);   // a quarter up from the bottom
        touch(bar, MotionEvent.ACTION_UP, 50f);      // three quarters up
        assertEquals(75, bar.getProgress());
        bar.setProgress(10);                         // set by code: not a user change
        // Stop is logged with no trailing space, so the programmatic 10 follows it directly,
        // tagged p.
        assertEquals("start 25u 75u stop10p ", log.toString());
    }

    private static void touch(VerticalSeekBar bar, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x 20 lies inside the 40-pixel width; the event is recycled once the bar has handled it.
        MotionEvent event = MotionEvent.obtain(now, now, action, 20f, y, 0);
        bar.onTouchEvent(event);
        event.recycle();
    }
}
