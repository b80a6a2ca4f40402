/*
 * Groups titled media-store videos by parent directory and returns one Folder per directory with
 * its video count. Rows arrive sorted by file path, and the LinkedHashMap keeps each directory in
 * the order its first video appeared.
 */
package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velsara.android.audiocycle.model.Folder;
import com.velsara.android.audiocycle.util.MusicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The folders that hold videos (the video library's folders page), by path, with their video counts. */
public class VideoFolderLoader extends ContextLoader<ArrayList<Folder>> {

    public VideoFolderLoader(Context context) {
        super(context);
    }

    @Override
    public ArrayList<Folder> loadInBackground() {
        final Map<String, Integer> counts = new LinkedHashMap<>();
        final Cursor cursor = MusicUtils.query(getContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, MediaStore.Video.Media.TITLE + " != ''", null,
                MediaStore.Video.Media.DATA);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String data = cursor.getString(0);
                // A null path, or a bare name with no parent, is skipped and counts toward no
                // folder.
                final String parent = data == null ? null : new File(data).getParent();
                if (parent != null) {
                    final Integer count = counts.get(parent);
                    // The first sighting stores 1 and each later one adds one, so three videos in
                    // /sdcard/Movies give a count of 3.
                    counts.put(parent, count == null ? 1 : count + 1);
                }
            }
            cursor.close();
        }
        final ArrayList<Folder> folders = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // The display name is the last path segment (/sdcard/Movies gives Movies), and the
            // full path is kept alongside it.
            folders.add(new Folder(new File(entry.getKey()).getName(), entry.getKey(), entry.getValue()));
        }
        return folders;
    }
}
