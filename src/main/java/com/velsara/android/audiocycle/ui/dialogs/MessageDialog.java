package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.a.h;
import android.text.TextUtils;

public class MessageDialog extends h {

    private String message;

    public static MessageDialog newInstance(String message) {
        MessageDialog frag = new MessageDialog();
        final Bundle args = new Bundle();
        args.putString("msg_key", message);
        frag.g(args);
        return frag;
    }

    @Override
    public Dialog a(Bundle savedInstanceState) {
        android.support.v7.app.b.a builder = new android.support.v7.app.b.a(p());
        if (!TextUtils.isEmpty(message)) builder.b(message);
        builder.a(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        // Create the AlertDialog instance...
        return builder.b();
    }

    @Override
    public void b(final Bundle savedInstanceState) {
        super.b(savedInstanceState);
        String messageId = k().getString("msg_key");
        message = messageId;
    }
}
