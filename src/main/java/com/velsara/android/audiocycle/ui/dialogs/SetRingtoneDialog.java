/*
 * Asks the user to confirm using a track as the ringtone, with the track's title filled into the
 * set_ringtone message. OK calls MusicUtils.setRingtone with the track id from the arguments and
 * then dismisses; Cancel only dismisses. onCreate must read the arguments before onCreateDialog
 * formats the message.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.MusicUtils;

public class SetRingtoneDialog extends DialogFragment {

    private String titleText;

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private long trackId;

    public static SetRingtoneDialog newInstance(final String title, final long trackId) {
        final SetRingtoneDialog dialog = new SetRingtoneDialog();
        final Bundle args = new Bundle();
        args.putString("title_id", title);
        args.putLong("track_id", trackId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        final String format = getString(R.string.set_ringtone);
        // With no title argument, titleText is null and String.format prints it as "null".
        final String message = String.format(format, titleText);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                try {
                    // Any Throwable from setting the ringtone is caught and dropped, so the
                    // dismiss below still runs.
                    MusicUtils.setRingtone(getActivity(), trackId);
                } catch (final Throwable ignored) {
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Without arguments the title stays null and the track id stays 0.
        if (args != null) {
            titleText = args.getString("title_id");
            trackId = args.getLong("track_id");
        }
    }
}
