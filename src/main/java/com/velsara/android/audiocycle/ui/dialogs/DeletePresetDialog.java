package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.a.h;
import android.support.v7.app.b;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.effects.EqualizerController;

public class DeletePresetDialog extends h {
	
	private String presetName;

    @Override
    public Dialog a(Bundle savedInstanceState) {

        b.a builder = new b.a(p());

        builder.b(R.string.delete_preset_message)
                .a(presetName)
                .a(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        EqualizerController.removeCustomPreset(
                                EqualizerController.getCustomPresets().indexOf(
                                        EqualizerController.findCustomPreset()));
                        
                        EqualizerController.refreshPresetNames(p());

                        m().a(n(), Activity.RESULT_OK, null);

                        dialog.dismiss();
                    }
                })
                .b(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int which) {
                        
                        dialog.dismiss();
                    }
                });

        return builder.b();
    }

    @Override
    public void b(Bundle savedInstanceState) {
    	super.b(savedInstanceState);

        presetName = String.format(
                a(R.string.delete_preset_title),
                EqualizerController.getPresetName());
    }
}
