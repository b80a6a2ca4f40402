/*
 * Asks whether the user wants to rate the app: Yes opens the app's store listing and No opens
 * ContactMeActivity. Both buttons dismiss afterwards. Registering this fragment as the builder's
 * dismiss listener sends dismiss events to the onDismiss it inherits from DialogFragment.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.ContactMeActivity;

public class RateAppDialog extends DialogFragment implements DialogInterface.OnDismissListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setOnDismissListener(this);
        builder.setMessage(R.string.app_rate_msg);
        builder.setTitle(R.string.app_rate_title);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String appPackageName = getActivity().getPackageName();
                // The market: scheme is tried first so an installed store app handles the listing.
                try {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                            appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play" +
                            ".google" +
                            ".com" +
                            "/store/apps/details?id=" + appPackageName)));
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining leads to the contact screen rather than only closing the dialog.
                startActivity(new Intent(getActivity(), ContactMeActivity.class));
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
