/*
 * Confirms deleting tracks, then deletes them on a background task and toasts the outcome. The OK
 * button gets its own click handler in onStart, once the dialog exists, so a tap does not close
 * the dialog at once. The dialog stays open until the task finishes and dismisses it.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.loader.CallbackTask;
import com.velsara.android.audiocycle.util.MusicUtils;

public class DeleteTracksDialog extends DialogFragment {

	private String description;
	private long[] trackIds;
	
	public static DeleteTracksDialog newInstance(String description, long[] ids) {
        DeleteTracksDialog dialog = new DeleteTracksDialog();
        Bundle args = new Bundle();
        args.putString("description", description);
        args.putLongArray("items", ids);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onDestroy() {
    	description = null;
    	trackIds = null;
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The null listener only makes the button appear; onStart installs the real handler.
        builder.setMessage(description).setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	description = getArguments().getString("description");
    	trackIds = getArguments().getLongArray("items");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its positive button exist only once the dialog has started, which is why
        // this runs in onStart.
        final AlertDialog dialog = (AlertDialog) getDialog();
        
        if (dialog != null) {
        	
            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            
            if (okButton != null) {
            	
                okButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						
						// Deletion runs off the main thread; a thrown error is returned as the
						// result instead of propagating.
						new CallbackTask(new CallbackTask.TaskCallback() {
							
							@Override
							public Object doInBackground(Object... params) {
								
								// Remove selected tracks
								try{
								MusicUtils.deleteTracks(
				    					getActivity(), trackIds);
								}catch(Throwable e){ return e; }
								return null;
							}
							
							@Override
							public void onResult(Object result) {
								try{
								// RESULT_OK is sent whether or not deletion failed; the toast
								// tells the cases apart. A non-null result shows
								// tracks_not_deleted, otherwise the plural count, e.g. 4 ids give
								// the NNNtracksdeleted string for 4.
								getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
				    	        
				                String msg = result != null ? getString(R.string.tracks_not_deleted) : getResources()
				    	                .getQuantityString(
				    	        		R.plurals.NNNtracksdeleted, trackIds.length,
				    	                trackIds.length);
			
				                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				            	
				                // Notify already open Cursors to trigger
				                getActivity().getContentResolver().notifyChange(Uri.parse("content://media"), null);
				                
				                // An exception earlier in this block skips the dismissal, since
				                // the catch below ignores it and the dialog stays open.
				                dialog.dismiss();
								}catch(Throwable e){}
							}
						}).execute();
					}
                });
            }
        }
    }
}
