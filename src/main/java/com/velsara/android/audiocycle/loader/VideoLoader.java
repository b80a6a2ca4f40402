/*
 * Queries titled videos from the media store and turns each row into a VideoItem with a
 * display-ready duration. With a folder set, an SQL LIKE first narrows the rows to paths under
 * that folder. A check of each row's parent directory then keeps only the files directly inside
 * it.
 */
package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velsara.android.audiocycle.model.VideoItem;
import com.velsara.android.audiocycle.util.MusicUtils;

import java.io.File;
import java.util.ArrayList;

/** Titled videos of the media store, all of them or (FolderVideoLoader) those directly in one folder. */
public class VideoLoader extends ContextLoader<ArrayList<VideoItem>> {

    /**
     * Read by index in the loop below: 0 is the id, 1 the title, 2 the file path and 3 the
     * duration in milliseconds.
     */
    private static final String[] PROJECTION = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION
    };

    private final String sortOrder;
    private final String folder;

    /** @param sortOrder ORDER BY over the video columns, or null for by title */
    public VideoLoader(Context context, String sortOrder) {
        this(context, sortOrder, null);
    }

    /**
     * This constructor is package-private, so only code in this package can set a folder. A null
     * folder lists every titled video.
     */
    VideoLoader(Context context, String sortOrder, String folder) {
        super(context);
        this.sortOrder = sortOrder;
        this.folder = folder;
    }

    @Override
    public ArrayList<VideoItem> loadInBackground() {
        final Context context = getContext();
        final ArrayList<VideoItem> videos = new ArrayList<>();
        String selection = MediaStore.Video.Media.TITLE + " != ''";
        String[] args = null;
        if (folder != null) {
            // LIKE also matches files in subfolders, such as folder/sub/x.mp4. The exact parent
            // check in the loop is what removes them.
            selection += " AND " + MediaStore.Video.Media.DATA + " LIKE ?";
            args = new String[]{folder + "/%"};
        }
        final Cursor cursor = MusicUtils.query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                selection, args, sortOrder != null ? sortOrder : MediaStore.Video.Media.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String path = cursor.getString(2);
                // Compares the whole parent path, so /a/b/clip.mp4 is kept for folder /a/b but
                // skipped for folder /a.
                if (folder != null && !folder.equals(new File(path).getParent())) {
                    continue;
                }
                // Milliseconds are cut to whole seconds. Anything under one second shows as an
                // empty string rather than a formatted zero.
                final int duration = (int) (cursor.getLong(3) / 1000);
                videos.add(new VideoItem(cursor.getLong(0), cursor.getString(1), path,
                        duration == 0 ? "" : MusicUtils.formatDuration(context, duration)));
            }
            cursor.close();
        }
        return videos;
    }
}
