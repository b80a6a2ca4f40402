/*
 * Tests BitmapLoader, which fills the player's image views with album art or with the grey
 * placeholder when an album has none. setUp registers a red PNG four times the art size for album
 * 1 and makes AsyncTask work run inline. The load helper then only has to drain the main looper
 * before reading the bitmap. The pager test binds MusicUtils to a real MusicPlaybackService with a
 * two-track queue so that page positions resolve through the queue. The second test covers the
 * blurred panel theme, where the art comes back wider by a shadow margin.
 */
package com.velsara.android.audiocycle.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.MusicUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The player's art: album 1 has red art, album 2 none (album.png, grey, stands in). */
@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    /**
     * Centre pixel that the placeholder art is expected to produce; tests compare it with centre()
     * of the loaded bitmap.
     */
    private static final int PLACEHOLDER_GREY = 0xFF616161;

    private final Application app = RuntimeEnvironment.getApplication();
    private final int artSize = DisplayUtils.getAlbumArtSize(app);
    /**
     * Set only by the pager test; tearDown passes it to unbindService either way.
     */
    private MusicUtils.MusicServiceBinding binding;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        Bitmap art = Bitmap.createBitmap(artSize * 4, artSize * 4, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        art.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/audio/albumart/1"), () -> new ByteArrayInputStream(png.toByteArray()));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        MusicUtils.unbindService(binding);
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Loads into a fresh ImageView and drains the main looper so the inline background result is
     * delivered; the cast assumes the loader always sets a BitmapDrawable, placeholder included.
     */
    private Bitmap load(BitmapLoader loader, long id, int type) {
        ImageView view = new ImageView(app);
        loader.load(id, view, type);
        shadowOf(Looper.getMainLooper()).idle();
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Reads the middle pixel, which lies inside the art even when a shadow border widens the
     * bitmap; a 100 × 100 bitmap is read at (50, 50).
     */
    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void pagerPageShowsTheArtOfItsQueueTracksAlbumOrThePlaceholder() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_music_panel_theme", "0").commit();
        long[] ids = new long[2];
        for (int i = 0; i < 2; i++) {
            ContentValues row = new ContentValues();
            row.put("_data", "/sdcard/Music/t" + i + ".mp3");
            row.put("title", "Track " + i);
            // Track 0 belongs to album 1, which has red art, and track 1 to album 2, which has
            // none.
            row.put("album_id", i + 1);
            row.put("duration", 10_000);
            ids[i] = FakeMediaProvider.addAudio(row);
            // Registers the path with the shadow media player so the service can prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/t" + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(10_000, 0));
        }
        // The created service's binder is registered for its component, so MusicUtils.bindService
        // connects to this instance; the idle below delivers the connection.
        MusicPlaybackService service = Robolectric.buildService(MusicPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlaybackService.class), service.onBind(new Intent()));
        binding = MusicUtils.bindService(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The queue is built in reverse of insertion order, so page 0 is track 1 (album 2, no art)
        // and page 1 is track 0 (album 1); this shows pages follow queue positions, not ids.
        MusicUtils.playAll(new long[]{ids[1], ids[0]}, 0);

        BitmapLoader loader = new BitmapLoader(app);
        Bitmap page0 = load(loader, 0, 1);
        Bitmap page1 = load(loader, 1, 1);
        assertEquals(PLACEHOLDER_GREY, centre(page0));
        assertEquals(Color.RED, centre(page1));
        // The 4× source comes back downsampled to exactly the art size.
        assertEquals(artSize, page1.getWidth());
    }

    @Test
    public void blurredPanelThemesGiveTheArtAShadow() {
        // Panel theme "1" is the blurred theme that should add the shadow.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_music_panel_theme", "1").commit();
        Bitmap art = load(new BitmapLoader(app), 1, 2);
        assertEquals(Color.RED, centre(art));
        // Shadowed art is 20 dp wider than plain art; with an art size of 300 px and density 2
        // that is 340 px.
        assertEquals(artSize + DisplayUtils.dpToPx(app, 20), art.getWidth());
        // Id 2 picks the album without art, which still yields the grey placeholder in this theme.
        assertEquals(PLACEHOLDER_GREY, centre(load(new BitmapLoader(app), 2, 2)));
    }
}
