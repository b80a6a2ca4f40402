/*
 * Renames one MediaStore playlist, identified by the id passed to newInstance. onCreate reads the
 * id and looks up the current name, and onCreateDialog puts that name in the field. Save writes a
 * non-empty name to the playlist row, sets PlaylistsFragment.reloadRequested and reports RESULT_OK
 * to the target fragment. An empty name only shows a failure toast. The keyboard is shown when the
 * dialog is built and hidden by either button.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.library.browse.PlaylistsFragment;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

public class RenamePlaylistDialog extends DialogFragment {

    private long playlistId;

    /**
     * Overwritten in onCreate by the query result, which is null when no playlist has this id.
     */
    private String currentName = "";

    public static RenamePlaylistDialog newInstance(final long playlistId) {
        final RenamePlaylistDialog dialog = new RenamePlaylistDialog();
        final Bundle args = new Bundle();
        args.putLong("rename_id", playlistId);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns the name of the first row whose id matches, or null when the query returns null or
     * no rows.
     */
    private String queryPlaylistName(final long id) {
        final Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String name = null;
        final String[] projection = new String[]{
                MediaStore.Audio.Playlists.NAME
        };
        // The id is bound as a selection argument, e.g. id 42 gives "_id=?" with the value "42".
        final String selection = MediaStore.Audio.Playlists._ID + "=?";
        final String[] selectionValues = new String[]{
                Long.valueOf(id).toString()
        };
        final String sortOrder = MediaStore.Audio.Playlists.NAME;
        final Cursor cursor = MusicUtils.query(getActivity(), uri, projection, selection, selectionValues, sortOrder);
        if (null != cursor) {
            // On an empty cursor moveToFirst leaves it after the last row, so the check below
            // keeps name null.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                name = cursor.getString(0);
            }
        }
        if (null != cursor) cursor.close();
        return name;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout
                .dialog_create_playlist, null);
        final EditText nameField = (EditText) view.findViewById(R.id.playlist);
        nameField.setTextColor(ThemeUtils.getLineColor(getActivity()));
        nameField.setHintTextColor(ThemeUtils.getSecondaryLineColor(getActivity()));

        // With a null name the field stays empty and shows its hint.
        if (currentName != null) {
            nameField.setText(currentName);
            nameField.setSelection(currentName.length());
        }

        // The keyboard is raised for the field as soon as the dialog is built.
        DisplayUtils.showKeyboard(getActivity(), nameField);

        builder.setView(view).setTitle(R.string.rename_playlist_menu).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final String newName = nameField.getText().toString();
                // Only the empty string is rejected; a name of spaces passes this check.
                if (newName != null && newName.length() > 0) {
                    final ContentResolver resolver = getActivity().getContentResolver();
                    final ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Audio.Playlists.NAME, newName);
                    // The number of updated rows is not checked, so the success toast appears even
                    // if no row matched.
                    resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                            MediaStore.Audio.Playlists._ID + "=?", new String[]{
                                    Long.valueOf(playlistId).toString()
                            });
                    Toast.makeText(getActivity(), R.string.playlist_renamed_message, Toast.LENGTH_SHORT).show();
                    // Set before notifying the target, so the flag is already true when
                    // onActivityResult runs.
                    PlaylistsFragment.reloadRequested = true;
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                } else {
                    Toast.makeText(getActivity(), R.string.rename_failure_toast, Toast.LENGTH_SHORT).show();
                }
                // Runs after both branches so the keyboard closes whether the rename succeeded or
                // not.
                DisplayUtils.hideKeyboard(getActivity(), nameField);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                DisplayUtils.hideKeyboard(getActivity(), nameField);
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments are present, as newInstance always sets them; the name lookup runs
        // here, before the dialog view is built.
        playlistId = getArguments().getLong("rename_id");
        currentName = queryPlaylistName(playlistId);
    }
}
