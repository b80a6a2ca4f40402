/*
 * Lists every artist from the MediaStore artists table, with the track and album counts the
 * provider keeps. The order is the stored preference, or the provider's default when none is set.
 * ContextLoader holds the result and reloads it when media changes.
 */
package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.model.Artist;
import com.velsara.android.audiocycle.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/** Artists with their track and album counts, in the order of {@code artists_sort_order_key}. */
public class ArtistLoader extends ContextLoader<List<Artist>> {

    public ArtistLoader(Context context) {
        super(context);
    }

    @Override
    public List<Artist> loadInBackground() {
        final Context context = getContext();
        final List<Artist> artists = new ArrayList<>();
        // There is no selection, so all artists are read. Indices 0 to 3 below follow this
        // projection's order.
        final Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_TRACKS, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS},
                null, null, getSortOrder(context, "artists_sort_order_key", MediaStore.Audio.Artists.DEFAULT_SORT_ORDER));
        // When the query gives no cursor, the list stays empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                artists.add(new Artist(cursor.getLong(0),
                        TrackLoader.orUnknown(context, cursor.getString(1), R.string.unknown_artist_name),
                        cursor.getInt(2), cursor.getInt(3)));
            }
            cursor.close();
        }
        return artists;
    }
}
