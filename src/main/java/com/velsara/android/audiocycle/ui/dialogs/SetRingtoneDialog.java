package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.a.h;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.MusicUtils;

public class SetRingtoneDialog extends h {

    private String titleText;

    private long trackId;

    public static SetRingtoneDialog newInstance(final String title, final long trackId) {
        final SetRingtoneDialog dialog = new SetRingtoneDialog();
        final Bundle args = new Bundle();
        args.putString("title_id", title);
        args.putLong("track_id", trackId);
        dialog.g(args);
        return dialog;
    }

    @Override
    public Dialog a(final Bundle savedInstanceState) {
        final android.support.v7.app.b.a builder = new android.support.v7.app.b.a(p());
        final String mesg = a(R.string.set_ringtone);
        final String name = String.format(mesg, titleText);
        builder.b(name);
        builder.a(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                try {
                    MusicUtils.setRingtone(p(), trackId);
                } catch (final Throwable ignored) {
                }
                dialog.dismiss();
            }
        });
        builder.b(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        return builder.b();
    }

    @Override
    public void b(final Bundle savedInstanceState) {
        super.b(savedInstanceState);
        final Bundle args = k();
        if (args != null) {
            titleText = args.getString("title_id");
            trackId = args.getLong("track_id");
        }
    }
}
