/*
 * Lets the user choose between 1 and 120 minutes on a seek bar. The choice is kept in a field that
 * survives recreation through the saved state under "time".
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;

/**
 * Picks the minutes after which playback stops. Start sends RESULT_OK with the int extra "time" (minutes) to the
 * target fragment; Turn off sends RESULT_CANCELED, which stops a running timer.
 */
public class SleepTimerDialog extends DialogFragment {

    /**
     * The upper end of the range; the lower end is fixed at 1 minute.
     */
    private static final int MAX_MINUTES = 120;

    /**
     * Starts at 30 minutes; afterwards it tracks every move of the bar.
     */
    private int minutes = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the last chosen minutes after recreation, such as a rotation, before
            // onCreateDialog builds the bar.
            minutes = savedInstanceState.getInt("time", minutes);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("time", minutes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_sleep_timer, null);
        final TextView minutesText = (TextView) view.findViewById(R.id.sleep_timer_minutes);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.sleep_timer_seekbar);
        // Progress runs from 0 to 119 and means minutes minus one, so the bar can never reach 0
        // minutes. For example, 30 minutes is shown as progress 29.
        seekBar.setMax(MAX_MINUTES - 1);
        seekBar.setProgress(minutes - 1);
        // A plural string, so the label reads correctly for 1 minute as well as for many.
        minutesText.setText(getResources().getQuantityString(R.plurals.NNNminutes, minutes, minutes));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Converts progress back to minutes and updates the label on every change.
                minutes = progress + 1;
                minutesText.setText(getResources().getQuantityString(R.plurals.NNNminutes, minutes, minutes));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sleep_timer)
                .setView(view)
                .setPositiveButton(R.string.sleep_timer_start, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the chosen minutes to the target fragment; getTargetFragment must
                        // be set, or this call fails.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                                new Intent().putExtra("time", minutes));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.sleep_timer_off, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends no data, only RESULT_CANCELED.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
}
