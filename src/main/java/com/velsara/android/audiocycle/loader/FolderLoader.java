/*
 * Groups the music tracks by parent directory and counts them, giving one Folder per directory.
 * Folders come out in the order their first track appears in the sorted cursor, which the
 * LinkedHashMap preserves.
 */
package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velsara.android.audiocycle.model.Folder;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Folders that directly hold music tracks, with the number of tracks their list shows. The tracks are read
 * in the order of {@code folders_sort_order_key} and each folder takes the place of its first track.
 */
public class FolderLoader extends ContextLoader<List<Folder>> {

    public FolderLoader(Context context) {
        super(context);
    }

    @Override
    public List<Folder> loadInBackground() {
        final Context context = getContext();
        // Insertion order is what places each folder where its first track sorts; a plain HashMap
        // would lose that order.
        final Map<String, Integer> counts = new LinkedHashMap<>();
        final Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, TrackLoader.MUSIC, null,
                getSortOrder(context, "folders_sort_order_key", MediaStore.Audio.Media.DATA));
        if (cursor != null) {
            final int minSeconds = Prefs.getIgnoreShortTracksMinSeconds(context);
            while (cursor.moveToNext()) {
                final String data = cursor.getString(0);
                final long durationMs = cursor.getLong(1);
                final String parent = data == null ? null : new File(data).getParent();
                // Tracks with no path or a non-positive duration are skipped. So are tracks no
                // longer than the minimum, since the integer division truncates: with minSeconds
                // 30, a 30 999 ms track gives 30 and is dropped, while a 31 000 ms track counts.
                if (parent != null && durationMs > 0 && durationMs / 1000 > minSeconds) {
                    final Integer count = counts.get(parent);
                    counts.put(parent, count == null ? 1 : count + 1);
                }
            }
            cursor.close();
        }
        final List<Folder> folders = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // The name is the last path component (/sdcard/Music/Rock gives Rock), and the full
            // path goes with it.
            folders.add(new Folder(new File(entry.getKey()).getName(), entry.getKey(), entry.getValue()));
        }
        return folders;
    }
}
