/*
 * Keeps an in-memory SQLite database shaped like the platform media store and serves it through
 * the ContentProvider calls for Robolectric tests. A URI goes through MATCHER to a code. query
 * maps that code to a table or view and adds WHERE terms taken from path segments. insert fills
 * derived columns before writing, while update and delete share target() to pick a base table and
 * WHERE clause. The static instance ties the static helpers to the most recently created provider,
 * so onCreate must have run before any helper. Views compute albums and artists from audio rows,
 * and triggers drop map rows whose track, playlist or genre is deleted.
 */
package com.velsara.android.audiocycle.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A stand-in for Android's media database, for tests. Register it with
 * {@code Robolectric.setupContentProvider(FakeMediaProvider.class, "media")}, then add rows with the static
 * helpers (or through the ContentResolver, as the app does).
 *
 * Serves, on any volume name ("external"):
 * audio/media[/id]; audio/albums[/id] and audio/artists[/id] (derived from the audio rows);
 * audio/genres[/id], audio/genres/id/members; audio/playlists[/id], audio/playlists/id/members[/memberId]
 * (an update of members/from?move=true with play_order=to is MediaStore.Audio.Playlists.Members.moveItem);
 * video/media[/id]; audio/albumart[/albumId] (insert album_id + _data, delete, open the file);
 * images/media[/id] (an inserted image gets a file in the cache dir, opened for reading or writing);
 * call "scan_file" (MediaScannerConnection): the audio row of that file takes the title, artist and album of its tags.
 * Queries honour projection, selection, selectionArgs and sortOrder.
 */
public class FakeMediaProvider extends ContentProvider {

    /**
     * Match codes, compared only with each other; each *_ID code is its list code's URI with a row
     * id appended.
     */
    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5, ARTIST_ID = 6,
            GENRES = 7, GENRE_ID = 8, GENRE_MEMBERS = 9, PLAYLISTS = 10, PLAYLIST_ID = 11,
            PLAYLIST_MEMBERS = 12, PLAYLIST_MEMBER_ID = 13, VIDEO = 14, VIDEO_ID = 15, ALBUM_ART = 16, ALBUM_ART_ID = 17,
            IMAGES = 18, IMAGE_ID = 19;

