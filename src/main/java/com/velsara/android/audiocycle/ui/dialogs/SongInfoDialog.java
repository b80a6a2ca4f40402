/*
 * Builds a track info dialog from arguments set by newInstance and from one MediaStore lookup by
 * the track id. onCreate reads the arguments and runs the query, filling the duration, path, size
 * and format fields. onCreateDialog puts all seven values into the layout. An "Edit tags" button
 * passes the path, title, album and artist on to Navigator.openEditMetaData.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Navigator;

/**
 * Shows a track's title, artist and album (as the list knows them) and its duration, path, size and format
 * from MediaStore.
 */
public class SongInfoDialog extends DialogFragment {

    /**
     * Title, artist and album come from the arguments; the four MediaStore fields start as "" so
     * they show blank when no row is found.
     */
    private long songId;
    private String artist, album, title;
    private String duration = "", path = "", size = "", format = "";

    /**
     * The values travel in the arguments Bundle, so they survive the fragment being recreated.
     */
    public static DialogFragment newInstance(long songId, String artist, String album, String title) {
        SongInfoDialog dialog = new SongInfoDialog();
        Bundle args = new Bundle();
        args.putLong("song_id", songId);
        args.putString("artist", artist);
        args.putString("album", album);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        songId = args.getLong("song_id");
        artist = args.getString("artist");
        album = args.getString("album");
        title = args.getString("title");

        // A single-row query by _ID. The projection order sets the column indexes used below: 0 is
        // duration, 1 is path, 2 is size and 3 is the MIME type.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.MIME_TYPE},
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(songId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The duration is in milliseconds and is turned into whole seconds before
                // formatting, so 215000 becomes 215.
                duration = MusicUtils.formatTime(getActivity(), (int) (cursor.getLong(0) / 1000));
                path = cursor.getString(1);
                // The size is in bytes, shown in a readable unit by the platform Formatter.
                size = Formatter.formatFileSize(getActivity(), cursor.getLong(2));
                format = formatOf(path, cursor.getString(3));
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
    }

    /** The file extension in capitals ("MP3"), or the MIME type when the file name has none. */
    private static String formatOf(String path, String mimeType) {
        // A dot only counts when it comes after the last slash. For example, "/a/song.mp3" gives
        // "MP3", while "/a.b/song" has no extension and falls back to the MIME type.
        int dot = path != null ? path.lastIndexOf('.') : -1;
        if (dot >= 0 && dot > path.lastIndexOf('/')) {
            return path.substring(dot + 1).toUpperCase();
        }
        // Returns "" when both the extension and the MIME type are missing.
        return mimeType != null ? mimeType : "";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_song_info, null);
        ((TextView) view.findViewById(R.id.info_title)).setText(title);
        ((TextView) view.findViewById(R.id.info_artist)).setText(artist);
        ((TextView) view.findViewById(R.id.info_album)).setText(album);
        ((TextView) view.findViewById(R.id.info_duration)).setText(duration);
        ((TextView) view.findViewById(R.id.info_path)).setText(path);
        ((TextView) view.findViewById(R.id.info_size)).setText(size);
        ((TextView) view.findViewById(R.id.info_format)).setText(format);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.song_info)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.edit_tags, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The path is "" if the lookup found no row.
                        Navigator.openEditMetaData(getActivity(), path, title, album, artist);
                    }
                });
        return builder.create();
    }
}
