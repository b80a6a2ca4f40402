/*
 * Shows one message string, passed to newInstance, with an OK button that dismisses the dialog.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

public class MessageDialog extends DialogFragment {

    private String message;

    public static MessageDialog newInstance(String message) {
        MessageDialog frag = new MessageDialog();
        final Bundle args = new Bundle();
        args.putString("msg_key", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        // A null or empty message leaves a dialog with only the OK button.
        if (!TextUtils.isEmpty(message)) builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        // Create the AlertDialog instance...
        return builder.create();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments are present, which holds when the dialog is built through newInstance.
        message = getArguments().getString("msg_key");
    }
}
