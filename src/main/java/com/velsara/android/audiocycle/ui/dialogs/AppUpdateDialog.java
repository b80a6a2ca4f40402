/*
 * Asks the user to update the app and, on confirmation, opens the store listing for the app's own
 * package name.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.velsara.android.audiocycle.R;

public class AppUpdateDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(R.string.app_update_title);
		builder.setMessage(R.string.app_update_desc);
		
		builder.setPositiveButton(R.string.install_now_title, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,int id) {

                final String appPackageName = getActivity().getPackageName();

                try {

                    // Tries the store app's market URI first; if no activity can handle it, the
                    // ActivityNotFoundException leads to the web listing for the same package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

                } catch (ActivityNotFoundException anfe) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ appPackageName)));
                }

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.later_title, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,int id) {

            	// Closes the fragment without opening anything.
            	dismiss();
            }
        });
        
       return builder.create();
	}
}
