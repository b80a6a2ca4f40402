/*
 * Checks that AlbumArtCache decodes album art from the media provider, shrinks it to the display's
 * art size, keeps it for later calls and fills image views asynchronously. setUp registers a red
 * PNG for album 1 only and counts every open of its stream in opened, so a test can tell a cache
 * hit from a fresh fetch. Album 2 has no registered art and stands for a missing cover. Each test
 * gets a new cache built and set up before any fetch, and tearDown undoes the executor override
 * that the asynchronous test installs.
 */
package com.velsara.android.audiocycle.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.util.DisplayUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AlbumArtCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * How many times the provider has opened album 1's stream; a test records it after a fetch and
     * compares it after the next one to prove that the second call was served from the cache.
     */
    private final int[] opened = new int[1];
    private AlbumArtCache cache;

    /**
     * The media provider answers album 1's art (a red square four times the art size) through Robolectric's
     * stream registry, since closing a provider's file descriptor needs java.io opened to Robolectric on this
     * JVM; albums without art get the provider's FileNotFoundException, as on a device.
     */
    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        // Making the source four times the target size forces the decoder to downsample; with an
        // art size of 300 px the PNG is 1200 × 1200.
        int big = DisplayUtils.getAlbumArtSize(context) * 4;
        Bitmap art = Bitmap.createBitmap(big, big, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the pixels.
        art.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/audio/albumart/1"), () -> {
                    opened[0]++;
                    // A new stream is returned on each open because a decoder consumes the one it
                    // reads.
                    return new ByteArrayInputStream(png.toByteArray());
                });
        cache = new AlbumArtCache(context);
        // setup(context) is called before any fetch, and every test relies on that order.
        cache.setup(context);
    }

    @After
    public void tearDown() {
        // Puts the default AsyncTask executor back so the inline executor set by one test does not
        // carry into the next.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void albumArtIsDecodedDownsampledAndCached() {
        Bitmap art = cache.getAlbumArt(1, context);
        assertEquals(DisplayUtils.getAlbumArtSize(context), art.getWidth());
        assertEquals(Color.RED, art.getPixel(0, 0));
        // Taken after the first fetch so that only opens caused by the second call would change
        // it.
        int opens = opened[0];
        assertSame(art, cache.getAlbumArt(1, context));
        assertEquals(opens, opened[0]);

        // Album 2 has no registered stream, so the provider throws FileNotFoundException; the
        // cache must turn that into null rather than pass on the exception.
        assertNull(cache.getAlbumArt(2, context));
    }

    @Test
    public void recycledArtIsFetchedAgain() {
        // Recycles the cached bitmap behind the cache's back; the next call must notice and decode
        // again, since getPixel on a recycled bitmap throws IllegalStateException.
        cache.getAlbumArt(1, context).recycle();
        Bitmap again = cache.getAlbumArt(1, context);
        assertNotNull(again);
        assertEquals(Color.RED, again.getPixel(0, 0));
    }

    @Test
    public void rowShowsDefaultArtworkThenTheAlbumArt() {
        // Runs AsyncTask background work inline, so only the main-thread delivery of the result is
        // left for the looper to run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap placeholder = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        cache.setLoadingImage(placeholder);
        ImageView row = new ImageView(context);

        cache.loadImage(row, 1);
        // The loading image is set synchronously, before the main looper has run anything.
        assertSame(placeholder, ((BitmapDrawable) row.getDrawable()).getBitmap());
        // Draining the main looper delivers the decoded art to the row.
        shadowOf(Looper.getMainLooper()).idle();
        // The row must hold the very bitmap instance held in the cache, not a second decode.
        assertSame(cache.getAlbumArt(1, context), ((BitmapDrawable) row.getDrawable()).getBitmap());

        // a stopped cache (its screen paused) fetches nothing
        ImageView hidden = new ImageView(context);
        // Both setStopped(true) and close() come before the load, so the hidden view should never
        // get past the loading image.
        cache.setStopped(true);
        cache.close();
        cache.loadImage(hidden, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(placeholder, ((BitmapDrawable) hidden.getDrawable()).getBitmap());
    }
}
