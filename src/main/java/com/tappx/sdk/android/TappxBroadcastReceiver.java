/*
 * Receives broadcasts, logs each action, and for the SILP action stores the intent's "ilp" string
 * extra through IlpSettings.
 */
package com.tappx.sdk.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tappx.internal.core.data.settings.IlpSettings;

public class TappxBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_SILP = "com.tappx.sdk.SILP";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("ads","Action " + intent.getAction());
        if(ACTION_SILP.equals(intent.getAction())) {
            processIlp(intent);
        }
    }

    private void processIlp(Intent intent) {
        // getStringExtra returns null when the extra is absent, and that null is passed to setIlp
        // unchanged.
        String ilp = intent.getStringExtra("ilp");

        IlpSettings.setIlp(ilp);
    }
}
