/*
 * Stores one int setting and edits it in a dialog. The bounds come from the XML attributes
 * android:min and android:max. The dialog shows the current number above a seek bar whose progress
 * is offset by min. Only a confirmed close writes the new value. Each write persists it and
 * refreshes the summary, which is the bare number.
 */
package com.velsara.android.audiocycle.ui.activities.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A setting kept as an int (the Prefs getters read these keys with getInt), chosen on a seek bar
 * between android:min and android:max.
 */
public class SeekBarPreference extends DialogPreference {
    /**
     * The namespace needed to read the framework's own android: attributes from the preference's
     * XML tag.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int min;
    private final int max;
    private int value;
    private SeekBar seekBar;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Missing attributes fall back to 0 for min and 100 for max; both are fixed once the
        // preference is built.
        min = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
        max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
    }

    /**
     * Updates the field, persists it, and calls notifyChanged so the list redraws the summary with
     * the new number.
     */
    public void setValue(int value) {
        this.value = value;
        persistInt(value);
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        return String.valueOf(value);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads android:defaultValue as an int, falling back to min when it cannot be read.
        return a.getInt(index, min);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the field's current value (0 on a fresh instance) is the fallback if
        // nothing is stored. Otherwise the default is written through setValue, so it is persisted
        // straight away.
        if (restorePersistedValue) {
            value = getPersistedInt(value);
        } else {
            setValue((Integer) defaultValue);
        }
    }

    @Override
    protected View onCreateDialogView() {
        final TextView valueText = new TextView(getContext());
        valueText.setText(String.valueOf(value));
        valueText.setGravity(Gravity.CENTER_HORIZONTAL);

        seekBar = new SeekBar(getContext());
        // The seek bar can only run from 0, so the range is shifted by min. For example, min 10,
        // max 60 and value 25 give a bar of 0..50 at progress 15.
        seekBar.setMax(max - min);
        seekBar.setProgress(value - min);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Converts back from progress to a setting value, so the label always shows the
                // real number rather than the offset.
                valueText.setText(String.valueOf(progress + min));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 24dp converted to pixels; the bottom gets no padding because the dialog's buttons
        // follow.
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(valueText);
        layout.addView(seekBar);
        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Reads the bar from the most recently created dialog view and undoes the min offset.
        int newValue = seekBar.getProgress() + min;
        // The value is saved only if the user confirmed and any change listener accepts it;
        // cancelling leaves the stored value untouched.
        if (positiveResult && callChangeListener(newValue)) {
            setValue(newValue);
        }
    }
}
