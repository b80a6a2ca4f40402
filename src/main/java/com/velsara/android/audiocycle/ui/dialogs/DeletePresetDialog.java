/*
 * Confirms removing the equalizer's current custom preset. onCreate formats the title from the
 * preset name at that moment. On OK the preset that findCustomPreset returns is removed by its
 * index in the custom preset list, the preset names are refreshed, and the target fragment gets
 * RESULT_OK.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.effects.EqualizerController;

public class DeletePresetDialog extends DialogFragment {
	
	private String title;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.delete_preset_message)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The preset is looked up at click time; indexOf gives -1 when it is not
                        // in the list, and that index is passed on unchanged.
                        EqualizerController.removeCustomPreset(
                                EqualizerController.getCustomPresets().indexOf(
                                        EqualizerController.findCustomPreset()));
                        
                        // Runs after the removal so the preset names match the shortened list.
                        EqualizerController.refreshPresetNames(getActivity());

                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int which) {
                        
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // Reads the current preset name once, at creation.
        title = String.format(
                getString(R.string.delete_preset_title),
                EqualizerController.getPresetName());
    }
}
