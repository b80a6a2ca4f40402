/*
 * Turns lists of VideoItem into parallel arrays of ids, titles and paths, and acts on videos by
 * their media store ids. It can share their content URIs through a chooser or delete their files
 * and rows. Counts are formatted with a plural resource, and list setup is passed on to
 * DisplayUtils.
 */
package com.velsara.android.audiocycle.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the video lists. */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * The id, title and path arrays all follow the list's order, so index i in each describes the
     * same video; an empty list gives empty arrays.
     */
    public static long[] getVideoIds(List<VideoItem> videos) {
        final long[] ids = new long[videos.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = videos.get(i).getId();
        }
        return ids;
    }

    public static String[] getVideoTitles(List<VideoItem> videos) {
        final String[] titles = new String[videos.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = videos.get(i).getTitle();
        }
        return titles;
    }

    public static String[] getVideoPaths(List<VideoItem> videos) {
        final String[] paths = new String[videos.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = videos.get(i).getPath();
        }
        return paths;
    }

    /** "1 video", "5 videos". */
    public static String formatCount(Context context, int count) {
        // count is passed twice: once to pick the plural form and once as the format argument
        // shown in the text.
        return context.getResources().getQuantityString(R.plurals.loaders_videos, count, count);
    }

    /** Offers the videos to other apps. */
    public static void share(Context context, long[] ids) {
        final ArrayList<Uri> uris = new ArrayList<>();
        for (long id : ids) {
            // Each id becomes a content URI under the external video table, with the id appended
            // as the last path segment.
            uris.add(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
        }
        final Intent intent;
        // One URI goes out as a single EXTRA_STREAM with ACTION_SEND; otherwise the whole list
        // goes as an array list with ACTION_SEND_MULTIPLE.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("video/*");
        // Grants the app the user picks read access to the content URIs carried in the intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final Intent chooser = Intent.createChooser(intent, context.getString(R.string.loaders_share_videos));
        // NEW_TASK is added every time, so the chooser can be started from a context that is not
        // an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void shareVideos(Context context, long[] ids) {
        share(context, ids);
    }

    /** Deletes the videos' files and their media store rows. */
    public static void deleteFiles(Context context, long[] ids) {
        for (long id : ids) {
            final Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            // Reads the file path (DATA column) before the row is deleted; MusicUtils.query gives
            // null when the provider refuses, and then only the row is deleted.
            final Cursor cursor = MusicUtils.query(context, uri, new String[]{MediaStore.Video.Media.DATA},
                    null, null, null);
            if (cursor != null) {
                // A row with no match or no path skips the file delete; the result of File.delete
                // is not checked.
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
                cursor.close();
            }
            // The media store row is deleted whether or not a file was found or removed.
            context.getContentResolver().delete(uri, null, null);
        }
    }

    public static void deleteVideos(Context context, long[] ids) {
        deleteFiles(context, ids);
    }

    public static void setupList(RecyclerView recyclerView, Context context) {
        DisplayUtils.setupList(recyclerView, context);
    }

    /** Layout of the fast scroller: the full height of its (frame) parent, at the end side. */
    public static ViewGroup.LayoutParams getFastScrollerParams(Context context) {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END);
    }
}
