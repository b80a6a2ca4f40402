package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.a.h;
import android.support.v7.app.b;

import com.velsara.android.audiocycle.R;

public class KitkatEditAlertDialog extends h {

    @Override
    public Dialog a(Bundle savedInstanceState) {
        final b.a builder = new b.a(p());
        
        builder.b(R.string.kitkat_edit_alert);

        builder.a(android.R.string.ok,
    			new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {

                        m().a(n(), Activity.RESULT_OK, null);

                        dialog.dismiss();
                    }
    			});
        
        return builder.b();
    }

    @Override
    public void z() {
        super.z();
        c().setCanceledOnTouchOutside(false);
    }
}
