/*
 * Loads full Song rows for an ordered id list that a subclass supplies through getIds.
 * loadInBackground splits the ids into chunks of CHUNK and runs one media-store query per chunk
 * with an "_id IN (?, …)" selection. It collects the returned rows in a map keyed by audio id. A
 * final pass over the original ids rebuilds the list in their order and drops ids the media store
 * no longer returns.
 */
package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velsara.android.audiocycle.favorites.FavoritesManager;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.util.MusicUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks listed in the app's own store (favourites, play history), in the store's order. Ids whose track is no
 * longer in the media store are left out.
 */
abstract class StoreSongsLoader extends ContextLoader<List<Song>> {

    // SQLite allows at most 999 arguments in one statement
    private static final int CHUNK = 500;

    StoreSongsLoader(Context context) {
        super(context);
    }

    /** The track ids in list order. */
    abstract long[] getIds(FavoritesManager store);

    @Override
    public List<Song> loadInBackground() {
        final Context context = getContext();
        final long[] ids = getIds(FavoritesManager.getInstance(context));
        final Map<Long, Song> found = new HashMap<>();
        // Chunks of 500: 1200 ids give queries over indices 0..499, 500..999 and 1000..1199. An
        // empty array runs no query and yields an empty list.
        for (int start = 0; start < ids.length; start += CHUNK) {
            final int end = Math.min(ids.length, start + CHUNK);
            final StringBuilder selection = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
            final String[] args = new String[end - start];
            for (int i = start; i < end; i++) {
                // Only the first placeholder has no comma, so three ids build "_id IN (?,?,?)".
                selection.append(i == start ? "?" : ",?");
                args[i - start] = String.valueOf(ids[i]);
            }
            selection.append(')');
            final Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    TrackLoader.PROJECTION, selection.toString(), args, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final Song song = TrackLoader.readSong(context, cursor);
                    // Rows come back in no set order (the sort order is null), so they are keyed
                    // by id for the ordering pass below.
                    found.put(song.id, song);
                }
                cursor.close();
            }
        }
        final List<Song> songs = new ArrayList<>(found.size());
        // This walks the ids rather than the map, so the result follows getIds order. An id listed
        // twice appears twice, and both entries are the same Song object.
        for (long id : ids) {
            final Song song = found.get(id);
            if (song != null) {
                songs.add(song);
            }
        }
        return songs;
    }
}
