/*
 * Reads one row per album from the MediaStore albums table and builds an Album from each row. The
 * artist filter and the stored sort order go into the query itself, so the list arrives already in
 * its final order. ContextLoader keeps the list and reloads it when the media provider changes.
 */
package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.model.Album;
import com.velsara.android.audiocycle.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/** Albums, all of them or those of one artist, in the order of {@code albums_sort_order_key}. */
public class AlbumLoader extends ContextLoader<List<Album>> {

    /**
     * Null means the query gets no selection and no arguments, so every album is read.
     */
    private final String artistId;

    /** @param artistId the artist whose albums to load, or null for all albums */
    public AlbumLoader(Context context, String artistId) {
        super(context);
        this.artistId = artistId;
    }

    @Override
    public List<Album> loadInBackground() {
        final Context context = getContext();
        final List<Album> albums = new ArrayList<>();
        // The projection's order fixes the cursor indices 0 to 4 read below, so a new column
        // belongs at the end. The artist id is bound as a ? argument rather than joined into the
        // SQL text.
        final Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.FIRST_YEAR},
                artistId == null ? null : MediaStore.Audio.Albums.ARTIST_ID + "=?",
                artistId == null ? null : new String[]{artistId},
                getSortOrder(context, "albums_sort_order_key", MediaStore.Audio.Albums.DEFAULT_SORT_ORDER));
        // A null cursor gives an empty list, not null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                albums.add(new Album(cursor.getLong(0),
                        TrackLoader.orUnknown(context, cursor.getString(1), R.string.unknown_album_name),
                        TrackLoader.orUnknown(context, cursor.getString(2), R.string.unknown_artist_name),
                        cursor.getInt(3), cursor.getString(4)));
            }
            cursor.close();
        }
        return albums;
    }
}
