/*
 * Builds the playlists page list: four fixed entries for the smart lists, then one entry per
 * MediaStore playlist with a nonempty name. Each user playlist needs an extra lookup of its track
 * ids to get its count.
 */
package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.model.Playlist;
import com.velsara.android.audiocycle.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlists page: first the four smart lists (favourites, recently added, recently played, most played;
 * negative ids, opened by position), then the user playlists by name with their track counts.
 */
public class PlaylistLoader extends ContextLoader<List<Playlist>> {

    /**
     * The four smart lists are always added first, so they sit at positions 0 to 3, each with its
     * own negative id.
     */
    public static final long FAVOURITES_ID = -1;
    public static final long RECENTLY_ADDED_ID = -2;
    public static final long RECENTLY_PLAYED_ID = -3;
    public static final long MOST_PLAYED_ID = -4;

    public PlaylistLoader(Context context) {
        super(context);
    }

    @Override
    public List<Playlist> loadInBackground() {
        final Context context = getContext();
        final List<Playlist> playlists = new ArrayList<>();
        // The smart lists get 0 as their count; their contents are not counted here.
        playlists.add(new Playlist(FAVOURITES_ID, context.getString(R.string.playlist_favorites), 0));
        playlists.add(new Playlist(RECENTLY_ADDED_ID, context.getString(R.string.recentlyadded), 0));
        playlists.add(new Playlist(RECENTLY_PLAYED_ID, context.getString(R.string.recent_played), 0));
        playlists.add(new Playlist(MOST_PLAYED_ID, context.getString(R.string.most_played), 0));
        final Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                MediaStore.Audio.Playlists.NAME + " != ''", null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
        // Without a cursor, only the four smart entries are returned.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(0);
                // The count is the length of the playlist's track-id array, which means one extra
                // lookup per playlist, so many playlists slow the load.
                playlists.add(new Playlist(id, cursor.getString(1), MusicUtils.getPlaylistTrackIds(context, id).length));
            }
            cursor.close();
        }
        return playlists;
    }
}
