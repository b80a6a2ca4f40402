/*
 * Drives each item of the now-playing panel's options sheet in a Robolectric run of the app from
 * its start, against a real playback service, a fake media provider and, for album art, a local
 * search server. setUp registers three 600-second tracks and binds the service before the app
 * starts. It then queues two tracks of one album, with the first playing. Each test opens the
 * sheet through option(), taps a row by its position, and follows the dialog or activity that row
 * opens. Background work is waited for with await(), which sleeps in real time and runs the main
 * looper between checks.
 */
package com.velsara.android.audiocycle.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velsara.android.IMusicPlaybackService;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.art.AlbumArtFinder;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.testing.AppStart;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.ui.activities.music.EditMetaDataActivity;
import com.velsara.android.audiocycle.ui.activities.music.LyricsCardActivity;
import com.velsara.android.audiocycle.ui.activities.music.LyricsDisplayActivity;
import com.velsara.android.audiocycle.ui.activities.music.ProfileTracksActivity;
import com.velsara.android.audiocycle.ui.activities.preference.musicpref.LyricsPrefActivity;
import com.velsara.android.audiocycle.ui.fragments.EditMetaDataFragmentTest;
import com.velsara.android.audiocycle.ui.sheet.ActionSheet;
import com.velsara.android.audiocycle.ui.sheet.VideoSheetFragment;
import com.velsara.android.audiocycle.util.LyricsUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.stubs.AlbumArtSearchServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The player options sheet of the started app's panel, item by item, on the tracks and files the test gives. */
@RunWith(RobolectricTestRunner.class)
public class PlayerOptionsTest {

