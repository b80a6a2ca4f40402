/*
 * Drives an equalizer screen laid out for five band sliders plus a separate amplifier slider,
 * which sets LoudnessController strength instead of a band level. onCreate loads the strength and
 * onPause saves it, but only when DisplayUtils reports loudness support. onCreateView binds the
 * views, hides the sixth slider container, and fills the sliders, labels and five graph points
 * from EqualizerController. Band drags update the controller and the graph. Releasing a band
 * slider pushes it to MusicPlaybackService and stores all bands in Prefs under
 * "arbitrary_level_default" plus the index, which keeps them apart from EqualizerFragment's keys;
 * releasing the amplifier only applies loudness.
 */
package com.velsara.android.audiocycle.ui.effects;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.effects.EqualizerController;
import com.velsara.android.audiocycle.effects.LoudnessController;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.ui.view.VerticalSeekBar;

public class NoEqualizerFragment extends BaseEqualizerFragment {

    /**
     * Kept out of seekBars, so the band loops never treat the amplifier as a band.
     */
    private VerticalSeekBar amplifySlider;
    private TextView amplifyValueText;

    @Override
    public void onPause() {
        super.onPause();
        if (DisplayUtils.isLoudnessSupported()) {
            LoudnessController.saveStrength(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        // Cleared here, and setBandLabel skips a null label, so any later amplifier label update
        // sets no text.
        amplifySlider = null;
        amplifyValueText = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (v == null) {
            return null;
        }

        amplifySlider = (VerticalSeekBar) v.findViewById(R.id.slider_0);
        amplifyValueText = (TextView) v.findViewById(R.id.value_text_0);
        TextView amplifyText = (TextView) v.findViewById(R.id.slider_text_0);

        // Holds five slider ids, five value-text ids, then five name-text ids, so the offsets
        // bandCount and 2 * bandCount line up only when bandCount is 5.
        final int[] IDS = { R.id.slider_1, R.id.slider_2, R.id.slider_3, R.id.slider_4, R.id.slider_5,
                R.id.value_text_1, R.id.value_text_2, R.id.value_text_3, R.id.value_text_4, R.id.value_text_5,
                R.id.slider_text_1, R.id.slider_text_2, R.id.slider_text_3, R.id.slider_text_4, R.id.slider_text_5 };

        for (int i = 0; i < bandCount; i++) {
            seekBars[i] = (VerticalSeekBar) v.findViewById(IDS[i]);
            bandValueLabels[i] = (TextView) v.findViewById(IDS[i + (bandCount * 1)]);
            bandLabels[i] = (TextView) v.findViewById(IDS[i + (bandCount * 2)]);
        }

        // hide the unused last slider
        ((RelativeLayout) v.findViewById(R.id.last_seek_container)).setVisibility(View.GONE);

        // Strength maps to progress by integer division by 15, so a strength of 300 gives progress
        // 20, and onProgressChanged multiplies back by 15.
        int progress = LoudnessController.getStrength() / 15;
        amplifySlider.setProgress(progress);
        // The listener is registered after setProgress, so the initial position is not reported to
        // onProgressChanged.
        amplifySlider.setOnSeekBarChangeListener(this);
        // The strength goes through the same clamp and /100 formatting as band levels, so 300
        // shows "+3".
        setBandLabel(LoudnessController.getStrength(), amplifyValueText);
        amplifyText.setText(getString(R.string.amplifier));


        for (int i = bandCount - 1; i >= 0; i--) {
            seekBars[i].setOnSeekBarChangeListener(this);
            bandLevels[i] = EqualizerController.getBandFrequency(i);
            // Bands 0 to 2 show the raw frequency, and bands 3 and up show it divided by 1000 with
            // a "K" suffix.
            if (i < 3) {
                bandLabels[i].setText(String.valueOf(bandLevels[i]));
            } else {
                bandLabels[i].setText(String.valueOf(bandLevels[i] / 1000) + "K");
            }
            final int level = EqualizerController.getBandLevel(i);
            setBandLabel(level, bandValueLabels[i]);

            // Uses the same zero-at-50 mapping: with minGain -1500 and maxGain 1500, level -300
            // gives -30000 / 3000 + 50 = 40.
            progress = ((level * 100) / (maxGain - minGain)) + 50;
            seekBars[i].setProgress(progress);
        }

        // Band i owns graph point i directly, because the amplifier is not in seekBars.
        graph.setPointsCount(5);
        // Deferred through the graph view's message queue, so the points are set after
        // onCreateView returns.
        graph.post(new Runnable() {

            @Override
            public void run() {
                for (int i = bandCount - 1; i >= 0; i--) {
                    final int level = EqualizerController.getBandLevel(i);
                    final int progress = ((level * 100) / (maxGain - minGain)) + 50;
                    graph.setPoint(progress, i);
                }
            }
        });

        // Hides the amplifier when loudness is unavailable, although its listener and label were
        // set above either way.
        if (!LoudnessController.isAvailable()) {
            ((RelativeLayout) v.findViewById(R.id.amplify_container)).setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    protected void setBandLabel(int value, TextView label) {
        // Clamps to the band gain range, then truncates value / 100 toward zero, so -1250 shows
        // "-12" and 99 shows "+0".
        if (value > maxGain) {
            value = maxGain;
        }
        if (value < minGain) {
            value = minGain;
        }

        String valueLabel = String.valueOf(value / 100);

        valueLabel = value > 0 ? "+" + valueLabel : valueLabel;

        // A null label, such as amplifyValueText after onDestroy clears it, is skipped with no text set.
        if (label != null) {
            label.setText(valueLabel);
        }
    }

    @Override
    protected String getPresetKeyPrefix() {
        // Matches the key prefix that applyBandLevels and saveBandLevels build by hand.
        return "arbitrary_level_default";
    }

    @Override
    protected void setBandProgress(final int band, final int progress) {
        // Each animation frame moves the slider and graph point band. setProgress from code
        // arrives with fromUser false, so onProgressChanged ignores these frames.
        ValueAnimator animator = ValueAnimator.ofInt(seekBars[band].getProgress(), progress);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                seekBars[band].setProgress(value);
                graph.setPoint(value, band);
            }
        });

        animator.start();
    }

    /**
     * Strength is loaded only where loudness is supported, as in onPause.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DisplayUtils.isLoudnessSupported()) {
            LoudnessController.loadStrength(getActivity());
        }
    }

    @Override
    protected void applyBandLevels() {
        // Reads each band's stored level, or 0 if none is stored, then animates, labels, sets and
        // pushes it to MusicPlaybackService, leaving the amplifier strength untouched.
        for (int i = bandCount - 1; i >= 0; i--) {
            final int level = Prefs.getInt("arbitrary_level_default" + String.valueOf(i), 0, getActivity());
            setBandProgress(i, ((level * 100) / (maxGain - minGain)) + 50);
            setBandLabel(level, bandValueLabels[i]);
            EqualizerController.setBandLevel(i, level);
            MusicPlaybackService.applyBandLevel(i);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act, and reaching either slider end gives a haptic tick.
        if (fromUser) {
            if (progress == seekBar.getMax() || progress == 0) {
                seekBar.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        } else {
            return;
        }

        if (seekBar != amplifySlider) {
            for (int i = bandCount - 1; i >= 0; i--) {
                if (seekBar == seekBars[i]) {
                    // Converts progress back to a level: with the same example range, progress 40
                    // gives -1500 + 3000 * 40 / 100 = -300. The band reaches MusicPlaybackService
                    // only on release.
                    final int level = minGain + ((maxGain - minGain) * progress / 100);
                    setBandLabel(level, bandValueLabels[i]);
                    EqualizerController.setBandLevel(i, level);
                    graph.setPoint(progress, i);
                    break;
                }
            }
        } else {
            // Progress 20 becomes strength 300, and the label then shows whatever
            // LoudnessController reports back.
            LoudnessController.setStrength(progress * 15);
            setBandLabel(LoudnessController.getStrength(), amplifyValueText);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A band release applies that band, then calls resetToDefault and saves every band. An
        // amplifier release only applies loudness and writes nothing to Prefs in this method.
        if (seekBar != amplifySlider) {
            for (int i = bandCount - 1; i >= 0; i--) {
                if (seekBar == seekBars[i]) {
                    MusicPlaybackService.applyBandLevel(i);
                    break;
                }
            }
            resetToDefault();
            saveBandLevels();
        } else {
            MusicPlaybackService.applyLoudness();
        }
    }

    private void saveBandLevels() {
        for (int i = bandCount - 1; i >= 0; i--) {
            // Writes every band, including bands that were not moved.
            final String stringBandLevel = "arbitrary_level_default" + String.valueOf(i);
            Prefs.putInt(stringBandLevel, EqualizerController.getBandLevel(i), getActivity());
        }
    }
}
