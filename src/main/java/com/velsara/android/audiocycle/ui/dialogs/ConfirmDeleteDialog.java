/*
 * Shows a caller-supplied confirmation message and reports the choice to the target fragment as
 * RESULT_OK or RESULT_CANCELED. newInstance puts the message, the item ids and the delete flag in
 * the arguments, and onCreate reads them back before onCreateDialog uses them. Files are deleted
 * only when the flag is set and the user confirms.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.ListUtils;

public class ConfirmDeleteDialog extends DialogFragment {
	
	/**
	 * When false, confirming only reports RESULT_OK and leaves the files in place.
	 */
	private boolean deleteFiles = false;
	private String description;
	private long[] items;

	public static ConfirmDeleteDialog newInstance(String message, long[] ids, boolean delete) {
		ConfirmDeleteDialog dialog = new ConfirmDeleteDialog();
	  	Bundle args = new Bundle();
		args.putString("description", message);
		args.putLongArray("items", ids);
        args.putBoolean("delete", delete);
		dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onDestroy() {
    	description = null;
    	items = null;
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        builder.setMessage(description).setPositiveButton(android.R.string.ok,
    			new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {

                        // Deletion runs on the main thread before the target is notified, so the
                        // target sees the state after deletion.
                        if (deleteFiles)
    				        ListUtils.deleteFiles(getActivity(), items);

                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);

                        dialog.dismiss();
                    }
    			})
            .setNegativeButton(R.string.cancel,
	    			new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {

                            // Both buttons need a target fragment set by the caller.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);

                            dialog.dismiss();
	                    }
	    			});
        
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Expects the arguments written by newInstance.
    	description = getArguments().getString("description");
    	items = getArguments().getLongArray("items");
        deleteFiles = getArguments().getBoolean("delete");
    }
}
