package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.a.h;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.effects.EqualizerController;
import com.velsara.android.audiocycle.model.Preset;
import com.velsara.android.audiocycle.util.DisplayUtils;

public class CreatePlaylistDialog2 extends h {

    private EditText nameEditText;

    @Override
    public void B() {
        nameEditText = null;
        super.B();
    }

    @Override
    public Dialog a(final Bundle savedInstanceState) {
        final android.support.v7.app.b.a builder = new android.support.v7.app.b.a(p());
        final LayoutInflater inflater = p().getLayoutInflater();

        final View view = inflater.inflate(R.layout
                .dialog_create_playlist, null);
        nameEditText = (EditText) view.findViewById(R.id.playlist);
        DisplayUtils.showKeyboard(p(), nameEditText);
        nameEditText.setTextColor(android.support.v4.b.b.c(p(), R.color.light_line_1));
        builder.b(view).a(R.string.create_preset).a(R.string.create, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final String updatedName = nameEditText.getText().toString();
                for (final Preset customPreset : EqualizerController.getCustomPresets()) {
                    if (customPreset.getName().equals(updatedName)) {
                        EqualizerController.removeCustomPreset(EqualizerController.getCustomPresets().indexOf(customPreset));
                        EqualizerController.refreshPresetNames(p());
                        break;
                    }
                }
                for (final String presetName : EqualizerController.getPresetNames()) {
                    if (presetName.equals(updatedName)) {
                        DisplayUtils.hideKeyboard(p(), nameEditText);
                        dialog.dismiss();
                        return;
                    }
                }
                if (!TextUtils.isEmpty(updatedName)) {
                    EqualizerController.setPresetName(updatedName);
                    EqualizerController.savePresets(p(), true);
                    EqualizerController.loadPresets(p());
                    m().a(n(), Activity.RESULT_OK, null);
                } else {
                    m().a(n(), Activity.RESULT_CANCELED, null);
                }
                DisplayUtils.hideKeyboard(p(), nameEditText);
                dialog.dismiss();
            }
        }).b(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                DisplayUtils.hideKeyboard(p(), nameEditText);
                dialog.dismiss();
            }
        });

        return builder.b();
    }
}
