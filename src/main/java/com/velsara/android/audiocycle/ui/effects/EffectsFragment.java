/*
 * Shows dials for bass boost, virtualizer, stereo balance and music volume, plus an automatic gain
 * control switch, and connects each one to static effect controllers and the system AudioManager.
 * onCreate looks up the audio service and the maximum music volume and loads the saved effect
 * states. onCreateView then copies those states onto the dials. User drags go through
 * onProgressChanged, which sets the live values, and onStopTrackingTouch applies or saves them
 * once the touch ends. MusicPlaybackService.usingAudioEngine decides whether the virtualizer dial
 * or the AGC controls are active.
 */
package com.velsara.android.audiocycle.ui.effects;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.effects.BassBoostController;
import com.velsara.android.audiocycle.effects.VirtualizerController;
import com.velsara.android.audiocycle.effects.VolumeBalance;
import com.velsara.android.audiocycle.engine.AgcEngine;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.ui.activities.preference.musicpref.AudioOutputPrefActivity;
import com.velsara.android.audiocycle.ui.view.CircularDial;
import com.velsara.android.audiocycle.ui.view.CircularDial.OnSeekArcChangeListener;

import java.util.Locale;

public class EffectsFragment extends Fragment implements View.OnClickListener,
        OnSeekArcChangeListener {

    // UI
    private AudioManager audioManager;
    private CircularDial bassBoostDial;
    private CircularDial virtualizerDial;
    private CircularDial balanceDial;
    private CircularDial volumeDial;
    private TextView bassBoostLevel;
    private TextView virtualizerLevel;
    private TextView balanceLevel;
    private SwitchCompat agcSwitch;
    private TextView volumeLevel;
    private Context appContext;

    /**
     * Highest STREAM_MUSIC index, set in onCreate. It is the divisor that turns a volume index
     * into a percent, and the factor that turns a percent back into an index.
     */
    private int maxVolume;
    /**
     * Makes the virtualizer notice appear at most once for each fragment instance.
     */
    private boolean vrtMessageShown = false;

    public EffectsFragment() {
    }

    /**
     * Maps the stored left and right gains onto the 0..100 balance dial, with 50 as centre, using
     * the same scale onProgressChanged uses in reverse. For example, left 0.6 gives progress (2 -
     * 0.6) * 50 = 70 and label 0.40, and right 0.6 gives progress 30 and label 0.40.
     */
    private void updateBalanceLabel() {
        float balancel = VolumeBalance.getLeftVolume();
        float balancer = VolumeBalance.getRightVolume();

        // Default label for the centred case, which returns early without setting any other text.
        balanceLevel.setText(String.format(Locale.getDefault(), "%.2f", 0.0));
        if (balancel == 1 && balancer == 1) {
            balanceDial.setProgress(50);
            return;
        }

        if (balancel < 1) {
            balanceDial.setProgress((int) ((2 - balancel) * 50));
            balanceLevel.setText(String.format(Locale.getDefault(), "%.2f", 1 - balancel));
        } else {
            balanceDial.setProgress((int) (50 * balancer));
            balanceLevel.setText(String.format(Locale.getDefault(), "%.2f", 1 - balancer));
        }
    }

    /**
     * Flags 0 changes the volume without showing the system volume UI. Any throwable is swallowed,
     * so a rejected change leaves the dial and label where the user put them.
     */
    private void setSystemVolume(int value) {
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
        } catch (Throwable t) {
        }
    }

    /**
     * Saves the same effects that onCreate loads. The virtualizer is saved only in the mode where
     * it was loaded.
     */
    @Override
    public void onPause() {
        super.onPause();
        BassBoostController.saveStrength(getActivity());
        AgcEngine.saveState(getActivity());
        VolumeBalance.saveVolumes(getActivity());

        if (!MusicPlaybackService.usingAudioEngine)
            VirtualizerController.saveStrength(getActivity());
    }

    @Override
    public void onDestroy() {
        // Clears the view references so the fragment no longer holds views once it is destroyed.
        bassBoostDial = null;
        virtualizerDial = null;
        balanceDial = null;
        volumeDial = null;
        bassBoostLevel = null;
        balanceLevel = null;
        virtualizerLevel = null;
        volumeLevel = null;
        super.onDestroy();
    }

    /**
     * Uses audioManager and maxVolume, which are assigned in onCreate. Those must be set before
     * this runs.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                  ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_effects,
                viewGroup, false);
        bassBoostDial = (CircularDial) rootView.findViewById(R.id.bass_boost);
        volumeDial = (CircularDial) rootView.findViewById(R.id.volume);
        balanceDial = (CircularDial) rootView.findViewById(R.id.balance);
        bassBoostLevel = (TextView) rootView.findViewById(R.id.bass_boost_level);
        agcSwitch = (SwitchCompat) rootView.findViewById(R.id.agc);
        volumeLevel = (TextView) rootView.findViewById(R.id.volume_level);
        virtualizerDial = (CircularDial) rootView.findViewById(R.id.virtualizer);
        balanceLevel = (TextView) rootView.findViewById(R.id.balance_level);

        // The dial starts disabled and is enabled only below, when the audio engine is not in use.
        virtualizerDial.setEnabled(false);
        virtualizerLevel = (TextView) rootView
                .findViewById(R.id.virtualizer_level);

        virtualizerDial.setOnSeekArcChangeListener(this);
        virtualizerLevel.setText(String.format(Locale.getDefault(),
                "%d%%", 0));

        if (!MusicPlaybackService.usingAudioEngine) {
            virtualizerDial.setEnabled(true);
            virtualizerDial.setMax(VirtualizerController.getMaxStrength());
            virtualizerDial.setProgress(VirtualizerController.getStrength());
            // Dial progress is shown divided by 10 as a percent, so a strength of 550 reads 55%.
            virtualizerLevel.setText(String.format(Locale.getDefault(),
                    "%d%%", virtualizerDial.getProgress() / 10));
        }
        virtualizerLevel.setEnabled(false);
        bassBoostDial.setOnSeekArcChangeListener(this);
        bassBoostDial.setMax(BassBoostController.getMaxStrength());
        bassBoostDial.setProgress(BassBoostController.getStrength());
        bassBoostLevel.setText(String.format(Locale.getDefault(),
                "%d%%", bassBoostDial.getProgress() / 10));
        volumeDial.setOnSeekArcChangeListener(this);
        volumeDial.setMax(100);
        // Integer percent of the maximum, for example index 7 of 15 gives 700 / 15 = 46%. The
        // volume dial's own progress is set in onResume.
        volumeLevel.setText(String.format(Locale.getDefault(),
                "%d%%", 100 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                        / maxVolume));

        balanceDial.setOnSeekArcChangeListener(this);
        balanceDial.setMax(100);
        // The centred default is immediately replaced by the saved balance through
        // updateBalanceLabel.
        balanceDial.setProgress(50);
        balanceDial.setPointsFromMid(true);
        updateBalanceLabel();
        agcSwitch.setOnClickListener(this);
        agcSwitch.setChecked(AgcEngine.isEnabled());

        View.OnClickListener agcInfoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.showMessageDialog(EffectsFragment.this,
                        getString(R.string.agc_info));
            }
        };

        rootView.findViewById(R.id.agc_info).setOnClickListener(agcInfoListener);

        rootView.findViewById(R.id.engine_switch).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                AudioOutputPrefActivity.class);
                        startActivity(intent);
                    }
                });

        // Without the audio engine the AGC controls are hidden. The bv layout is then given a
        // fixed 150dp height with margins and pinned to the parent bottom to fill the freed space.
        if (!MusicPlaybackService.usingAudioEngine) {
            rootView.findViewById(R.id.agc).setVisibility(View.GONE);
            rootView.findViewById(R.id.agc_info).setVisibility(View.GONE);
            rootView.findViewById(R.id.agc_title).setVisibility(View.GONE);

            LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.bv);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(),
                    150));

            params.setMargins(0, DisplayUtils.dpToPx(getActivity(), 20),
                    0, DisplayUtils.dpToPx(getActivity(), 10));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ll.setLayoutParams(params);
        }

        return rootView;
    }

    @Override
    public void onStartTrackingTouch(CircularDial seekArc) {
    }

    @Override
    public void onProgressChanged(CircularDial seekArc, int progress,
                                  boolean fromUser) {

        // Only changes reported as coming from the user reach the controllers. The dial values set
        // programmatically in onCreateView and onResume are not pushed back.
        if (fromUser) {
            if (seekArc == bassBoostDial) {
                BassBoostController.setStrength(progress);
                bassBoostLevel.setText(String.valueOf(progress / 10)
                        .concat("%"));
            } else if (seekArc == volumeDial) {
                // Inverse of the percent shown, truncated. For example, 46% with a maximum of 15
                // gives 690 / 100 = 6.
                setSystemVolume(maxVolume * progress / 100);
                volumeLevel
                        .setText(String.valueOf(progress).concat("%"));
            } else if (seekArc == balanceDial) {
                float left = 1.0f;
                float right = 1.0f;

                balanceLevel.setText(String.format(
                        Locale.getDefault(), "%.2f", 0.0));
                // Below centre the right channel is scaled down and above centre the left one is.
                // Progress 20 gives right 0.4 and label 0.60, and progress 80 gives left 0.4.
                if (progress < 50) {
                    right = ((float) progress / 50);
                    balanceLevel.setText(String.format(
                            Locale.getDefault(), "%.2f", 1 - right));
                } else if (progress > 50) {
                    left = 2 - ((float) progress / 50);
                    balanceLevel.setText(String.format(
                            Locale.getDefault(), "%.2f", 1 - left));
                }
                // Gains above 0.95 snap to 1, so positions just off centre such as 49 (right 0.98)
                // keep full volume. This also leaves both gains at exactly 1 at centre, which is
                // the case updateBalanceLabel checks for.
                float leftVolume = left > 0.95 ? 1 : left;
                float rightVolume = right > 0.95 ? 1 : right;
                VolumeBalance.setVolumes(leftVolume, rightVolume);
            } else if (seekArc == virtualizerDial) {
                if (!MusicPlaybackService.usingAudioEngine) {
                    VirtualizerController.setStrength(progress);
                    virtualizerLevel.setText(String.valueOf(
                            progress / 10).concat("%"));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateView, which divides by maxVolume and reads from audioManager.
        audioManager = (AudioManager) getActivity().getSystemService(
                Context.AUDIO_SERVICE);
        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Kept so balance can be saved from the touch callback.
        appContext = getActivity();

        // Loads the same effects that onPause saves, and the virtualizer only in the same mode, so
        // both methods stay symmetric.
        BassBoostController.loadStrength(getActivity());
        AgcEngine.loadState(getActivity());
        VolumeBalance.loadVolumes(getActivity());
        if (!MusicPlaybackService.usingAudioEngine)
            VirtualizerController.loadStrength(getActivity());
    }

    @Override
    public void onStopTrackingTouch(CircularDial seekArc) {
        // Effects are applied to playback once, on release, and not on every progress step.
        // Balance is persisted here as well as in onPause.
        if (seekArc == bassBoostDial) {
            MusicPlaybackService.applyBassBoost();
        } else if (seekArc == balanceDial) {
            VolumeBalance.saveVolumes(appContext);
        } else if (seekArc == virtualizerDial) {
            if (!MusicPlaybackService.usingAudioEngine) {
                MusicPlaybackService.applyVirtualizer();
            } else {
                // With the audio engine active the virtualizer is not applied, and a dialog
                // explains this the first time only.
                if (vrtMessageShown == false) {
                    Navigator.showMessageDialog(this,
                            getString(R.string.vrt_msg_1));
                    vrtMessageShown = !vrtMessageShown;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The switch state after the click becomes the AGC setting.
        if (v == agcSwitch) {
            AgcEngine.setEnabled(agcSwitch.isChecked());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the system music volume so the dial picks up changes made while the fragment
        // was not resumed. For example, level 15 of 15 sets progress and label to 100%.
        if (audioManager != null) {
            int level = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeDial.setProgress(100 * level / maxVolume);
            volumeLevel.setText(String.format(Locale.getDefault(),
                    "%d%%", 100 * level / maxVolume));
        }
    }
}