    /**
     * A URI that matches no pattern yields NO_MATCH, which reaches the default branch that throws
     * in query, insert and target(), or the FileNotFoundException in openFile.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The leading "*" accepts any single volume segment, so "external", "internal" or any
        // other name reach the same tables and the volume is never read; the volume is segment 0,
        // which puts a genre or playlist id at segment 3.
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#", ARTIST_ID);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        MATCHER.addURI("media", "*/audio/genres/#", GENRE_ID);
        MATCHER.addURI("media", "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists/#/members/#", PLAYLIST_MEMBER_ID);
        MATCHER.addURI("media", "*/video/media", VIDEO);
        MATCHER.addURI("media", "*/video/media/#", VIDEO_ID);
        MATCHER.addURI("media", "*/audio/albumart", ALBUM_ART);
        MATCHER.addURI("media", "*/audio/albumart/#", ALBUM_ART_ID);
        MATCHER.addURI("media", "*/images/media", IMAGES);
        MATCHER.addURI("media", "*/images/media/#", IMAGE_ID);
    }

    /**
     * Shared track columns for audio_v and both member views, so member queries return the same
     * fields as audio/media; the *_key columns are lowercased on read, not stored, and _id is left
     * out so each view chooses its own.
     */
    private static final String AUDIO_COLUMNS = "a._data AS _data, a.title AS title, lower(a.title) AS title_key, "
            + "a.artist AS artist, lower(a.artist) AS artist_key, a.artist_id AS artist_id, a.album AS album, "
            + "lower(a.album) AS album_key, a.album_id AS album_id, a.duration AS duration, a.year AS year, "
            + "a.track AS track, a.date_added AS date_added, a.date_modified AS date_modified, "
            + "a.is_music AS is_music, a.mime_type AS mime_type, a._size AS _size, a._display_name AS _display_name";

    /**
     * Run in this order by onCreate. albums_v gives one row per album_id among is_music rows, its
     * artist taken from one of that album's rows, and the LEFT JOIN keeps albums without art with
     * album_art null. Rows with is_music 0 show in audio/media but in neither albums nor artists.
     * The triggers remove genre_map and playlist_map rows when their track, playlist or genre row
     * is deleted.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, artist TEXT, "
                    + "artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER DEFAULT 0, year INTEGER, "
                    + "track INTEGER DEFAULT 0, date_added INTEGER, date_modified INTEGER, is_music INTEGER DEFAULT 1, "
                    + "mime_type TEXT DEFAULT 'audio/mpeg', _size INTEGER DEFAULT 0, _display_name TEXT)",
            "CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)",
            "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, "
                    + "mime_type TEXT, date_added INTEGER, date_modified INTEGER, is_pending INTEGER DEFAULT 0)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
            "CREATE TABLE genre_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, genre_id INTEGER, audio_id INTEGER)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT, "
                    + "date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, "
                    + "audio_id INTEGER, play_order INTEGER)",
            "CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, "
                    + "duration INTEGER DEFAULT 0, date_added INTEGER, date_modified INTEGER, bucket_display_name TEXT, "
                    + "bucket_id INTEGER, _size INTEGER DEFAULT 0, resolution TEXT, mime_type TEXT DEFAULT 'video/mp4', "
                    + "_display_name TEXT)",
            "CREATE VIEW audio_v AS SELECT a._id AS _id, " + AUDIO_COLUMNS + " FROM audio a",
            "CREATE VIEW albums_v AS SELECT a.album_id AS _id, a.album_id AS album_id, a.album AS album, "
                    + "lower(a.album) AS album_key, a.artist AS artist, a.artist_id AS artist_id, "
                    + "lower(a.artist) AS artist_key, count(*) AS numsongs, count(*) AS number_of_songs, "
                    + "min(a.year) AS minyear, max(a.year) AS maxyear, art._data AS album_art "
                    + "FROM audio a LEFT JOIN album_art art ON art.album_id = a.album_id "
                    + "WHERE a.is_music = 1 GROUP BY a.album_id",
            "CREATE VIEW artists_v AS SELECT artist_id AS _id, artist, lower(artist) AS artist_key, "
                    + "count(DISTINCT album_id) AS number_of_albums, count(*) AS number_of_tracks "
                    + "FROM audio WHERE is_music = 1 GROUP BY artist_id",
            "CREATE VIEW genre_members_v AS SELECT a._id AS _id, a._id AS audio_id, g.genre_id AS genre_id, "
                    + AUDIO_COLUMNS + " FROM genre_map g JOIN audio a ON a._id = g.audio_id",
            "CREATE VIEW playlist_members_v AS SELECT p._id AS _id, p.audio_id AS audio_id, "
                    + "p.playlist_id AS playlist_id, p.play_order AS play_order, " + AUDIO_COLUMNS
                    + " FROM playlist_map p JOIN audio a ON a._id = p.audio_id",
            "CREATE TRIGGER audio_cleanup AFTER DELETE ON audio BEGIN "
                    + "DELETE FROM genre_map WHERE audio_id = old._id; "
                    + "DELETE FROM playlist_map WHERE audio_id = old._id; END",
            "CREATE TRIGGER playlists_cleanup AFTER DELETE ON playlists BEGIN "
                    + "DELETE FROM playlist_map WHERE playlist_id = old._id; END",
            "CREATE TRIGGER genres_cleanup AFTER DELETE ON genres BEGIN "
                    + "DELETE FROM genre_map WHERE genre_id = old._id; END",
    };

    /**
     * The newest provider, replaced by each onCreate and used by every static helper through
     * get().
     */
    private static FakeMediaProvider instance;

    /**
     * In-memory, so its rows exist only while this database stays open.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) opens an empty in-memory database, so each provider starts with no rows.
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        // After this, any older provider's database is closed, so only the newest instance can
        // still be used.
        if (instance != null) {
            instance.db.close(); // the previous test's database
        }
        instance = this;
        return true;
    }

    // ---- test helpers ------------------------------------------------------------------------------------

    /** Adds a music track; artist and album ids are shared by equal names. Returns the audio id. */
    public static long addAudio(String path, String title, String artist, String album, long durationMs) {
        // No artist_id or album_id is put here, so insert derives them: on an empty database,
        // ("/m/a.mp3", "A", "X", "Y", 1000) gets artist_id 1 and album_id 1, and a second track by
        // "X" on album "Z" gets artist_id 1 and album_id 2.
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("duration", durationMs);
        return addAudio(values);
    }

    /**
     * Adds an audio row from any of the audio columns. Missing artist_id/album_id are derived from the names,
     * date_added/date_modified default to now (seconds), _display_name to the file name of _data.
     */
    public static long addAudio(ContentValues values) {
        // Goes through insert rather than the database so the derived columns and the change
        // notice apply; parseId reads the row id appended to the returned URI.
        return ContentUris.parseId(get().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
    }

    /** Adds a video row; bucket (folder) name and id are derived from the path. Returns the video id. */
    public static long addVideo(String path, String title, long durationMs) {
        // Bucket and display-name columns are left for insert to derive from the path.
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", title);
        values.put("duration", durationMs);
        return addVideo(values);
    }

    /** Adds a video row from any of the video columns (missing bucket columns are derived from _data). */
    public static long addVideo(ContentValues values) {
        // The "external" volume segment of this URI fills the "*" in the match patterns.
        return ContentUris.parseId(get().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));
    }

    /** Adds a genre holding the given tracks. Returns the genre id. */
    public static long addGenre(String name, long... audioIds) {
        // The genre is inserted first because its id forms each member URI.
        FakeMediaProvider provider = get();
        ContentValues values = new ContentValues();
        values.put("name", name);
        long genreId = ContentUris.parseId(provider.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values));
        // A member whose audio id has no audio row is still stored, but it does not show in member
        // queries because genre_members_v uses an inner JOIN on audio.
        for (long audioId : audioIds) {
            ContentValues member = new ContentValues();
            member.put("audio_id", audioId);
            provider.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), member);
        }
        return genreId;
    }

    /** Adds a playlist holding the given tracks in this order (play_order 0, 1, ...). Returns the playlist id. */
    public static long addPlaylist(String name, long... audioIds) {
        // The playlist is inserted first because its id is part of every member URI.
        FakeMediaProvider provider = get();
        ContentValues values = new ContentValues();
        values.put("name", name);
        long playlistId = ContentUris.parseId(provider.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        for (int i = 0; i < audioIds.length; i++) {
            ContentValues member = new ContentValues();
            member.put("audio_id", audioIds[i]);
            // An explicit play_order skips insert's max+1 step; a repeated audio id gets its own
            // map row and position.
            member.put("play_order", i);
            provider.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), member);
        }
        return playlistId;
    }

    /** Sets the album_art path that the albums table reports for an album. */
    public static void setAlbumArt(long albumId, String path) {
        // album_id is the primary key and CONFLICT_REPLACE is used, so a second call for the same
        // album replaces the path instead of adding a row.
        ContentValues values = new ContentValues();
        values.put("album_id", albumId);
        values.put("_data", path);
        get().db.insertWithOnConflict("album_art", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The audio ids of a playlist in play order. */
    public static List<Long> playlistAudioIds(long playlistId) {
        // Reads playlist_map directly; an unknown playlist id gives an empty list, and a track
        // added twice appears twice.
        List<Long> ids = new ArrayList<>();
        try (Cursor c = get().db.rawQuery("SELECT audio_id FROM playlist_map WHERE playlist_id = ? ORDER BY play_order",
                new String[]{String.valueOf(playlistId)})) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    /** Number of rows in audio/media, video/media, ... (any URI this provider serves), for assertions. */
    public static int count(Uri uri) {
        // Counts what query returns for the URI, so for audio/albums it is the number of distinct
        // album_id values among music rows; URIs query does not serve, such as album art, throw.
        try (Cursor c = get().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Throws until onCreate has set instance, so helpers cannot run before registration.
     */
    private static FakeMediaProvider get() {
        if (instance == null) {
            throw new IllegalStateException("register FakeMediaProvider with Robolectric.setupContentProvider first");
        }
        return instance;
    }

    // ---- ContentProvider ---------------------------------------------------------------------------------

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Path-derived arguments go in first and selectionArgs after, matching SQLiteQueryBuilder,
        // which puts the appendWhere terms ahead of the caller's selection in the WHERE clause.
        List<String> args = new ArrayList<>();
        switch (match) {
            case AUDIO:
            case AUDIO_ID:
                builder.setTables("audio_v");
                break;
            case ALBUMS:
            case ALBUM_ID:
                builder.setTables("albums_v");
                break;
            case ARTISTS:
            case ARTIST_ID:
                builder.setTables("artists_v");
                break;
            case GENRES:
            case GENRE_ID:
                builder.setTables("genres");
                break;
            case GENRE_MEMBERS:
                builder.setTables("genre_members_v");
                builder.appendWhere("genre_id = ?");
                // Example: for external/audio/genres/5/members the segments are [external, audio,
                // genres, 5, members], so "5" is the genre id.
                args.add(uri.getPathSegments().get(3));
                break;
            case PLAYLISTS:
            case PLAYLIST_ID:
                builder.setTables("playlists");
                break;
            case PLAYLIST_MEMBERS:
            case PLAYLIST_MEMBER_ID:
                builder.setTables("playlist_members_v");
                builder.appendWhere("playlist_id = ?");
                args.add(uri.getPathSegments().get(3));
                // Without a caller sort order, members come back in DEFAULT_SORT_ORDER rather than
                // in whatever order SQLite returns.
                if (sortOrder == null) {
                    sortOrder = MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER;
                }
                break;
            case VIDEO:
            case VIDEO_ID:
                builder.setTables("video");
                break;
            case IMAGES:
            case IMAGE_ID:
                builder.setTables("images");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Row-id codes add an _id term, joined with AND when a parent term is already there. For
        // members/3 of playlist 7 this gives "playlist_id = ? AND _id = ?" with ["7", "3"], where
        // _id is the playlist_map row and not the track. For albums and artists, _id is album_id
        // or artist_id.
        if (match == AUDIO_ID || match == ALBUM_ID || match == ARTIST_ID || match == GENRE_ID
                || match == PLAYLIST_ID || match == PLAYLIST_MEMBER_ID || match == VIDEO_ID || match == IMAGE_ID) {
            if (!args.isEmpty()) {
                builder.appendWhere(" AND ");
            }
            builder.appendWhere("_id = ?");
            args.add(uri.getLastPathSegment());
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        // The provider does no grouping, and the caller's sortOrder, or the member default, is
        // passed through unchanged.
        Cursor cursor = builder.query(db, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
        // Lets loaders holding this cursor reload when notifyChange is called for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Derived columns are added to this copy, not to the caller's values.
        ContentValues v = new ContentValues(values);
        int match = MATCHER.match(uri);
        // In seconds, as the date columns are read as seconds.
        long now = System.currentTimeMillis() / 1000;
        long id;
        switch (match) {
            case AUDIO:
                String path = v.getAsString("_data");
                // A caller-given artist_id or album_id is kept as given; only a missing one is
                // looked up or allocated by name.
                if (!v.containsKey("artist_id")) {
                    v.put("artist_id", idFor("artist", v.getAsString("artist"), "artist_id"));
                }
                if (!v.containsKey("album_id")) {
                    v.put("album_id", idFor("album", v.getAsString("album"), "album_id"));
                }
                putIfMissing(v, "date_added", now);
                putIfMissing(v, "date_modified", now);
                // The display name is the last path component, so "/music/x/b.mp3" gives "b.mp3";
                // without _data it stays null.
                if (!v.containsKey("_display_name") && path != null) {
                    v.put("_display_name", new File(path).getName());
                }
                // insertOrThrow raises SQLException instead of returning -1, so values with an
                // unknown column fail the test at this point.
                id = db.insertOrThrow("audio", null, v);
                break;
            case GENRES:
                id = db.insertOrThrow("genres", null, v);
                break;
            case GENRE_MEMBERS:
                // The genre id comes from the URI and replaces any genre_id in the values.
                v.put("genre_id", Long.parseLong(uri.getPathSegments().get(3)));
                id = db.insertOrThrow("genre_map", null, v);
                break;
            case PLAYLISTS:
                putIfMissing(v, "date_added", now);
                putIfMissing(v, "date_modified", now);
                id = db.insertOrThrow("playlists", null, v);
                break;
            case PLAYLIST_MEMBERS:
                long playlistId = Long.parseLong(uri.getPathSegments().get(3));
                v.put("playlist_id", playlistId);
                if (!v.containsKey("play_order")) {
                    // Appends after the last entry: with orders 0, 1 and 2 the new member gets 3,
                    // and an empty playlist starts at 0.
                    v.put("play_order", longQuery("SELECT ifnull(max(play_order) + 1, 0) FROM playlist_map "
                            + "WHERE playlist_id = ?", String.valueOf(playlistId)));
                }
                id = db.insertOrThrow("playlist_map", null, v);
                break;
            case VIDEO:
                String videoPath = v.getAsString("_data");
                if (videoPath != null) {
                    // "/sdcard/Movies/a.mp4" gets bucket_display_name "Movies" and a bucket_id
                    // equal to the hashCode of "/sdcard/movies"; lowercasing gives one id to
                    // folders whose paths differ only in case.
                    File parent = new File(videoPath).getParentFile();
                    if (!v.containsKey("bucket_display_name") && parent != null) {
                        v.put("bucket_display_name", parent.getName());
                    }
                    if (!v.containsKey("bucket_id") && parent != null) {
                        v.put("bucket_id", parent.getPath().toLowerCase().hashCode());
                    }
                    if (!v.containsKey("_display_name")) {
                        v.put("_display_name", new File(videoPath).getName());
                    }
                }
                putIfMissing(v, "date_added", now);
                putIfMissing(v, "date_modified", now);
                id = db.insertOrThrow("video", null, v);
                break;
            case ALBUM_ART:
                // album_id is the INTEGER PRIMARY KEY, so the returned row id equals the album id
                // and the resulting URI is the albumart/<albumId> form that openFile accepts.
                id = db.insertWithOnConflict("album_art", null, v, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case IMAGES:
                // The row is inserted first to obtain its id, and then _data is set to
                // cache/images/<id>.jpg, replacing any _data the caller gave.
                id = db.insertOrThrow("images", null, v);
                File images = new File(getContext().getCacheDir(), "images");
                // Only the folder is made; the file is created when it is first opened in a
                // writing mode, and opening it for reading before that throws
                // FileNotFoundException.
                images.mkdirs();
                ContentValues file = new ContentValues();
                file.put("_data", new File(images, id + ".jpg").getPath());
                db.update("images", file, "_id = ?", new String[]{String.valueOf(id)});
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        // Each successful insert notifies on the URI it was given, member URIs included.
        notifyChange(uri);
        // For member URIs the appended id is the genre_map or playlist_map row id, not the track
        // id.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count;
        // In the move form, the last segment is a position in play order rather than a row id.
        // Example: members [a, b, c, d] moved with from 0 and play_order 2 become [b, c, a, d].
        if (match == PLAYLIST_MEMBER_ID && "true".equals(uri.getQueryParameter("move"))) {
            long playlistId = Long.parseLong(uri.getPathSegments().get(3));
            count = moveItem(playlistId, Integer.parseInt(uri.getLastPathSegment()), values.getAsInteger("play_order"));
        } else {
            // Any other update, including a member update without move=true, writes to the base
            // table that target() picks.
            Target target = target(uri, match, selection, selectionArgs);
            count = db.update(target.table, values, target.where, target.args);
        }
        // Observers are told only when at least one row changed.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting from audio, playlists or genres also clears map rows through the schema's
        // triggers.
        Target target = target(uri, MATCHER.match(uri), selection, selectionArgs);
        int count = db.delete(target.table, target.where, target.args);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        // Only albumart/<albumId> and images/<id> can be opened; parseMode turns the mode string
        // into open flags, with "r" giving read-only access.
        if (match == ALBUM_ART_ID || match == IMAGE_ID) {
            try (Cursor c = db.rawQuery(match == ALBUM_ART_ID ? "SELECT _data FROM album_art WHERE album_id = ?"
                    : "SELECT _data FROM images WHERE _id = ?", new String[]{uri.getLastPathSegment()})) {
                if (c.moveToFirst()) {
                    return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
                }
            }
        }
        // Reached for other URIs and for ids that have no row.
        throw new FileNotFoundException(uri.toString());
    }

    /** MediaStore.scanFile (what MediaScannerConnection calls): the row of the file takes its tags' names. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Methods other than scan_file return null, not an empty Bundle.
        if (!"scan_file".equals(method)) {
            return null;
        }
        Bundle result = new Bundle();
        // Every audio row whose _data canonicalises to arg is tagged, so
        // "/sdcard/Music/../Music/a.mp3" matches "/sdcard/Music/a.mp3". The catch covers the whole
        // loop, so one failing file stops the scan of the rows after it.
        try (Cursor c = db.rawQuery("SELECT _id, _data FROM audio", null)) {
            while (c.moveToNext()) {
                if (c.getString(1) != null && new File(c.getString(1)).getCanonicalPath().equals(arg)) {
                    Tag tag = AudioFileIO.read(new File(arg)).getTag();
                    if (tag != null) {
                        ContentValues v = new ContentValues();
                        v.put("title", tag.getFirst(FieldKey.TITLE));
                        v.put("artist", tag.getFirst(FieldKey.ARTIST));
                        // Ids are looked up after the new name is put, so a track renamed to an
                        // existing artist or album name joins that id.
                        v.put("artist_id", idFor("artist", v.getAsString("artist"), "artist_id"));
                        v.put("album", tag.getFirst(FieldKey.ALBUM));
                        v.put("album_id", idFor("album", v.getAsString("album"), "album_id"));
                        db.update("audio", v, "_id = ?", new String[]{c.getString(0)});
                        notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    }
                    // Set even when the file has no tag; with several matching rows the last one's
                    // URI is kept, and with none the Bundle stays empty.
                    result.putParcelable(Intent.EXTRA_STREAM,
                            ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
                }
            }
        } catch (Exception e) {
            // an unreadable file is left as it was, as the platform scanner does
        }
        return result;
    }

    /** Moves the entry at position {@code from} (in play order) to position {@code to}, shifting those between. */
    private int moveItem(long playlistId, int from, int to) {
        // Positions are indexes into this list ordered by play_order, not the stored play_order
        // values.
        String playlist = String.valueOf(playlistId);
        List<Long> members = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _id FROM playlist_map WHERE playlist_id = ? ORDER BY play_order",
                new String[]{playlist})) {
            while (c.moveToNext()) {
                members.add(c.getLong(0));
            }
        }
        // Any position outside 0..size-1, including on an empty playlist, changes nothing and
        // reports 0 rows.
        if (from < 0 || to < 0 || from >= members.size() || to >= members.size()) {
            return 0;
        }
        members.add(to, members.remove(from));
        // Rewrites play_order as 0..n-1 for every entry, closing gaps or duplicates; the method
        // reports 1 however many rows it rewrote.
        for (int i = 0; i < members.size(); i++) {
            ContentValues v = new ContentValues();
            v.put("play_order", i);
            db.update("playlist_map", v, "_id = ?", new String[]{String.valueOf(members.get(i))});
        }
        return 1;
    }

    /**
     * Result of target(): a base table, a WHERE clause that is null when every row of the table is
     * meant, and its arguments in order.
     */
    private static final class Target {
        String table;
        String where;
        String[] args;
    }

    /** The base table and WHERE clause an update or delete of this URI applies to. */
    private Target target(Uri uri, int match, String selection, String[] selectionArgs) {
        // Updates and deletes act on base tables rather than views, so albums, artists and album
        // art without an id are refused by the default branch.
        Target t = new Target();
        List<String> args = new ArrayList<>();
        String where = null;
        switch (match) {
            case AUDIO:
            case AUDIO_ID:
                t.table = "audio";
                break;
            case GENRES:
            case GENRE_ID:
                t.table = "genres";
                break;
            case GENRE_MEMBERS:
                t.table = "genre_map";
                where = "genre_id = ?";
                args.add(uri.getPathSegments().get(3));
                break;
            case PLAYLISTS:
            case PLAYLIST_ID:
                t.table = "playlists";
                break;
            case PLAYLIST_MEMBERS:
            case PLAYLIST_MEMBER_ID:
                t.table = "playlist_map";
                where = "playlist_id = ?";
                args.add(uri.getPathSegments().get(3));
                break;
            case VIDEO:
            case VIDEO_ID:
                t.table = "video";
                break;
            case IMAGES:
            case IMAGE_ID:
                t.table = "images";
                break;
            case ALBUM_ART_ID:
                t.table = "album_art";
                where = "album_id = ?";
                args.add(uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Cannot change " + uri);
        }
        // The path terms come first and the caller's selection is wrapped in parentheses, so an OR
        // inside it cannot widen the match. Example: deleting from playlists/7/members with
        // "audio_id = ?" and ["12"] gives "playlist_id = ? AND (audio_id = ?)" with ["7", "12"].
        if (match == AUDIO_ID || match == GENRE_ID || match == PLAYLIST_ID || match == PLAYLIST_MEMBER_ID
                || match == VIDEO_ID || match == IMAGE_ID) {
            where = where == null ? "_id = ?" : where + " AND _id = ?";
            args.add(uri.getLastPathSegment());
        }
        // An empty selection counts as none, and its selectionArgs are then not used.
        if (selection != null && !selection.isEmpty()) {
            where = where == null ? selection : where + " AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        t.where = where;
        t.args = args.toArray(new String[0]);
        return t;
    }

    /** The id already used for this name, or a new one. */
    private long idFor(String nameColumn, String name, String idColumn) {
        // The match is exact and case-sensitive, so "abba" and "ABBA" get different ids.
        if (name != null) {
            try (Cursor c = db.rawQuery("SELECT " + idColumn + " FROM audio WHERE " + nameColumn + " = ? LIMIT 1",
                    new String[]{name})) {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            }
        }
        // A new id is one more than the highest in use: with artists 1 and 2 present, a new name
        // gets 3. A null name gets a new id on each call, so tracks with null names do not share
        // one.
        return longQuery("SELECT ifnull(max(" + idColumn + "), 0) + 1 FROM audio");
    }

    private long longQuery(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            // The aggregate queries passed here each return exactly one row, so the result of
            // moveToFirst is not checked.
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static void putIfMissing(ContentValues v, String key, long value) {
        // A key present with a null value counts as present, so an explicit null is kept.
        if (!v.containsKey(key)) {
            v.put(key, value);
        }
    }

    private void notifyChange(Uri uri) {
        // No observer is passed to skip, so every observer registered for this URI is told.
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
