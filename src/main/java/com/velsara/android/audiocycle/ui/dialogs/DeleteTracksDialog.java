package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.a.h;
import android.support.v7.app.b;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.loader.CallbackTask;
import com.velsara.android.audiocycle.util.MusicUtils;

public class DeleteTracksDialog extends h {

	private String description;
	private long[] trackIds;
	
	public static DeleteTracksDialog newInstance(String description, long[] ids) {
        DeleteTracksDialog dialog = new DeleteTracksDialog();
        Bundle args = new Bundle();
        args.putString("description", description);
        args.putLongArray("items", ids);
        dialog.g(args);
        return dialog;
    }

    @Override
    public void B() {
    	description = null;
    	trackIds = null;
        super.B();
    }

    @Override
    public Dialog a(Bundle savedInstanceState) {
        final b.a builder = new b.a(p());
        builder.b(description).a(android.R.string.ok, null)
                .b(R.string.cancel, new DialogInterface.OnClickListener() {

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
    	description = k().getString("description");
    	trackIds = k().getLongArray("items");
    }

    @Override
    public void f() {
        super.f();
        final b dialog = (b) c();
        
        if (dialog != null) {
        	
            Button b = dialog.a(DialogInterface.BUTTON_POSITIVE);
            
            if (b != null) {
            	
                b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						
						new CallbackTask(new CallbackTask.TaskCallback() {
							
							@Override
							public Object doInBackground(Object... params) {
								
								// Remove selected tracks
								try{
								MusicUtils.deleteTracks(
				    					p(), trackIds);
								}catch(Throwable e){}
								return null;
							}
							
							@Override
							public void onPostExecute(Object result) {
								try{
								m().a(n(), Activity.RESULT_OK, null);
				    	        
				                String msg = q()
				    	                .getQuantityString(
				    	        		R.plurals.NNNtracksdeleted, trackIds.length,
				    	                trackIds.length);
			
				                Toast.makeText(p(), msg, Toast.LENGTH_SHORT).show();
				            	
				                // Notify already open Cursors to trigger
				                p().getContentResolver().notifyChange(Uri.parse("content://media"), null);
				                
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
