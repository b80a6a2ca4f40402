/*
 * Confirms deletion of one or more playlists. On OK it deletes each from the media store by id and
 * reports RESULT_OK to the target fragment; cancel only closes. The ids come from the arguments
 * and are read in onCreate.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Playlists;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.MusicUtils;

public class DeletePlaylistsDialog extends DialogFragment {
	
	private long [] playlistIds;
	
	public static DeletePlaylistsDialog newInstance(long[] itemIds) {
        DeletePlaylistsDialog dialog = new DeletePlaylistsDialog();
        Bundle args = new Bundle();
        args.putLongArray("item_id", itemIds);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        String message;
        
        // The message depends on the count: no array gives an empty message, one id puts that
        // playlist's name into the delete_track format, and more use the plural string; e.g. 3 ids
        // give the NNNitemsdelete quantity string for 3.
        if(playlistIds == null)
        	message = "";
        else if(playlistIds.length == 1)
        	message = String.format(getString(R.string.delete_track),
        			MusicUtils.getPlaylistName(getActivity(), playlistIds[0]));
        else
        	message = getResources().getQuantityString(
        			R.plurals.NNNitemsdelete, playlistIds.length,
        			playlistIds.length);
        
        builder.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if(playlistIds != null)
					for(long id : playlistIds){
		        		// Ids equal to -1 are skipped and no URI is built for them.
		        		if(id != -1){
		        			Uri itemUri = 
		        				ContentUris.withAppendedId(
		        				Playlists.EXTERNAL_CONTENT_URI, id);
		        			
		        			// One delete per id, each on the main thread.
		        			getActivity().getContentResolver().delete(
		        				itemUri, null, null);
		        		}
		        	}
				
		        // Reported even when no ids were given; needs a target fragment.
		        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
		        dialog.dismiss();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			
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
		
		if(getArguments() != null)
			playlistIds = getArguments().getLongArray("item_id");
	}
}
