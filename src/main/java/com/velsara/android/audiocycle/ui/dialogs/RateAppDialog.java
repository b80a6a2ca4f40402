package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.a.h;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.ContactMeActivity;

public class RateAppDialog extends h implements DialogInterface.OnDismissListener {

    @Override
    public Dialog a(Bundle savedInstanceState) {
        android.support.v7.app.b.a builder = new android.support.v7.app.b.a(p());
        builder.a(this);
        builder.b(R.string.app_rate_msg);
        builder.a(R.string.app_rate_title);
        builder.a(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String appPackageName = p().getPackageName();
                try {

                    a(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                            appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    a(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play" +
                            ".google" +
                            ".com" +
                            "/store/apps/details?id=" + appPackageName)));
                }
                dialog.dismiss();
            }
        });

        builder.b(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                a(new Intent(p(), ContactMeActivity.class));
                dialog.dismiss();
            }
        });

        return builder.b();
    }
}