    private Application app;
    private IMusicPlaybackService service;
    /**
     * Only intro's provider row points at a real file on disk; the other two paths exist only as
     * provider rows and shadow player media.
     */
    private File song;
    /**
     * Provider ids of the three tracks: intro and outro share artist Band and album Road Trip,
     * while elsewhere stands apart, so the album and artist screens can be checked for what they
     * leave out.
     */
    private long intro, outro, elsewhere;
    /**
     * The activity AppStart.start returns; started activities are peeked at and followed from it.
     */
    private FragmentActivity hub;
    /**
     * The panel fragment under R.id.sliding_panel_activity; the cast needs a MusicPlayerFragment,
     * which theme 0 gives.
     */
    private MusicPlayerFragment panel;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.registerMedia();
        song = EditMetaDataFragmentTest.makeMp3();
        intro = track(song.getPath(), "Intro", "Band", "Road Trip");
        outro = track("/sdcard/Music/outro.mp3", "Outro", "Band", "Road Trip");
        elsewhere = track("/sdcard/Music/else.mp3", "Elsewhere", "Other", "Far");
        // Fades and art rotation are switched off before the app starts, so timed checks such as
        // the sleep timer's run on the looper clock alone.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("prey_key_play_fade_enabled", false)
                .putBoolean("prey_key_pause_fade_enabled", false)
                .putString("pref_key_music_panel_theme", "0") // keeps read art cached: a change must reload it
                .putBoolean("pref_key_album_art_rotate_anim", false).commit();
        MusicPlaybackService s = Robolectric.buildService(MusicPlaybackService.class).create().get();
        // The app's bindService for MusicPlaybackService is answered with this instance's binder,
        // so the app and the test reach the same service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlaybackService.class), s.onBind(new Intent()));
        // A second binder from the same service, wrapped as the test's own proxy for the favourite
        // and sleep-timer checks.
        service = IMusicPlaybackService.Stub.asInterface(s.onBind(new Intent()));
        // The binding is registered first, so the app binds to the service created above when it
        // starts.
        hub = (FragmentActivity) AppStart.start();
        // Queues intro then outro and starts at index 0; the 500 ms idle lets playback begin and
        // the panel update before any test looks at it.
        MusicUtils.playAll(new long[]{intro, outro}, 0);
        idle(500);
        panel = (MusicPlayerFragment) hub.getSupportFragmentManager().findFragmentById(R.id.sliding_panel_activity);
    }

    /**
     * Registers one path as both a 600 000 ms shadow media source and a provider audio row of the
     * same length, and returns the row's id.
     */
    private static long track(String path, String title, String artist, String album) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(600_000, 0));
        return FakeMediaProvider.addAudio(path, title, artist, album, 600_000);
    }

    /**
     * Advances the main looper clock by ms and runs each task due by then; idle(0) runs only what
     * is already due.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets background tasks hand their results to the main thread until the condition holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds of a 10 ms real sleep, about 10 s in all: background threads run
        // in real time, but their posts to the main thread run only when the looper is idled.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        // The last check fails the test if the condition never held.
        assertTrue(done.getAsBoolean());
    }

    /** Opens the panel's options sheet and taps the item at this position. */
    private void option(int item) {
        // The sheet is shown as a dialog fragment in the panel's fragment manager and is picked as
        // the first ActionSheet found there.
        panel.getView().findViewById(R.id.options_menu).performClick();
        idle(0);
        ActionSheet sheet = (ActionSheet) panel.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ActionSheet).findFirst().get();
        RecyclerView list = sheet.getDialog().findViewById(R.id.my_recycler_view);
        // A RecyclerView makes no child views until it is measured and laid out, so it is laid out
        // at 2000 by 3000 here; child indices match row positions only while all rows fit from the
        // top.
        list.measure(2000, 3000);
        list.layout(0, 0, 2000, 3000);
        list.getChildAt(item).performClick();
        idle(0);
    }

    private AlertDialog dialog(String tag) {
        // Throws a NullPointerException when no fragment is shown under the tag, which fails the
        // test at that point.
        return (AlertDialog) ((DialogFragment) panel.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Takes one of DialogInterface's BUTTON_ constants, clicks that button and runs what the click
     * posted.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    /**
     * The text AppStart.dump gives for the activity's whole window, used for contains checks.
     */
    private static String texts(Activity activity) {
        return AppStart.dump(activity.getWindow().getDecorView());
    }

    /**
     * The centre pixel of the panel's art bitmap; comparing it over time tells which image is
     * shown.
     */
    private int artColour() {
        ImageView art = panel.getView().findViewById(R.id.icon);
        Bitmap b = ((BitmapDrawable) art.getDrawable()).getBitmap();
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2); // null: still loading
    }

    /** Equal but for the JPEG loss of the saved art. */
    private static boolean near(int colour, int expected) {
        // Adds the absolute red, green and blue differences and accepts a sum under 12, ignoring
        // alpha; for example 0xFFFA0302 against pure red gives 5 + 3 + 2 = 10 and passes.
        return Math.abs(Color.red(colour) - Color.red(expected)) + Math.abs(Color.green(colour) - Color.green(expected))
                + Math.abs(Color.blue(colour) - Color.blue(expected)) < 12;
    }

    /**
     * A 300 by 300 square of one colour, encoded as PNG; the quality argument does not change PNG
     * output.
     */
    private static byte[] png(int colour) {
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void albumAndArtistItemsOpenTheCurrentTracksDetails() throws Exception {
        // Row 2 is the album item: it starts the album screen with album_name Road Trip, and that
        // screen lists both Band tracks but not Elsewhere.
        option(2);
        Intent album = shadowOf(hub).peekNextStartedActivity();
        assertEquals("Road Trip", album.getStringExtra("album_name"));
        String shown = texts((ProfileTracksActivity) AppStart.follow(hub));
        assertTrue(shown, shown.contains("Intro") && shown.contains("Outro") && !shown.contains("Elsewhere"));

        // Row 3 is the artist item, for Band: Outro shows and Elsewhere does not.
        option(3);
        assertEquals("Band", shadowOf(hub).peekNextStartedActivity().getStringExtra("artist_name"));
        shown = texts((ProfileTracksActivity) AppStart.follow(hub));
        assertTrue(shown, shown.contains("Outro") && !shown.contains("Elsewhere"));
    }

    @Test
    public void playlistClipFavouriteItems() throws Exception {
        // The playlist is made empty and before the sheet opens, so it is the only row of the
        // playlist dialog, at position 0.
        long mix = FakeMediaProvider.addPlaylist("Mix");
        option(1);
        RecyclerView playlists = dialog("playlist_menu").findViewById(R.id.my_recycler_view);
        playlists.measure(2000, 3000);
        playlists.layout(0, 0, 2000, 3000);
        playlists.getChildAt(0).performClick();
        idle(0);
        // Only the playing track, intro, is added.
        assertEquals(java.util.Collections.singletonList(intro), FakeMediaProvider.playlistAudioIds(mix));

        // Row 8 opens the video sheet.
        option(8);
        assertTrue(panel.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VideoSheetFragment));

        // The favourite button toggles the current track: on with one click, off with the next.
        View favourite = panel.getView().findViewById(R.id.favourites);
        favourite.performClick();
        idle(0);
        assertTrue(service.isFavorite(intro));
        favourite.performClick();
        idle(0);
        assertFalse(service.isFavorite(intro));
    }

    @Test
    public void sleepTimerPausesWhenItRunsOutAndTurnsOff() throws Exception {
        // Row 4 opens the sleep timer dialog.
        option(4);
        ((SeekBar) dialog("timer").findViewById(R.id.sleep_timer_seekbar)).setProgress(0); // 1 minute
        click(dialog("timer"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(service.isSleepTimerActive());
        // At 59 s of the 1-minute timer playback still runs; by 61 s it has paused and the timer
        // reports itself off.
        idle(59_000);
        assertTrue(MusicUtils.isPlaying());
        idle(2_000);
        assertFalse(MusicUtils.isPlaying());
        assertFalse(service.isSleepTimerActive());

        // Playback resumes, then a new 1-minute timer is started and cancelled with the negative
        // button. After 120 s intro is at about 181 s of its 600 and still playing, so nothing
        // paused it.
        MusicUtils.togglePlayback();
        option(4);
        ((SeekBar) dialog("timer").findViewById(R.id.sleep_timer_seekbar)).setProgress(0);
        click(dialog("timer"), DialogInterface.BUTTON_POSITIVE);
        option(4);
        click(dialog("timer"), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(service.isSleepTimerActive());
        idle(120_000);
        assertTrue(MusicUtils.isPlaying());
    }

    @Test
    public void lyricsAreTypedShownSharedAsACardAndDeleted() throws Exception {
        option(7);                                                  // no lyrics yet: the search dialog
        AlertDialog search = dialog("search_lyrics");
        ((EditText) search.findViewById(R.id.song_lyrics)).setText("la la la");
        click(search, DialogInterface.BUTTON_POSITIVE);
        LyricsDisplayActivity lyrics = (LyricsDisplayActivity) AppStart.follow(hub);
        assertEquals("la la la", ((TextView) lyrics.findViewById(R.id.lyrics_offline)).getText().toString());

        assertEquals(4, shadowOf(lyrics).getOptionsMenu().size());  // edit, delete, share, settings
        shadowOf(lyrics).clickMenuItem(2);           // share as a card
        LyricsCardActivity card = (LyricsCardActivity) AppStart.follow(lyrics);
        assertEquals("la la la", ((TextView) card.findViewById(R.id.song_lyrics)).getText().toString());
        File images = new File(app.getCacheDir(), "images"); // a file where the images folder goes: storing fails
        assertTrue(images.createNewFile());
        card.findViewById(R.id.share_card).performClick();
        assertNull(shadowOf(card).getNextStartedActivity()); // nothing shared, no crash
        // With the blocking file gone the folder can be made, and the share sends the saved card
        // as a PNG stream.
        assertTrue(images.delete());
        card.findViewById(R.id.share_card).performClick();
        Intent share = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(lyrics).clickMenuItem(3);           // lyrics settings
        assertTrue(AppStart.follow(lyrics) instanceof LyricsPrefActivity);

        shadowOf(lyrics).clickMenuItem(1);           // delete
        // After 500 ms the delete has taken effect: the view is empty and the store keyed by
        // title, artist and album no longer holds lyrics.
        idle(500);
        assertEquals("", ((TextView) lyrics.findViewById(R.id.lyrics_offline)).getText().toString());
        assertNull(LyricsUtils.loadLyrics(app, LyricsUtils.getLyricsKey("Intro", "Band", "Road Trip"), false));
    }

    @Test
    public void songInfoEditsTheTagsAndTheTrackListReloads() throws Exception {
        // The controller of the started app, taken before the editor opens and used later to pause
        // and resume the app around the returned result.
        ActivityController<? extends Activity> controller = AppStart.controller();
        option(5);
        // The info dialog's neutral button starts the tag editor for a result with request code 0.
        click(dialog("info"), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, shadowOf(hub).peekNextStartedActivityForResult().requestCode);
        // This intent is kept so the result can be paired with this request when it is delivered.
        Intent edit = shadowOf(hub).peekNextStartedActivity();
        EditMetaDataActivity editor = (EditMetaDataActivity) AppStart.follow(hub);
        ((EditText) editor.findViewById(R.id.title_editText)).setText("Opening");
        ((EditText) editor.findViewById(R.id.artist_editText)).setText("Band");
        ((EditText) editor.findViewById(R.id.album_editText)).setText("Road Trip");
        editor.findViewById(R.id.save_button).performClick();
        // Saving runs in the background: the test waits until the editor finishes and intro's
        // provider row shows the new title.
        await(editor::isFinishing);
        await(() -> {
            try (android.database.Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"title"}, "_id=?", new String[]{"" + intro}, null)) {
                return c.moveToFirst() && "Opening".equals(c.getString(0));
            }
        });

        controller.pause();                                         // back from the editor with its result
        // Hands the editor's result code and data back as the answer to the request above; once
        // reloaded, the app's window shows Opening.
        shadowOf(hub).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        controller.resume();
        await(() -> texts(hub).contains("Opening"));
    }

    @Test
    public void albumArtFromTheSearchTheGalleryOrTheTracks() throws Exception {
        // The art shown before any is set; at the end the panel must return to it.
        int placeholder = artColour();
        AlbumArtSearchServer server = new AlbumArtSearchServer();
        server.start();
        try {
            // At first the server holds only another album's cover, so the search for Band and
            // Road Trip finds nothing.
            server.addAlbum("Other", "Far", png(Color.GREEN));
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(AlbumArtFinder.SEARCH_URL_KEY, server.getSearchUrl()).commit();
            option(0);                                              // the search finds nothing: a word says so
            TextView error = dialog("album_art").findViewById(R.id.conn_error);
            await(() -> error.getVisibility() == View.VISIBLE);
            assertEquals(app.getString(R.string.album_art_error), error.getText().toString());
            // Dismissed so that the next option(0) opens a fresh dialog.
            dialog("album_art").dismiss();
            idle(0);
            server.addAlbum("Band", "Road Trip", png(Color.RED));
            option(0);
            RecyclerView found = dialog("album_art").findViewById(R.id.my_recycler_view);
            // The search runs in the background; its one match is tapped and the panel's art turns
            // red.
            await(() -> found.getAdapter().getItemCount() == 1);
            found.measure(2000, 3000);
            found.layout(0, 0, 2000, 3000);
            found.getChildAt(0).performClick();
            await(() -> near(artColour(), Color.RED));
        } finally {
            // Stopped in finally so that a failed check does not leave the server running.
            server.stop();
        }

        option(0);                                                  // from the gallery
        // The positive button starts a chooser for a result, and the intent it wraps asks for
        // content.
        click(dialog("album_art"), DialogInterface.BUTTON_POSITIVE);
        Intent pick = shadowOf(hub).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File blue = new File(app.getCacheDir(), "blue.png");
        try (FileOutputStream out = new FileOutputStream(blue)) {
            out.write(png(Color.BLUE));
        }
        // The pick is answered with a file URI to a blue PNG, and the panel's art turns blue.
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(blue)));
        await(() -> near(artColour(), Color.BLUE));

        option(0);                                                  // the tracks' own art: none here
        click(dialog("album_art"), DialogInterface.BUTTON_NEGATIVE);
        // With no art in the tracks, the panel goes back to the colour it showed at the start.
        await(() -> artColour() == placeholder);
    }

    @Test
    public void missingAlbumArtIsDownloadedWhenATrackStartsIfSetAndOnWifiIfSet() throws Exception {
        AlbumArtSearchServer server = new AlbumArtSearchServer();
        server.start();
        try {
            // Both albums have covers on the server, so only the preferences and the network
            // decide what is fetched.
            server.addAlbum("Band", "Road Trip", png(Color.RED)).addAlbum("Other", "Far", png(Color.GREEN));
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(AlbumArtFinder.SEARCH_URL_KEY, server.getSearchUrl()).commit();
            MusicUtils.next();                                      // download off
            idle(500);
            // Downloads are on but limited to Wi-Fi, and the active network is then set to mobile
            // data, so moving back to intro fetches nothing.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("album_art_download_pref", true)
                    .putBoolean("album_art_wifi_pref", true).commit();
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            MusicUtils.previous();                                  // Wi-Fi only, on mobile data
            idle(500);
            // On Wi-Fi, playing Elsewhere fetches its album's green cover, which then shows in the
            // panel.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            MusicUtils.playAll(new long[]{elsewhere}, 0);
            await(() -> near(artColour(), Color.GREEN));
            // searches and downloads run in turn: one for Road Trip would have saved its cover by now
            assertFalse(new File(app.getFilesDir(), "albumart/" + MusicUtils.getAlbumIdForTrack(app, intro) + ".jpg").exists());
        } finally {
            server.stop();
        }
    }
}
