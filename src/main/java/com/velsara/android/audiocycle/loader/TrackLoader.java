package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Music tracks: of a genre, an album or an artist, the recently added ones (type "recentlyadded"), or all.
 * Each list is sorted by its own preference key.
 */
public class TrackLoader extends ContextLoader<List<Song>> {

    /** Tracks added within this time count as recently added. */
    static final long RECENTLY_ADDED_SECONDS = 4 * 7 * 24 * 3600;

    // read by readSongs in this order; the first column is the audio id
    static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION
    };

    static final String MUSIC = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''";

    private final String genreId;
    private final String type;
    private final String albumId;
    private final String artistId;

    public TrackLoader(Context context, String genreId, String type, String albumId, String artistId) {
        super(context);
        this.genreId = genreId;
        this.type = type;
        this.albumId = albumId;
        this.artistId = artistId;
    }

    @Override
    public List<Song> loadInBackground() {
        final Context context = getContext();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = PROJECTION;
        String selection = MUSIC;
        String[] args = null;
        final String sortOrder;
        if (genreId != null) {
            uri = MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(genreId));
            projection = PROJECTION.clone();
            projection[0] = MediaStore.Audio.Genres.Members.AUDIO_ID;
            sortOrder = getSortOrder(context, "genres_song_sort_order_key", MediaStore.Audio.Media.TITLE_KEY);
        } else if ("recentlyadded".equals(type)) {
            selection += " AND " + MediaStore.Audio.Media.DATE_ADDED + " > ?";
            args = new String[]{String.valueOf(System.currentTimeMillis() / 1000 - RECENTLY_ADDED_SECONDS)};
            sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
        } else if (albumId != null) {
            selection += " AND " + MediaStore.Audio.Media.ALBUM_ID + "=?";
            args = new String[]{albumId};
            sortOrder = getSortOrder(context, "albums_song_sort_order_key",
                    MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.TITLE_KEY);
        } else if (artistId != null) {
            selection += " AND " + MediaStore.Audio.Media.ARTIST_ID + "=?";
            args = new String[]{artistId};
            sortOrder = getSortOrder(context, "artists_song_sort_order_key", MediaStore.Audio.Media.TITLE_KEY);
        } else {
            sortOrder = getSortOrder(context, "tracks_sort_order_key", MediaStore.Audio.Media.TITLE_KEY);
        }
        return readSongs(context, MusicUtils.query(context, uri, projection, selection, args, sortOrder), true, null);
    }

    /**
     * Songs from a cursor over {@link #PROJECTION} (closed here). With {@code skipShort}, tracks without a
     * duration or not longer than the "ignore short tracks" setting are left out. With a {@code folder}, the
     * cursor has the file path as an extra last column and only the tracks directly in that folder are kept.
     */
    static List<Song> readSongs(Context context, Cursor cursor, boolean skipShort, String folder) {
        final List<Song> songs = new ArrayList<>();
        if (cursor == null) {
            return songs;
        }
        final int minSeconds = Prefs.getIgnoreShortTracksMinSeconds(context);
        try {
            while (cursor.moveToNext()) {
                final long durationMs = cursor.getLong(6);
                if (skipShort && (durationMs <= 0 || durationMs / 1000 <= minSeconds)) {
                    continue;
                }
                if (folder != null && !folder.equals(new File(cursor.getString(PROJECTION.length)).getParent())) {
                    continue;
                }
                songs.add(readSong(context, cursor));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    /** The song at the cursor's current row (columns as in {@link #PROJECTION}). */
    static Song readSong(Context context, Cursor cursor) {
        final int duration = (int) (cursor.getLong(6) / 1000);
        final String time = duration == 0 ? "" : MusicUtils.formatDuration(context, duration);
        return new Song(cursor.getLong(0), cursor.getLong(3), cursor.getString(1),
                orUnknown(context, cursor.getString(2), R.string.unknown_artist_name),
                cursor.getLong(5), time,
                orUnknown(context, cursor.getString(4), R.string.unknown_album_name));
    }

    /** The name, or the given "unknown" label when the media store has none. */
    static String orUnknown(Context context, String name, int unknownLabel) {
        return TextUtils.isEmpty(name) || MediaStore.UNKNOWN_STRING.equals(name) ? context.getString(unknownLabel) : name;
    }
}
