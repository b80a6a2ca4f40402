/*
 * Opens a tapped video by turning the data URI of the starting intent into parallel arrays of ids,
 * titles and paths, plus a start position, for VideoPlaybackActivity. A content URI yields at most
 * a one-item list read from its first row. A file URI yields every titled video directly in the
 * same folder, with the position set to the opened file. When the URI is missing, its scheme is
 * neither content nor file, or any array stays null, the screen finishes and null is returned, so
 * launchNext only closes.
 */
package com.velsara.android.audiocycle.ui.activities.permission;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.video.VideoPlaybackActivity;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.StringUtils;

import java.io.File;

public class VideoPermissionActivity extends PermissionActivity {

    @Override
    Intent createNextIntent() {
        Intent newIntent = null;

        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
        } else {
            long[] videoList = null;
            String[] videoTitleList = null;
            String[] videoPathList = null;
            int position = 0;
            Cursor cursor = null;

            String scheme = uri.getScheme();
            if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                // Media provider URIs get a fixed projection; any other content provider is
                // queried for all its columns, so the three columns may be absent.
                if (uri.getAuthority().equals(MediaStore.AUTHORITY)) {
                    String[] proj = {
                        BaseColumns._ID,
                        MediaStore.Video.VideoColumns.TITLE,
                        MediaStore.Video.Media.DATA
                    };
                    cursor = MusicUtils.query(this, uri, proj, null, null, null);
                } else {
                    cursor = MusicUtils.query(this, uri, null, null, null, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    int titleIdx = cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
                    int idIdx = cursor.getColumnIndex(BaseColumns._ID);
                    int dataIdx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    // Each array is only built when its column exists, so a provider without, say,
                    // the data column leaves videoPathList null and no playback intent is made.
                    if (titleIdx >= 0) {
                        videoTitleList = new String[1];
                        videoTitleList[0] = cursor.getString(titleIdx);
                    }
                    if (idIdx >= 0) {
                        videoList = new long[1];
                        videoList[0] = cursor.getLong(idIdx);
                    }
                    if (dataIdx >= 0) {
                        videoPathList = new String[1];
                        videoPathList[0] = cursor.getString(dataIdx);
                    }
                }
            } else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                String filePath = uri.getPath();
                File file = new File(filePath);
                File parent = new File(file.getParent());
                String parentString = StringUtils.removeQuotes(parent.getPath());
                // Audio TITLE and Video TITLE both name the shared title column, so the lookups by
                // the video constant below still find it.
                String[] proj = {
                    BaseColumns._ID,
                    MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Video.Media.DATA
                };
                // All titled videos in the same folder as the opened file
                final String selection = MediaStore.Video.VideoColumns.DATA + " like ? AND " + MediaStore.Video.VideoColumns.DATA + " not like ? AND " + MediaStore.Audio.AudioColumns.TITLE + " != ''";
                // Example: for /sdcard/Movies/a.mp4 the args are /sdcard/Movies/% and
                // /sdcard/Movies/%/%, so /sdcard/Movies/b.mp4 matches while
                // /sdcard/Movies/clips/c.mp4 is excluded as lying in a subfolder.
                final String[] selectionArgs = { parentString + '/' + "%", parentString + "/%/%" };

                cursor = MusicUtils.query(this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);

                if (cursor != null && cursor.moveToFirst()) {
                    int cursorCount = cursor.getCount();
                    videoTitleList = new String[cursorCount];
                    videoList = new long[cursorCount];
                    videoPathList = new String[cursorCount];

                    for (int i = 0; i < cursorCount; i++) {
                        int titleIdx = cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
                        int idIdx = cursor.getColumnIndex(BaseColumns._ID);
                        int dataIdx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);

                        videoTitleList[i] = cursor.getString(titleIdx);
                        videoList[i] = cursor.getLong(idIdx);
                        videoPathList[i] = cursor.getString(dataIdx);

                        // The match compares against the raw URI path; if no row matches, position
                        // stays 0 and playback starts at the first item.
                        if (videoPathList[i].equals(filePath)) {
                            position = i;
                        }

                        cursor.moveToNext();
                    }
                }
            }

            // Closed once here for both branches, after all values have been copied out.
            if (cursor != null) {
                cursor.close();
            }

            // All three arrays must exist because they are sent as parallel arrays indexed by the
            // same video_position.
            if (videoList != null && videoTitleList != null && videoPathList != null) {
                newIntent = new Intent(VideoPermissionActivity.this, VideoPlaybackActivity.class);
                newIntent.putExtra("video_ids_array", videoList);
                newIntent.putExtra("video_position", position);
                newIntent.putExtra("video_title", videoTitleList);
                newIntent.putExtra("video_path", videoPathList);
            } else {
                finish();
            }
        }

        return newIntent;
    }

    @Override
    String getPermissionMessage() { return getString(R.string.permission_message_video); }
}
