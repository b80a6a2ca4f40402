/*
 * Tests the library queries in MusicUtils against FakeMediaProvider, which is registered under the
 * media authority so MediaStore URIs reach it. Before each test the provider is seeded with three
 * tracks: a and c share artist Ann and album One, b stands alone, and c sits in a subfolder. The
 * tests cover playlist upkeep, track deletion with its file and stored entries, and favourites and
 * history filtered to present tracks. They also cover per-album, artist, genre and folder id
 * lists, share intents and time and count labels. The helpers albumOf and artistOf read ids back
 * through the same provider.
 */
package com.velsara.android.audiocycle.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.velsara.android.audiocycle.favorites.FavoritesManager;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicUtilsLibraryTest {

    private Application app;
    /**
     * Row ids the fake provider returned for the three seeded tracks, set again before each test.
     */
    private long a, b, c;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        a = FakeMediaProvider.addAudio("/music/x/a.mp3", "A", "Ann", "One", 61000);
        b = FakeMediaProvider.addAudio("/music/x/b.mp3", "B", "Bob", "Two", 62000);
        c = FakeMediaProvider.addAudio("/music/x/sub/c.mp3", "C", "Ann", "One", 63000);
    }

    @Test
    public void playlistIsCreatedFilledReorderedEmptiedAndDeleted() {
        long id = MusicUtils.createPlaylist(app, "Road");
        assertEquals("Road", MusicUtils.getPlaylistName(app, id));
        MusicUtils.addToPlaylist(app, new long[]{a, b}, id);
        // A second add appends after the existing members rather than replacing them.
        MusicUtils.addToPlaylist(app, new long[]{c}, id);
        assertArrayEquals(new long[]{a, b, c}, MusicUtils.getPlaylistTrackIds(app, id));
        // reordering goes through MediaStore directly (PlaylistAdapter2.onItemMove)
        MediaStore.Audio.Playlists.Members.moveItem(app.getContentResolver(), id, 2, 0);
        // Moving the member at index 2 to index 0 turns a, b, c into c, a, b. The artwork list
        // then keeps each album once, in order of first appearance, so c's album also stands for
        // a.
        assertArrayEquals(new long[]{c, a, b}, MusicUtils.getSongListForPlaylist(app, id));
        assertArrayEquals(new long[]{albumOf(c), albumOf(b)}, MusicUtils.getPlaylistArtworkIds(app, id));
        MusicUtils.clearPlaylist(app, id);
        assertEquals(0, MusicUtils.getPlaylistTrackIds(app, id).length);
        // Deleting the playlist row directly leaves nothing for getPlaylistName to find, so it
        // returns null.
        app.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, id), null, null);
        assertNull(MusicUtils.getPlaylistName(app, id));
    }

    @Test
    public void deletingTracksRemovesFileRowFavouriteAndHistory() throws Exception {
        File file = new File(app.getFilesDir(), "d.mp3");
        assertTrue(file.createNewFile());
        long d = FakeMediaProvider.addAudio(file.getPath(), "D", "Dee", "Four", 1000);
        FavoritesManager store = FavoritesManager.getInstance(app);
        store.addFavorite(d);
        store.addFavorite(a);
        store.addPlay(d);
        MusicUtils.deleteTracks(app, new long[]{d});
        assertFalse(file.exists());
        // Four rows existed once d was added, so three left means only d's row went.
        assertEquals(3, FakeMediaProvider.count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        // Only d's favourite and its play are dropped; a stays a favourite.
        assertArrayEquals(new long[]{a}, store.getFavoriteIds());
        assertEquals(0, store.getRecentIds().length);
    }

    @Test
    public void favouritesAndHistoryListOnlyTracksStillInTheLibrary() {
        FavoritesManager store = FavoritesManager.getInstance(app);
        store.addFavorite(c);
        // 999 matches no track, so it is favourited and played but never listed.
        store.addFavorite(999);
        store.addFavorite(a);
        store.addPlay(b);
        store.addPlay(999);
        store.addPlay(a);
        assertArrayEquals(new long[]{c, a}, MusicUtils.getFavoriteTracks(app));
        assertEquals(2, MusicUtils.getFavoritesCount(app));
        // c and a share an album: the artwork list holds it once
        assertArrayEquals(new long[]{albumOf(a)}, MusicUtils.getFavoriteArtworkIds(app));
        // Plays come back newest first and skip 999: a was played last, then b.
        assertArrayEquals(new long[]{a, b}, MusicUtils.getRecentlyPlayedIds(app));
        assertArrayEquals(new long[]{albumOf(a), albumOf(b)}, MusicUtils.getRecentlyPlayedArtworkIds(app));
    }

    @Test
    public void idListsOfAlbumArtistGenreAndFolder() {
        assertArrayEquals(new long[]{a, c}, MusicUtils.getAlbumTrackIds(app, albumOf(a)));
        assertEquals(2, MusicUtils.getAlbumSongCount(app, albumOf(a)));
        long ann = artistOf(a);
        assertArrayEquals(new long[]{a, c}, MusicUtils.getSongListForArtist(app, ann));
        assertEquals(2, MusicUtils.getArtistSongCount(app, ann));
        // The genre is given b and c as members, and its id list follows that order.
        long genre = FakeMediaProvider.addGenre("Jazz", b, c);
        assertArrayEquals(new long[]{b, c}, MusicUtils.getSongIdsForGenre(app, genre));
        // a folder holds only the tracks directly inside it
        assertArrayEquals(new long[]{a, b}, MusicUtils.getFolderTrackIds(app, "/music/x"));
        assertArrayEquals(new long[]{albumOf(a), albumOf(b)}, MusicUtils.getFolderArtworkIds(app, "/music/x"));
        assertEquals(albumOf(b), MusicUtils.getAlbumIdForTrack(app, b));
        // A track id that matches no row gives -1 instead of an album id.
        assertEquals(-1, MusicUtils.getAlbumIdForTrack(app, 999));
    }

    @Test
    public void sharesOneTrackWithSendAndSeveralWithSendMultiple() {
        MusicUtils.shareTracks(app, new long[]{a});
        // The started activity carries the share intent in EXTRA_INTENT, the way a chooser wraps
        // its target, so it is unwrapped before checking.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uriOf(a), send.getParcelableExtra(Intent.EXTRA_STREAM));

        MusicUtils.shareTracks(app, new long[]{a, b});
        Intent multiple = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, multiple.getAction());
        ArrayList<Uri> uris = multiple.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Several tracks go out as a list of content URIs in EXTRA_STREAM, in the order given.
        assertEquals(uriOf(b), uris.get(1));
    }

    @Test
    public void formatsMinutesBelowAnHourAndHoursFromThere() {
        // Below an hour the form is minutes and two-digit seconds, so 3599 seconds shows as 59:59;
        // at 3600 an hour field is added.
        assertEquals("0:05", MusicUtils.formatTime(app, 5));
        assertEquals("59:59", MusicUtils.makeTimeString(app, 3599));
        assertEquals("1:00:00", MusicUtils.formatDuration(app, 3600));
        // Counts use singular or plural wording: 1 song, but 3 songs.
        assertEquals("1 song", MusicUtils.formatSongCount(app, 1));
        assertEquals("3 songs", MusicUtils.makeCountLabel(app, 3));
        assertEquals("2 albums", MusicUtils.formatAlbumCount(app, 2));
    }

    private long albumOf(long track) {
        return MusicUtils.getAlbumIdForTrack(app, track);
    }

    private long artistOf(long track) {
        // Reads the artist id column of the track's row; only seeded tracks are passed, so a row
        // is present.
        try (android.database.Cursor cursor = app.getContentResolver().query(uriOf(track),
                new String[]{MediaStore.Audio.Media.ARTIST_ID}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    private static Uri uriOf(long track) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track);
    }
}
