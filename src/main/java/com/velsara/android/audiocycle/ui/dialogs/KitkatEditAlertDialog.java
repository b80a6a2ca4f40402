/*
 * Shows the kitkat_edit_alert message with one OK button that reports RESULT_OK to the target
 * fragment before closing.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.velsara.android.audiocycle.R;

public class KitkatEditAlertDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        builder.setMessage(R.string.kitkat_edit_alert);

        builder.setPositiveButton(android.R.string.ok,
    			new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {

                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);

                        dialog.dismiss();
                    }
    			});
        
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume, when getDialog returns the created dialog, so a tap outside it does
        // not close it.
        getDialog().setCanceledOnTouchOutside(false);
    }
}
