/*
 * Drives an equalizer screen laid out for seven sliders, where slider 0 is labelled as the
 * amplifier and each later slider also owns one point on the graph. onCreateView binds the views
 * and loads each band's current level from EqualizerController into its slider, value label and
 * graph point. Dragging a slider writes the new level to the controller. Releasing it pushes that
 * band to MusicPlaybackService and stores every level in Prefs under "arbitrary_level" plus the
 * band index, which applyBandLevels reads back. Slider progress runs from 0 to 100, and 50 means a
 * level of zero.
 */
package com.velsara.android.audiocycle.ui.effects;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.effects.EqualizerController;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.ui.view.VerticalSeekBar;

public class EqualizerFragment extends BaseEqualizerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (v == null) {
            return null;
        }

        // The table holds seven slider ids, then seven value-text ids, then seven name-text ids,
        // so the offsets bandCount and 2 * bandCount line up only when bandCount is 7.
        final int[] IDS = { R.id.slider_0, R.id.slider_1, R.id.slider_2, R.id.slider_3, R.id.slider_4,
                R.id.slider_5, R.id.slider_6, R.id.value_text_0, R.id.value_text_1, R.id.value_text_2,
                R.id.value_text_3, R.id.value_text_4, R.id.value_text_5, R.id.value_text_6,
                R.id.slider_text_0, R.id.slider_text_1, R.id.slider_text_2, R.id.slider_text_3,
                R.id.slider_text_4, R.id.slider_text_5, R.id.slider_text_6 };

        for (int i = 0; i < bandCount; i++) {
            seekBars[i] = (VerticalSeekBar) v.findViewById(IDS[i]);
            bandValueLabels[i] = (TextView) v.findViewById(IDS[i + (bandCount * 1)]);
            bandLabels[i] = (TextView) v.findViewById(IDS[i + (bandCount * 2)]);
        }

        for (int i = bandCount - 1; i >= 0; i--) {
            seekBars[i].setOnSeekBarChangeListener(this);

            // Here bandLevels is filled with each band's frequency, not its gain, and it only
            // feeds the name labels below.
            bandLevels[i] = EqualizerController.getBandFrequency(i);
            if (i == 0) {
                bandLabels[i].setText(getString(R.string.amplifier));
            } else if (i < 5) {
                bandLabels[i].setText(String.valueOf(bandLevels[i]));
            } else {
                // Bands 5 and up show the frequency divided by 1000 with integer truncation and a
                // "K" suffix, so 12500 shows as "12K".
                bandLabels[i].setText(String.valueOf(bandLevels[i] / 1000) + "K");
            }

            final int level = EqualizerController.getBandLevel(i);
            setBandLabel(level, bandValueLabels[i]);

            // Maps a level onto 0..100 with zero at 50: with minGain -1500 and maxGain 1500, a
            // level of 600 gives 60000 / 3000 + 50 = 70.
            final int progress = ((level * 100) / (maxGain - minGain)) + 50;
            seekBars[i].setProgress(progress);
        }

        graph.setPointsCount(6);
        // Posting defers the point updates to the graph view's message queue, so they run after
        // onCreateView has returned the view.
        graph.post(new Runnable() {

            @Override
            public void run() {
                for (int i = bandCount - 1; i >= 0; i--) {
                    final int level = EqualizerController.getBandLevel(i);
                    final int progress = ((level * 100) / (maxGain - minGain)) + 50;
                    // band 0 is the amplifier and has no point on the graph
                    if (i != 0) {
                        graph.setPoint(progress, i - 1);
                    }
                }
            }
        });

        return v;
    }

    @Override
    protected void setBandLabel(int value, TextView label) {
        // Clamps to the gain range and then divides by 100, truncating toward zero, so 1250 shows
        // "+12", -250 shows "-2" and 50 shows "+0".
        if (value > maxGain) {
            value = maxGain;
        }
        if (value < minGain) {
            value = minGain;
        }

        final String valueLabel = String.valueOf(value / 100);

        label.setText(value > 0 ? "+" + valueLabel : valueLabel);
    }

    @Override
    protected String getPresetKeyPrefix() {
        // Matches the key prefix that applyBandLevels and saveBandLevels build by hand.
        return "arbitrary_level";
    }

    @Override
    protected void setBandProgress(final int band, final int progress) {
        // Animates from the slider's current progress to the target, and each frame moves the
        // slider and, for bands other than 0, its graph point. A setProgress call from code
        // reaches onProgressChanged with fromUser false, which returns early, so the frames never
        // write to EqualizerController.
        ValueAnimator animator = ValueAnimator.ofInt(seekBars[band].getProgress(), progress);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                seekBars[band].setProgress(value);
                if (band != 0) {
                    graph.setPoint(value, band - 1);
                }
            }
        });

        animator.start();
    }

    @Override
    protected void applyBandLevels() {
        // Reads each band's stored level, or 0 if none is stored, then animates the slider,
        // relabels it, updates EqualizerController and pushes the band to MusicPlaybackService.
        for (int i = bandCount - 1; i >= 0; i--) {
            final int level = Prefs.getInt("arbitrary_level" + String.valueOf(i), 0, getActivity());
            setBandProgress(i, ((level * 100) / (maxGain - minGain)) + 50);
            setBandLabel(level, bandValueLabels[i]);
            EqualizerController.setBandLevel(i, level);
            MusicPlaybackService.applyBandLevel(i);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change levels, and a haptic tick marks reaching either end of the
        // slider.
        if (fromUser) {
            if (progress == seekBar.getMax() || progress == 0) {
                seekBar.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        } else {
            return;
        }
        for (int i = bandCount - 1; i >= 0; i--) {
            if (seekBar == seekBars[i]) {
                // Reverses the progress mapping: with minGain -1500 and maxGain 1500, progress 70
                // gives -1500 + 3000 * 70 / 100 = 600. The level goes to EqualizerController only,
                // and MusicPlaybackService receives it on release.
                final int level = minGain + ((maxGain - minGain) * progress / 100);
                setBandLabel(level, bandValueLabels[i]);
                EqualizerController.setBandLevel(i, level);
                if (i != 0) {
                    graph.setPoint(progress, i - 1);
                }
                break;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // resetToDefault runs for every slider except the amplifier at index 0.
        if (seekBar != seekBars[0]) {
            resetToDefault();
        }

        for (int i = bandCount - 1; i >= 0; i--) {
            if (seekBar == seekBars[i]) {
                MusicPlaybackService.applyBandLevel(i);
                break;
            }
        }
        // Stores all bands, not only the one that was released.
        saveBandLevels();
    }

    private void saveBandLevels() {
        for (int i = bandCount - 1; i >= 0; i--) {
            final String stringBandLevel = "arbitrary_level" + String.valueOf(i);
            Prefs.putInt(stringBandLevel, EqualizerController.getBandLevel(i), getActivity());
        }
    }
}
