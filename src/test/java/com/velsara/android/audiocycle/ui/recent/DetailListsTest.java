/*
 * Walks from the library's tabs into each kind of detail screen: album, artist, genre, folder and
 * the playlist grid's entries. It checks the listed tracks, the header's play button and menu, and
 * each row's menu and the dialogs it opens. setUp puts three one-minute tracks in the fake media
 * provider: two in folder a on Ann's album First, and one in folder b on Bob's album Second. tab()
 * starts the app on a tab, open() taps a row and follows the activity it starts, and dialog()
 * searches the fragments of whichever activity screen names. Detail lists carry a header at
 * position 0, so track rows start at 1.
 */
package com.velsara.android.audiocycle.ui.recent;

import static com.velsara.android.audiocycle.testing.Lists.await;
import static com.velsara.android.audiocycle.testing.Lists.choose;
import static com.velsara.android.audiocycle.testing.Lists.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.favorites.FavoritesManager;
import com.velsara.android.audiocycle.testing.AppStart;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.testing.Lists;
import com.velsara.android.audiocycle.ui.activities.music.MusicLibraryActivity;
import com.velsara.android.audiocycle.util.MusicUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** From the app's start: a library tab row opens the detail screen; its header, rows and the dialogs they show. */
@RunWith(RobolectricTestRunner.class)
public class DetailListsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's favourites and play-count store; some tests fill it before the tab opens.
     */
    private final FavoritesManager store = FavoritesManager.getInstance(app);
    private long one, two, three;
    private MusicLibraryActivity hub;
    /**
     * The activity in front: the library after tab(), the detail screen after open(); dialog()
     * looks for fragments in it.
     */
    private FragmentActivity screen;

    @Before
    public void setUp() {
        AppStart.registerMedia();
        AppStart.bindPlaybackService();
        // Folder a and album First hold One and Two; folder b and album Second hold Three.
        one = track("a/one", "One", "Ann", "First");
        two = track("a/two", "Two", "Ann", "First");
        three = track("b/three", "Three", "Bob", "Second");
    }

    private static long track(String file, String title, String artist, String album) {
        String path = "/sdcard/Music/" + file + ".mp3";
        // Each path gets a 60 000 ms shadow media entry and a provider row of the same length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        return FakeMediaProvider.addAudio(path, title, artist, album, 60_000);
    }

    /** Starts the app and shows library tab {@code tab} (0 folders .. 5 playlists) once it holds {@code rows} rows. */
    private RecyclerView tab(int tab, int rows) throws Exception {
        screen = hub = (MusicLibraryActivity) AppStart.start();
        ((ViewPager) hub.findViewById(R.id.pager_material)).setCurrentItem(tab, false);
        ShadowLooper.idleMainLooper();
        return await((RecyclerView) hub.getTabAdapter().getFragment(tab).getView().findViewById(R.id.list_recycler), rows);
    }

    /** Taps row {@code row} and returns the list of the detail screen it opens, once it holds {@code rows} tracks. */
    private RecyclerView open(RecyclerView list, int row, int rows) throws Exception {
        row(list, row).performClick();
        screen = (FragmentActivity) AppStart.follow(hub);
        // Waits for rows + 1 items because of the header; for example, album First with 2 tracks
        // waits for 3 items.
        return await((RecyclerView) screen.findViewById(R.id.detail_recycler), rows + 1);
    }

    private RecyclerView album() throws Exception {
        // The albums tab holds 2 albums; row 0 is First, with One and Two.
        return open(tab(2, 2), 0, 2);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String[] titles(RecyclerView list) {
        // One fewer than the item count: the header at 0 is skipped, and row i + 1 gives
        // titles[i].
        String[] titles = new String[list.getAdapter().getItemCount() - 1];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = text(row(list, i + 1), R.id.line1);
        }
        return titles;
    }

    /** The dialog shown under the tag. */
    private AlertDialog dialog(String tag) {
        // Idling first commits the pending fragment transaction that shows the dialog, so it can
        // be found by its tag.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // 300 ms of looper time for what the click posts.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** The header shows the title; play and each item of its menu work on the list's tracks. */
    private void checkHeader(RecyclerView list, String title, long... ids) {
        View header = row(list, 0);
        assertEquals(title, text(header, R.id.album_name));
        // Play replaces the queue with exactly the list's tracks, in list order.
        header.findViewById(R.id.play_button).performClick();
        assertArrayEquals(ids, MusicUtils.getQueue());
        header.findViewById(R.id.options).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // The queue length before each item is kept so the two enqueue items can be checked by
            // growth: with 2 queued and 2 ids, the queue must reach 4.
            int queued = MusicUtils.getQueue().length, id = menu.getItem(i).getItemId();
            choose(header.findViewById(R.id.options), id);
            // Items that only open a dialog are mapped to its tag: 4 add to playlist, 6 delete, 10
            // sort order, 13 rename.
            String tag = id == 4 ? "playlist_menu" : id == 6 ? "delete" : id == 10 ? "sort_order" : id == 13 ? "rename" : null;
            if (id == 1) {
                assertArrayEquals(ids, MusicUtils.getQueue());
            } else if (id == 2 || id == 3) { // play next, add to queue
                assertEquals(queued + ids.length, MusicUtils.getQueue().length);
            } else if (tag != null) {
                // Dismissed unanswered, so nothing changes before the next item.
                dialog(tag).dismiss();
            } else {
                assertEquals(12, id); // delete playlist: gone, screen closed
                assertEquals(0, FakeMediaProvider.count(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI));
                assertTrue(screen.isFinishing());
            }
        }
    }

    @Test
    public void albumFromTheAlbumsTab() throws Exception {
        RecyclerView list = album();
        assertArrayEquals(new String[]{"One", "Two"}, titles(list));
        checkHeader(list, "First", one, two);
        // Row 2 is Two, the second track under the header; tapping it makes Two the current track.
        row(list, 2).performClick();
        assertEquals(two, MusicUtils.getCurrentAudioId());
    }

    @Test
    public void artistFromTheArtistsTab() throws Exception {
        // The artists tab lists Ann, then Bob; row 1 is Bob, with one track.
        RecyclerView list = open(tab(3, 2), 1, 1);
        assertArrayEquals(new String[]{"Three"}, titles(list));
        checkHeader(list, "Bob", three);
    }

    /** The media provider answers the track's album art: a square of this colour. */
    private void art(long track, int color) {
        // An 8 by 8 square; the pixel at (4, 4) checked later lies inside it.
        Bitmap art = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        art.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        art.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Each read of the album art URI gets a new stream over the same bytes, so repeated loads
        // all see the image.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://media/external/audio/albumart/"
                + MusicUtils.getAlbumIdForTrack(app, track)), () -> new ByteArrayInputStream(png.toByteArray()));
    }

    @Test
    public void genreRowsShowTheirAlbumsArtWhenTheScreenComesBack() throws Exception {
        art(one, Color.RED);
        art(three, Color.BLUE);
        // Genre Rock holds Three and One; the rows come out as One, then Three, so the expected
        // colours are red, then blue.
        FakeMediaProvider.addGenre("Rock", three, one);
        RecyclerView list = open(tab(4, 1), 0, 2);
        // The app is paused and resumed before any art is checked.
        AppStart.controller().pause().resume();
        int[] colours = {Color.RED, Color.BLUE}; // One, Three
        for (int row = 1; row <= 2; row++) {
            ImageView icon = row(list, row).findViewById(R.id.icon);
            // Up to 300 rounds of a 5 ms sleep and a looper run, about 1.5 s, waiting for the
            // pixel to take the album's colour.
            for (int i = 0; i < 300 && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(4, 4) != colours[row - 1]; i++) {
                Thread.sleep(5); // fetched in the background
                ShadowLooper.idleMainLooper();
            }
            assertEquals(colours[row - 1], ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(4, 4));
        }
    }

    @Test
    public void genreFromTheGenresTab() throws Exception {
        FakeMediaProvider.addGenre("Rock", three, one);
        RecyclerView list = open(tab(4, 1), 0, 2);
        assertArrayEquals(new String[]{"One", "Three"}, titles(list));
        checkHeader(list, "Rock", one, three);
    }

    @Test
    public void folderFromTheFoldersTab() throws Exception {
        // On the folders tab, row 0 is folder a, with One and Two.
        RecyclerView list = open(tab(0, 2), 0, 2);
        assertArrayEquals(new String[]{"One", "Two"}, titles(list));
        checkHeader(list, "a", one, two);
    }

    @Test
    public void favouritesFromThePlaylistsGrid() throws Exception {
        store.addFavorite(two);
        // The playlists grid has four fixed entries before any user playlist: favourites 0,
        // recently added 1, recently played 2, most played 3.
        RecyclerView list = open(tab(5, 4), 0, 1);
        checkHeader(list, app.getString(R.string.playlist_favorites), two);
        choose(row(list, 1).findViewById(R.id.list_options), 12); // remove from favourites
        // The list drops to 1 item, the header alone.
        await(list, 1);
    }

    @Test
    public void recentlyAddedFromThePlaylistsGrid() throws Exception {
        // All 3 tracks count as recently added; the header checks use the ids the app itself
        // reports.
        checkHeader(open(tab(5, 4), 1, 3), app.getString(R.string.recentlyadded), MusicUtils.getRecentlyAddedIds(app));
    }

    @Test
    public void recentlyPlayedFromThePlaylistsGrid() throws Exception {
        // Three is played first, then One; the recent list puts the later play first.
        store.addPlay(three);
        store.addPlay(one);
        RecyclerView list = open(tab(5, 4), 2, 2);
        assertArrayEquals(new String[]{"One", "Three"}, titles(list));
        checkHeader(list, app.getString(R.string.recent_played), one, three);
    }

    @Test
    public void mostPlayedFromThePlaylistsGrid() throws Exception {
        // One has 2 plays and Three has 1, so One leads.
        store.addPlay(three);
        store.addPlay(one);
        store.addPlay(one);
        RecyclerView list = open(tab(5, 4), 3, 2);
        assertArrayEquals(new String[]{"One", "Three"}, titles(list));
        checkHeader(list, app.getString(R.string.most_played), one, three);
    }

    @Test
    public void userPlaylistFromThePlaylistsGrid() throws Exception {
        FakeMediaProvider.addPlaylist("Mix", three, one);
        // The grid holds 5 entries, with the user playlist Mix at 4; its tracks keep the order
        // given, Three, then One.
        RecyclerView list = open(tab(5, 5), 4, 2);
        assertArrayEquals(new String[]{"Three", "One"}, titles(list));
        checkHeader(list, "Mix", three, one);
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp") // all rows on screen: no drag scrolling
    public void playlistRowsMoveByTheirHandleAndGoBySwipe() throws Exception {
        // Mix starts as Three, One, Two.
        long mix = FakeMediaProvider.addPlaylist("Mix", three, one, two);
        RecyclerView list = open(tab(5, 5), 4, 3);
        // Row 1, Three, is dragged by its handle to row 3, so the stored order becomes One, Two,
        // Three.
        Lists.drag(list, 1, 3);
        assertEquals(Arrays.asList(one, two, three), FakeMediaProvider.playlistAudioIds(mix));
        // Swiping row 1 away removes One, leaving Two and Three and an adapter count of 3 with the
        // header.
        Lists.swipe(await(list, 4), 1);
        assertEquals(Arrays.asList(two, three), FakeMediaProvider.playlistAudioIds(mix));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void addToPlaylistOrCreateOneWithTheTracks() throws Exception {
        long mix = FakeMediaProvider.addPlaylist("Mix", three);
        RecyclerView list = album();
        // Header item 4 on album First adds One and Two after Mix's Three.
        choose(row(list, 0).findViewById(R.id.options), 4);
        row(await((RecyclerView) dialog("playlist_menu").findViewById(R.id.my_recycler_view), 1), 0).performClick();
        assertEquals(Arrays.asList(three, one, two), FakeMediaProvider.playlistAudioIds(mix));

        // Row 1 is One; the positive button of its add-to-playlist dialog asks for a new playlist,
        // shown under the same tag.
        choose(row(list, 1).findViewById(R.id.list_options), 4);
        click(dialog("playlist_menu"), DialogInterface.BUTTON_POSITIVE); // new playlist
        AlertDialog create = dialog("playlist_menu");
        ((TextView) create.findViewById(R.id.playlist)).setText("road 'trip'");
        click(create, DialogInterface.BUTTON_POSITIVE);
        // The name is stored without its single quotes, and the test expects the new playlist at
        // the id after Mix's.
        assertEquals("road trip", MusicUtils.getPlaylistName(app, mix + 1));
        assertEquals(Arrays.asList(one), FakeMediaProvider.playlistAudioIds(mix + 1));
    }

    @Test
    public void renameAndDeletePlaylistsFromTheGrid() throws Exception {
        long mix = FakeMediaProvider.addPlaylist("Mix", one);
        FakeMediaProvider.addPlaylist("Old");
        // The grid holds 6 entries: the four fixed ones, then Mix at 4 and Old at 5.
        RecyclerView grid = tab(5, 6);
        choose(row(grid, 4).findViewById(R.id.grid_options), 13);
        AlertDialog rename = dialog("rename");
        TextView name = rename.findViewById(R.id.playlist);
        assertEquals("Mix", name.getText().toString());
        name.setText("Morning");
        click(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Morning", MusicUtils.getPlaylistName(app, mix));

        // Old is deleted after confirmation, leaving one user playlist; the grid reloads to 5
        // rows, with Morning at 4.
        choose(row(await(grid, 6), 5).findViewById(R.id.grid_options), 12);
        click(dialog("delete_playlist"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, FakeMediaProvider.count(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI));
        assertEquals("Morning", text(row(await(grid, 5), 4), R.id.grid_item_album_textView)); // reloaded
    }

    @Test
    public void deleteATrackFromItsMenu() throws Exception {
        RecyclerView list = album();
        // Row 2 is Two, and the delete dialog names it in its message.
        choose(row(list, 2).findViewById(R.id.list_options), 6);
        AlertDialog dialog = dialog("delete");
        assertEquals(app.getString(R.string.delete_track, "Two"), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The album list drops to the header and One, and the provider keeps 2 of its 3 tracks.
        assertArrayEquals(new String[]{"One"}, titles(await(list, 2)));
        assertEquals(2, FakeMediaProvider.count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void setATrackAsRingtone() throws Exception {
        // Row 1 is One; confirming makes its content URI the default ringtone.
        choose(row(album(), 1).findViewById(R.id.list_options), 5);
        click(dialog("ringtone"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, one),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void shareATrack() throws Exception {
        // Item 7 starts a chooser whose wrapped send intent streams Two's content URI.
        choose(row(album(), 2).findViewById(R.id.list_options), 7);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, two),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void songInfoOfATrack() throws Exception {
        // Item 8 shows Two's file path in the info dialog.
        choose(row(album(), 2).findViewById(R.id.list_options), 8);
        assertEquals("/sdcard/Music/a/two.mp3", ((TextView) dialog("info").findViewById(R.id.info_path)).getText().toString());
    }

    @Test
    public void sortOrderReordersTheDetailList() throws Exception {
        RecyclerView list = album();
        // Header item 10 opens the sort dialog.
        choose(row(list, 0).findViewById(R.id.options), 10);
        dialog("sort_order").getListView().performItemClick(null, 2, 2); // Z-A
        for (int i = 0; i < 300 && !"Two".equals(titles(await(list, 3))[0]); i++) { // reloads in the background
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        assertArrayEquals(new String[]{"Two", "One"}, titles(list));
    }
}
