/*
 * Checks the music list loaders against five tracks added in setUp. Bell, Echo and Intro are Zed's
 * album Zulu in /music/rock; Alpha is Amy's Arc in /music/pop; Drums has an unknown artist and
 * album in /music/pop/live. Durations, years and added times are chosen so that each sort key
 * gives a different order. Intro is 8 s, under the 10 s limit of the ignore-short-tracks pref "2",
 * and Echo was added 100 days ago, outside the recently-added window. Tests change sort-order
 * prefs between loads and rebuild loaders so every load reads the current prefs.
 */
package com.velsara.android.audiocycle.loader;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.velsara.android.audiocycle.model.Album;
import com.velsara.android.audiocycle.model.Artist;
import com.velsara.android.audiocycle.model.Folder;
import com.velsara.android.audiocycle.model.GenreItem;
import com.velsara.android.audiocycle.model.Playlist;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicLoadersTest {

    private Application app;
    private long bell, echo, alpha, drums, intro;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        // date_added is stored in seconds, hence the division; now - 10 means ten seconds ago, and
        // Echo's offset of 8,640,000 s is 100 days.
        long now = System.currentTimeMillis() / 1000;
        bell = add("/music/rock/bell.mp3", "Bell", "Zed", "Zulu", 1, 2001, 200_000, now - 10);
        echo = add("/music/rock/echo.mp3", "Echo", "Zed", "Zulu", 2, 2001, 100_000, now - 100 * 24 * 3600);
        alpha = add("/music/pop/alpha.mp3", "Alpha", "Amy", "Arc", 1, 1999, 300_000, now - 20);
        drums = add("/music/pop/live/drums.mp3", "Drums", "<unknown>", "<unknown>", 1, 2010, 150_000, now - 30);
        intro = add("/music/rock/intro.mp3", "Intro", "Zed", "Zulu", 3, 2001, 8_000, now - 5);
    }

    /**
     * Inserts one audio row and returns the id the provider gave it; the tests keep these ids to
     * build genres and playlists.
     */
    private long add(String path, String title, String artist, String album, int track, int year, long durationMs,
                     long dateAdded) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("title", title);
        v.put("artist", artist);
        v.put("album", album);
        v.put("track", track);
        v.put("year", year);
        v.put("duration", durationMs);
        v.put("date_added", dateAdded);
        return FakeMediaProvider.addAudio(v);
    }

    private void pref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song s : songs) {
            titles.add(s.title);
        }
        return titles;
    }

    @Test
    public void allTracksFollowTheirSortKeyAndSkipShortTracks() {
        // With no prefs set every track loads, Intro included, in title order.
        List<Song> songs = new TrackLoader(app, null, null, null, null).loadInBackground();
        assertEquals(Arrays.asList("Alpha", "Bell", "Drums", "Echo", "Intro"), titles(songs));
        Song drumsSong = songs.get(2);
        // The "<unknown>" artist and album come back as readable labels, and 150,000 ms is shown
        // as 2:30.
        assertEquals("Unknown artist", drumsSong.artist);
        assertEquals("Unknown album", drumsSong.album);
        assertEquals("2:30", drumsSong.duration);

        // By duration descending the order is Alpha 300 s, Bell 200 s, Drums 150 s, Echo 100 s;
        // Intro (8 s) drops out under the 10 s limit.
        pref("tracks_sort_order_key", "duration DESC");
        pref("pref_key_ignore_short_tracks", "2"); // 10 s
        assertEquals(Arrays.asList("Alpha", "Bell", "Drums", "Echo"),
                titles(new TrackLoader(app, null, null, null, null).loadInBackground()));
    }

    @Test
    public void detailListsSelectTheirTracksInTheirOwnOrder() {
        // Entry 1 of the default list is Bell, so its albumId is Zulu's id.
        String zulu = String.valueOf(new TrackLoader(app, null, null, null, null).loadInBackground().get(1).albumId);
        // Filtering by album gives Zulu's three tracks; Bell, Echo, Intro is both their track
        // order and their title order.
        assertEquals(Arrays.asList("Bell", "Echo", "Intro"), titles(new TrackLoader(app, null, null, zulu, null).loadInBackground()));
        pref("albums_song_sort_order_key", "title_key DESC");
        assertEquals(Arrays.asList("Intro", "Echo", "Bell"), titles(new TrackLoader(app, null, null, zulu, null).loadInBackground()));

        // The artist id of Zulu's first track is Zed's.
        String zed = String.valueOf(new TrackLoader(app, null, null, zulu, null).loadInBackground().get(0).artistId);
        pref("artists_song_sort_order_key", "duration");
        // The artist's list uses its own pref: by ascending duration Intro 8 s, Echo 100 s, Bell
        // 200 s.
        assertEquals(Arrays.asList("Intro", "Echo", "Bell"), titles(new TrackLoader(app, null, null, null, zed).loadInBackground()));

        // The genre's members are added as Echo, Alpha, Bell, but the default result is in title
        // order rather than insertion order.
        long rock = FakeMediaProvider.addGenre("Rock", echo, alpha, bell);
        assertEquals(Arrays.asList("Alpha", "Bell", "Echo"),
                titles(new TrackLoader(app, String.valueOf(rock), null, null, null).loadInBackground()));
        pref("genres_song_sort_order_key", "year DESC, title_key");
        // Year descending puts the 2001 tracks first, with title breaking the tie (Bell before
        // Echo), then Alpha from 1999.
        assertEquals(Arrays.asList("Bell", "Echo", "Alpha"),
                titles(new TrackLoader(app, String.valueOf(rock), null, null, null).loadInBackground()));

        // the last four weeks, newest first; Echo is older
        assertEquals(Arrays.asList("Intro", "Bell", "Alpha", "Drums"),
                titles(new TrackLoader(app, null, "recentlyadded", null, null).loadInBackground()));
    }

    @Test
    public void albumsArtistsAndGenresCountTheirTracksInTheirSortOrder() {
        // Three albums: "<unknown>", Arc and Zulu.
        List<Album> albums = new AlbumLoader(app, null).loadInBackground();
        assertEquals(3, albums.size());
        assertEquals("Unknown album", albums.get(0).name); // "<unknown>" sorts first
        assertEquals("Arc", albums.get(1).name);
        assertEquals("Zulu", albums.get(2).title);
        assertEquals(3, albums.get(2).songCount);
        assertEquals("2001", albums.get(2).year);
        // By year descending: the unknown album (2010), Zulu (2001), Arc (1999).
        pref("albums_sort_order_key", "minyear DESC");
        albums = new AlbumLoader(app, null).loadInBackground();
        assertEquals(Arrays.asList("Unknown album", "Zulu", "Arc"),
                Arrays.asList(albums.get(0).name, albums.get(1).name, albums.get(2).name));

        List<Artist> artists = new ArtistLoader(app).loadInBackground();
        assertEquals(Arrays.asList("Unknown artist", "Amy", "Zed"),
                Arrays.asList(artists.get(0).name, artists.get(1).name, artists.get(2).name));
        pref("artists_sort_order_key", "number_of_tracks DESC");
        // By track count descending Zed leads with three tracks on one album.
        Artist top = new ArtistLoader(app).loadInBackground().get(0);
        assertEquals("Zed", top.name);
        assertEquals(3, top.songCount);
        assertEquals(1, top.albumCount);

        pref("pref_key_ignore_short_tracks", "2");
        // With the short-track pref on, a genre whose only member is Intro has no tracks left and
        // is not listed.
        FakeMediaProvider.addGenre("Jazz", intro);      // only a short track: left out
        FakeMediaProvider.addGenre("Blues", bell, echo, intro);
        FakeMediaProvider.addGenre("Pop", alpha);
        List<GenreItem> genres = new GenreLoader(app).loadInBackground();
        assertEquals(2, genres.size());
        assertEquals("Blues", genres.get(0).name);
        // Blues counts Bell and Echo but not Intro, so its count is 2.
        assertEquals(2, genres.get(0).songCount);
        pref("genres_sort_order_key", "name DESC");
        // Name descending puts Pop ahead of Blues.
        assertEquals("Pop", new GenreLoader(app).loadInBackground().get(0).name);
    }

    @Test
    public void foldersHoldTheirDirectTracks() {
        // Each folder counts only the tracks directly in it, and the default order is by path:
        // /music/pop (Alpha), /music/pop/live (Drums), /music/rock (three tracks).
        List<Folder> folders = new FolderLoader(app).loadInBackground();
        assertEquals(3, folders.size());
        assertEquals("pop", folders.get(0).getName());
        assertEquals("/music/pop/live", folders.get(1).getPath());
        assertEquals(3, folders.get(2).getSongCount());
        pref("folders_sort_order_key", "_data DESC");
        // Path descending puts /music/rock first.
        assertEquals("rock", new FolderLoader(app).loadInBackground().get(0).getName());

        // The folder's songs exclude Drums, which sits in the subfolder live.
        assertEquals(Arrays.asList("Alpha"), titles(new FolderSongsLoader(app, "/music/pop").loadInBackground()));
        pref("folders_song_sort_order_key", "date_added DESC");
        // Newest first by date_added: Intro (5 s ago), Bell (10 s), Echo (100 days).
        assertEquals(Arrays.asList("Intro", "Bell", "Echo"),
                titles(new FolderSongsLoader(app, "/music/rock").loadInBackground()));
    }

    @Test
    public void playlistsPageAndPlaylistTracks() {
        long mix = FakeMediaProvider.addPlaylist("Mix", echo, alpha, intro);
        FakeMediaProvider.addPlaylist("Calm", bell);

        List<Playlist> playlists = new PlaylistLoader(app).loadInBackground();
        // Four built-in lists come first, then the user playlists by name; Calm precedes Mix even
        // though Mix was created first.
        assertEquals(6, playlists.size());
        assertEquals(Arrays.asList("Favourites", "Recently added", "Recently played", "Most played", "Calm", "Mix"),
                Arrays.asList(playlists.get(0).name, playlists.get(1).name, playlists.get(2).name,
                        playlists.get(3).name, playlists.get(4).name, playlists.get(5).name));
        // Built-in entries carry negative ids and user playlists non-negative ones, as at indexes
        // 3 and 4.
        assertEquals(true, playlists.get(3).id < 0 && playlists.get(4).id >= 0);
        assertEquals(3, playlists.get(5).songCount);

        // every member, short ones too, in play order; moving and removing go by position and member id
        pref("pref_key_ignore_short_tracks", "2");
        // Moving position 2 to 0 turns Echo, Alpha, Intro into Intro, Echo, Alpha.
        MediaStore.Audio.Playlists.Members.moveItem(app.getContentResolver(), mix, 2, 0);
        List<Song> songs = new PlaylistSongsLoader(app, String.valueOf(mix)).loadInBackground();
        assertEquals(Arrays.asList("Intro", "Echo", "Alpha"), titles(songs));
        // Song.id is the audio id; the member row id is kept separately in playlistSongId, which
        // is what the delete below uses.
        assertEquals(echo, songs.get(1).id);
        app.getContentResolver().delete(android.content.ContentUris.withAppendedId(
                MediaStore.Audio.Playlists.Members.getContentUri("external", mix), songs.get(1).playlistSongId), null, null);
        assertEquals(Arrays.asList("Intro", "Alpha"),
                titles(new PlaylistSongsLoader(app, String.valueOf(mix)).loadInBackground()));
    }
}
