/*
 * Checks two artwork loaders against FakeMediaProvider, which is registered under the "media"
 * authority. The folder loader shows the first album art found in a folder, or the placeholder
 * when there is none. The playlist loader builds a collage from its tracks' album art, or keeps
 * the loading image for an empty playlist. Album art is supplied as solid-colour PNG streams at
 * the albumart URIs, so a cover is checked by reading single pixels. The AsyncTask executor is
 * replaced so background work runs on the calling thread. Results are still posted to the main
 * looper, so shown() idles the looper before reading the drawable. tearDown resets the AsyncTask
 * shadow.
 */
package com.velsara.android.audiocycle.artwork;

import static org.junit.Assert.assertEquals;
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
import com.velsara.android.audiocycle.util.MusicUtils;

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
public class ArtworkLoadersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Compared by identity with assertSame to prove that the fallback image was kept unchanged.
     */
    private final Bitmap placeholder = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
    /**
     * Track ids returned by FakeMediaProvider.addAudio. Each track is the only one of its album.
     */
    private long noArt, red, blue;

    /** Folder /music/a: "A1" of an album without art, then "A2" (red art); "B1" (blue art) in /music/b. */
    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        // Runnable::run makes each background task run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        noArt = FakeMediaProvider.addAudio("/music/a/1.mp3", "A1", "X", "None", 1000);
        red = FakeMediaProvider.addAudio("/music/a/2.mp3", "A2", "X", "Red", 1000);
        blue = FakeMediaProvider.addAudio("/music/b/1.mp3", "B1", "X", "Blue", 1000);
        art(red, Color.RED);
        art(blue, Color.BLUE);
    }

    private void art(long track, int color) {
        // An 8x8 bitmap of one colour, so any pixel of the decoded art, or of its scaled tile, has
        // that colour.
        Bitmap art = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        art.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        art.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The stream is registered for the album id of the track. The supplier builds a new stream
        // on each open, so the art can be read more than once.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/audio/albumart/" + MusicUtils.getAlbumIdForTrack(context, track)),
                () -> new ByteArrayInputStream(png.toByteArray()));
    }

    private Bitmap shown(ImageView view) {
        // Runs the posted result that sets the view's drawable; without this the drawable read
        // below could be stale.
        shadowOf(Looper.getMainLooper()).idle();
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void folderIconIsTheFirstAlbumArtFoundInTheFolder() {
        ArtworkLoader loader = new ArtworkLoader(context);
        loader.setPlaceholder(placeholder);
        ImageView icon = new ImageView(context);
        loader.loadImage(icon, "/music/a");
        // /music/a lists A1, which has no art, before A2. Red therefore shows that the loader
        // passes over the track without art and uses the next one found.
        assertEquals(Color.RED, shown(icon).getPixel(0, 0));

        ImageView empty = new ImageView(context);
        loader.loadImage(empty, "/music/none");
        // No track lives under /music/none, so the placeholder stays.
        assertSame(placeholder, shown(empty));
    }

    @Test
    public void playlistCoverIsACollageOfItsAlbumArts() {
        // The collage is built at 40 by 40 pixels.
        PlaylistCoverLoader loader = new PlaylistCoverLoader(context, 40, 40);
        loader.addImageCache(context);
        loader.setLoadingImage(placeholder);
        loader.setFadeIn(false);
        ImageView cover = new ImageView(context);
        // Tracks without art, red, blue. Red at (5,5) and blue at (35,5) put red in the left tile
        // and blue in the right, so the track without art takes no tile.
        loader.loadImage(cover, FakeMediaProvider.addPlaylist("Mix", noArt, red, blue));
        Bitmap collage = shown(cover);
        assertEquals(40, collage.getWidth());
        assertEquals(Color.RED, collage.getPixel(5, 5));
        assertEquals(Color.BLUE, collage.getPixel(35, 5));

        // an empty playlist keeps the loading image
        ImageView empty = new ImageView(context);
        loader.loadImage(empty, FakeMediaProvider.addPlaylist("Empty"));
        assertSame(placeholder, shown(empty));
        // Closes the cache opened by addImageCache above.
        loader.closeCache();
    }
}
