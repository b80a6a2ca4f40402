/*
 * Drives ArtworkLoader with a light background theme and a 64 × 64 cover for album 1 made of two
 * different colour halves, while album 7 has no art. The first load, with album 7 alone, leaves
 * the backdrop empty but still reveals the play button. The second load, of albums 7 then 1, skips
 * album 7, puts album 1's cached bitmap in the backdrop, and colours the play button and the title
 * row. The colour checks only bound single channels, so they pin which part of the cover each
 * target takes without fixing exact values.
 */
package com.velsara.android.audiocycle.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.image.AlbumArtCache;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** Detail header: the first album of the list that has art fills the backdrop; its palette tints play button and title row. */
@RunWith(RobolectricTestRunner.class)
public class ArtworkLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void headerShowsFirstArtAndTakesItsColours() {
        // light theme: the palette branch; album 1 has a light pink / red cover, album 7 none
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_key_background_theme", "0").commit();
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        Bitmap art = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        art.eraseColor(0xFFF44336);
        // Overwrites the left 32 of the 64 columns, so the cover is two equal 32 × 64 halves.
        for (int x = 0; x < 32; x++) for (int y = 0; y < 64; y++) art.setPixel(x, y, 0xFFFF8A80);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        art.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/audio/albumart/1"),
                () -> new ByteArrayInputStream(png.toByteArray()));
        // Background work runs inline on the calling thread; only main-thread posts wait for the
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        AlbumArtCache cache = new AlbumArtCache(context);
        cache.setup(context);
        Context themed = new ContextThemeWrapper(context, R.style.AppTheme);
        FloatingActionButton play = new FloatingActionButton(themed);
        // Starts hidden so the assertions show that the loader itself made the button visible.
        play.setVisibility(View.INVISIBLE);
        RelativeLayout row = new RelativeLayout(themed);
        ImageView backdrop = new ImageView(themed);

        ArtworkLoader loader = new ArtworkLoader(context, cache);
        loader.setTargets(play, row);
        // Album 7 has no registered art, so nothing can be found for the backdrop.
        loader.load(new long[]{7}, backdrop);
        shadowOf(Looper.getMainLooper()).idle();
        // No art leaves the backdrop without a drawable, yet the button below is still revealed.
        assertNull(backdrop.getDrawable());
        assertEquals(View.VISIBLE, play.getVisibility());

        // The button is hidden again so the second load has to show it again.
        play.setVisibility(View.INVISIBLE);
        loader.load(new long[]{7, 1}, backdrop);
        // idleFor moves the looper clock forward two seconds, so main-thread work the loader posts
        // with a delay of up to that long also runs; idle() alone runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(cache.getAlbumArt(1, context), ((BitmapDrawable) backdrop.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, play.getVisibility());
        // Reads the default colour of the button's tint list, which the loader sets from the
        // cover.
        int fab = play.getBackgroundTintList().getDefaultColor();
        int back = ((ColorDrawable) row.getBackground()).getColor();
        // The button tint must have more red than green, with green above 0x60, while the row
        // background needs red above 0xC0 and green below 0x80, so the two targets take different
        // tones of the cover.
        assertTrue(Color.red(fab) > Color.green(fab) && Color.green(fab) > 0x60);
        assertTrue(Color.red(back) > 0xC0 && Color.green(back) < 0x80);
    }
}
