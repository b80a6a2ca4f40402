/*
 * Lists genres from MediaStore and drops those with no qualifying tracks. A second query over each
 * genre's member table counts its tracks, so a load costs one query plus one more per genre.
 */
package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velsara.android.audiocycle.model.GenreItem;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Genres that hold tracks, each with the number of tracks its track list shows, in the order of
 * {@code genres_sort_order_key}.
 */
public class GenreLoader extends ContextLoader<List<GenreItem>> {

    public GenreLoader(Context context) {
        super(context);
    }

    @Override
    public List<GenreItem> loadInBackground() {
        final Context context = getContext();
        final List<GenreItem> genres = new ArrayList<>();
        final Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null,
                getSortOrder(context, "genres_sort_order_key", MediaStore.Audio.Genres.DEFAULT_SORT_ORDER));
        if (cursor != null) {
            // The threshold is read once and passed to every count, so all genres are judged the
            // same way.
            final int minSeconds = Prefs.getIgnoreShortTracksMinSeconds(context);
            while (cursor.moveToNext()) {
                // A count of zero hides the genre: with a 30 s minimum, a genre holding only one
                // 20 s track does not appear.
                final int songCount = countSongs(context, cursor.getLong(0), minSeconds);
                if (songCount > 0) {
                    genres.add(new GenreItem(cursor.getLong(0), cursor.getString(1), songCount));
                }
            }
            cursor.close();
        }
        return genres;
    }

    // the tracks TrackLoader lists for the genre
    private static int countSongs(Context context, long genreId, int minSeconds) {
        // This uses the same MUSIC selection and duration rule as FolderLoader. The division
        // truncates, so with minSeconds 30 a 30 500 ms track gives 30 and is not counted.
        final Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                new String[]{MediaStore.Audio.Media.DURATION}, TrackLoader.MUSIC, null, null);
        int count = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final long durationMs = cursor.getLong(0);
                if (durationMs > 0 && durationMs / 1000 > minSeconds) {
                    count++;
                }
            }
            cursor.close();
        }
        return count;
    }
}
