package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.a.h;
import android.support.v7.app.b;

import com.velsara.android.audiocycle.R;

public class AppUpdateDialog extends h {

	@Override
	public Dialog a(Bundle savedInstanceState) {
		
		b.a b = new b.a(p());
		
		b.a(R.string.app_update_title);
		b.b(R.string.app_update_desc);
		
		b.a(R.string.install_now_title, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,int id) {

                final String appPackageName = p().getPackageName();

                try {

                    a(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

                } catch (ActivityNotFoundException anfe) {

                    a(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ appPackageName)));
                }

                dialog.dismiss();
            }
        });

        b.b(R.string.later_title, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,int id) {

            	b();
            }
        });
        
       return b.b();
	}
}
