package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.a.h;
import android.support.v7.app.b;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.ListUtils;

public class ConfirmDeleteDialog extends h {
	
	private boolean deleteFiles = false;
	private String description;
	private long[] items;

	public static ConfirmDeleteDialog newInstance(String message, long[] ids, boolean delete) {
		ConfirmDeleteDialog dialog = new ConfirmDeleteDialog();
	  	Bundle args = new Bundle();
		args.putString("description", message);
		args.putLongArray("items", ids);
        args.putBoolean("delete", delete);
		dialog.g(args);
        return dialog;
    }

    @Override
    public void B() {
    	description = null;
    	items = null;
        super.B();
    }

    @Override
    public Dialog a(Bundle savedInstanceState) {
    	
        final b.a builder = new b.a(p());
        
        builder.b(description).a(android.R.string.ok,
    			new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {

                        if (deleteFiles)
    				        ListUtils.deleteFiles(p(), items);

                        m().a(n(), Activity.RESULT_OK, null);

                        dialog.dismiss();
                    }
    			})
            .b(R.string.cancel,
	    			new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {

                            m().a(n(), Activity.RESULT_CANCELED, null);

                            dialog.dismiss();
	                    }
	    			});
        
        return builder.b();
    }

    @Override
    public void b(Bundle savedInstanceState) {
    	super.b(savedInstanceState);
    	description = k().getString("description");
    	items = k().getLongArray("items");
        deleteFiles = k().getBoolean("delete");
    }
}
