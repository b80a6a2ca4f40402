/*
 * Asks for a name and saves the current equalizer settings as a preset through
 * EqualizerController. If a custom preset with the same name exists, it is removed first. If the
 * name still matches a known preset, the dialog just closes. If the name is new and not empty, the
 * presets are saved and reloaded, and the target fragment gets RESULT_OK. An empty name sends
 * RESULT_CANCELED instead.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.effects.EqualizerController;
import com.velsara.android.audiocycle.model.EqualizerPreset;
import com.velsara.android.audiocycle.util.DisplayUtils;

public class CreatePresetDialog extends DialogFragment {

    private EditText nameEditText;

    @Override
    public void onDestroy() {
        // Drops the view reference when the fragment is destroyed.
        nameEditText = null;
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        final View view = inflater.inflate(R.layout
                .dialog_create_playlist, null);
        nameEditText = (EditText) view.findViewById(R.id.playlist);
        // The keyboard opens straight away, so the user can type without tapping the field.
        DisplayUtils.showKeyboard(getActivity(), nameEditText);
        nameEditText.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.light_line_1));
        builder.setView(view).setTitle(R.string.create_preset).setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final String updatedName = nameEditText.getText().toString();
                // A custom preset that already has the typed name is removed before saving. The
                // loop stops at the first match, so at most one is removed, and the name list is
                // then refreshed.
                for (final EqualizerPreset customPreset : EqualizerController.getCustomPresets()) {
                    if (customPreset.getName().equals(updatedName)) {
                        EqualizerController.removeCustomPreset(EqualizerController.getCustomPresets().indexOf(customPreset));
                        EqualizerController.refreshPresetNames(getActivity());
                        break;
                    }
                }
                // If the name still matches any preset name, the dialog closes without saving or
                // telling the target fragment.
                for (final String presetName : EqualizerController.getPresetNames()) {
                    if (presetName.equals(updatedName)) {
                        DisplayUtils.hideKeyboard(getActivity(), nameEditText);
                        dialog.dismiss();
                        return;
                    }
                }
                // Only a name that is not empty is saved. The presets are saved and then reloaded,
                // so the controller's lists include the new preset before the target is told.
                if (!TextUtils.isEmpty(updatedName)) {
                    EqualizerController.setPresetName(updatedName);
                    EqualizerController.savePresets(getActivity(), true);
                    EqualizerController.loadPresets(getActivity());
                    // RESULT_OK goes straight to the target fragment with no intent; it relies on
                    // setTargetFragment having been called.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                } else {
                    // An empty name is reported as cancelled.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                }
                // The keyboard is hidden before dismissing on every path that reaches here, so it
                // does not stay open over the screen below.
                DisplayUtils.hideKeyboard(getActivity(), nameEditText);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                DisplayUtils.hideKeyboard(getActivity(), nameEditText);
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
