/*
 * Loads the tracks under one folder through TrackLoader's shared projection and reader, adding the
 * file path column and passing the folder path along.
 */
package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.provider.MediaStore;

import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.util.MusicUtils;

import java.util.Arrays;
import java.util.List;

/** The music tracks that lie directly in a folder (not in its subfolders). */
public class FolderSongsLoader extends ContextLoader<List<Song>> {

    private final String path;

    public FolderSongsLoader(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    public List<Song> loadInBackground() {
        final Context context = getContext();
        // The copy is one slot longer, so DATA lands at the last index; the shared PROJECTION
        // array is left untouched.
        final String[] projection = Arrays.copyOf(TrackLoader.PROJECTION, TrackLoader.PROJECTION.length + 1);
        projection[TrackLoader.PROJECTION.length] = MediaStore.Audio.Media.DATA;
        // The pattern path + "/%" matches files at any depth. For /m/a it matches both /m/a/x.mp3
        // and /m/a/b/y.mp3, so this query alone is wider than the folder.
        return TrackLoader.readSongs(context, MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, TrackLoader.MUSIC + " AND " + MediaStore.Audio.Media.DATA + " LIKE ?",
                new String[]{path + "/%"},
                getSortOrder(context, "folders_song_sort_order_key", MediaStore.Audio.Media.TITLE_KEY)), true, path);
    }
}
