package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Playlists;
import android.support.v4.a.h;
import android.support.v7.app.b;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.MusicUtils;

public class DeletePlaylistsDialog extends h {
	
	private long [] playlistIds;
	
	public static DeletePlaylistsDialog newInstance(long[] itemIds) {
        DeletePlaylistsDialog dialog = new DeletePlaylistsDialog();
        Bundle args = new Bundle();
        args.putLongArray("item_id", itemIds);
        dialog.g(args);
        return dialog;
    }

    @Override
    public Dialog a(Bundle savedInstanceState) {

        b.a builder = new b.a(p());
        
        String message;
        
        if(playlistIds == null)
        	message = "";
        else if(playlistIds.length == 1)
        	message = String.format(a(R.string.delete_track),
        			MusicUtils.getPlaylistName(p(), playlistIds[0]));
        else
        	message = q().getQuantityString(
        			R.plurals.NNNitemsdelete, playlistIds.length,
        			playlistIds.length);
        
        builder.b(message).a(android.R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if(playlistIds != null)
					for(long id : playlistIds){
		        		if(id != -1){
		        			Uri itemUri = 
		        				ContentUris.withAppendedId(
		        				Playlists.EXTERNAL_CONTENT_URI, id);
		        			
		        			p().getContentResolver().delete(
		        				itemUri, null, null);
		        		}
		        	}
				
		        m().a(n(), Activity.RESULT_OK, null);
		        dialog.dismiss();
			}
		}).b(R.string.cancel, new DialogInterface.OnClickListener(){
			
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
                dialog.dismiss();
            }
        });
        
        return builder.b();
    }

	@Override
	public void b(Bundle savedInstanceState) {

		super.b(savedInstanceState);
		
		if(k() != null)
			playlistIds = k().getLongArray("item_id");
	}
}
