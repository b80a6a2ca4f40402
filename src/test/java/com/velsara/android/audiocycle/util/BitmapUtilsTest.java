/*
 * Checks BitmapUtils.extractPalette, which fills a three-slot colour array and reports it through
 * a callback. A solid red bitmap should yield red in the middle slot and white in the other two. A
 * recycled bitmap should turn every slot white with no callback at all. Paused AsyncTask shadows
 * are reset after each test so an executor override does not carry over.
 */
package com.velsara.android.audiocycle.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void paletteFillsThreeColoursWhiteWhereASwatchIsMissing() {
        // Runs the background work inline, so only the delivery on the main looper is left for
        // idle to drain.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        int[] colors = {0, 0, 0};
        int[][] reported = new int[1][];

        BitmapUtils.extractPalette(red, colors, c -> reported[0] = c);
        shadowOf(Looper.getMainLooper()).idle();

        // The callback is expected to receive the very array passed in.
        assertSame(colors, reported[0]);
        // only a vibrant swatch exists: light and dark fall back to white, the middle one is red
        assertEquals(Color.WHITE, colors[0]);
        assertEquals(Color.WHITE, colors[2]);
        // Only the red channel is required to be non-zero, since the swatch colour need not be
        // exactly pure red.
        assertNotEquals(0, Color.red(colors[1]));
        assertEquals(0, Color.green(colors[1]));
        assertEquals(0, Color.blue(colors[1]));
    }

    @Test
    public void recycledBitmapGivesWhiteWithoutCallback() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.recycle();
        int[] colors = {1, 2, 3};
        boolean[] called = {false};

        BitmapUtils.extractPalette(bitmap, colors, c -> called[0] = true);
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new int[]{Color.WHITE, Color.WHITE, Color.WHITE}, colors);
        assertEquals(false, called[0]);
    }
}
