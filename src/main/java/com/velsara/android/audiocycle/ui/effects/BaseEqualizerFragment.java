/*
 * Base screen for the equalizer, kept in step with EqualizerController. onCreate restores the
 * saved state through loadState. onCreateView then reads the band count, sizes the per-band arrays
 * and sets the switch, preset name and add/delete buttons from that state, and onPause saves it
 * again. Choosing a preset in a SingleChoiceSheet, or resetting, writes each band level to
 * EqualizerController and then to MusicPlaybackService. Subclasses decide how a band's progress
 * and label are shown, and which prefs keys hold the default preset's levels.
 */
package com.velsara.android.audiocycle.ui.effects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.effects.EqualizerController;
import com.velsara.android.audiocycle.effects.LoudnessController;
import com.velsara.android.audiocycle.model.EqualizerPreset;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.ui.sheet.SingleChoiceSheet;
import com.velsara.android.audiocycle.ui.view.EqualizerGraph;
import com.velsara.android.audiocycle.ui.view.VerticalSeekBar;

import java.util.ArrayList;

public abstract class BaseEqualizerFragment extends Fragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, SingleChoiceSheet.ChoiceListener {

    /**
     * The gain range for mapping a level onto 0..100 seek bar progress, 3000 wide here: -1500
     * gives 0, 0 gives 50, 1500 gives 100.
     */
    protected int minGain = -1500;
    protected int maxGain = 1500;

    /**
     * Taken from EqualizerController in onCreateView before the band arrays are sized. All band arrays
     * have exactly this length.
     */
    protected int bandCount;

    protected int[] bandLevels;

    // UI
    protected SwitchCompat enabledSwitch;

    protected VerticalSeekBar[] seekBars;
    protected TextView[] bandLabels;
    protected TextView[] bandValueLabels;
    protected TextView presetNameView;
    protected LinearLayout presetContainer;
    protected ImageView addPresetButton;
    protected ImageView deletePresetButton;
    protected EqualizerGraph graph;

    /**
     * Becomes true once the switch has been turned on through the accepted path. After that, later
     * switch clicks skip the hasBands check in onClick.
     */
    private boolean switchEnabledByUser;

    public BaseEqualizerFragment() {
        switchEnabledByUser = false;
    }

    /**
     * Receives a level in the same units as minGain..maxGain and writes its display text into the
     * given view.
     */
    protected abstract void setBandLabel(int level,
                                         TextView textView);

    /**
     * Band i of the default preset is stored in prefs under this prefix followed by i;
     * applyBandLevels reads these keys.
     */
    protected abstract String getPresetKeyPrefix();

    /**
     * Receives progress already mapped onto 0..100, centred at 50 for a level of 0.
     */
    protected abstract void setBandProgress(int band,
                                            int progress);

    /**
     * The preset counts as custom when its name equals the name of a saved custom preset. Then the
     * delete button takes the slot, otherwise the add button does.
     */
    private void updateDeleteButton() {
        int customCount = EqualizerController.getCustomPresets().size();
        boolean isCustom = false;
        for (int j = 0; j < customCount; j++) {
            if (EqualizerController.getCustomPresets().get(j).getName()
                    .equals(EqualizerController.getPresetName())) {
                isCustom = true;
                break;
            }
        }
        if (isCustom) {
            showDeleteButton();
        } else {
            showAddButton();
        }
    }

    /**
     * INVISIBLE rather than GONE, so the two buttons keep their layout space while swapping.
     */
    private void showAddButton() {
        deletePresetButton.setVisibility(View.INVISIBLE);
        addPresetButton.setVisibility(View.VISIBLE);
    }

    private void showDeleteButton() {
        deletePresetButton.setVisibility(View.VISIBLE);
        addPresetButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Indices 1..maxPresets of the name list hold the built-in presets. If the current name
     * matches one of them, saving it as a new preset is blocked. Any exception is swallowed, so
     * the button keeps its previous state. For example, a name list shorter than maxPresets + 1
     * makes get throw.
     */
    private void updateAddButton() {
        try {
            int maxPresets = EqualizerController.getMaxPresets();
            // Loads the names when the list is empty. If it is still empty after that, the button
            // is left untouched.
            if (EqualizerController.getPresetNames().size() == 0) {
                EqualizerController.refreshPresetNames(getActivity());
            }
            if (EqualizerController.getPresetNames().size() != 0) {
                boolean canAdd = true;
                for (int j = 1; j < maxPresets + 1; j++) {
                    if (EqualizerController.getPresetNames().get(j).equals(EqualizerController.getPresetName())) {
                        canAdd = false;
                        break;
                    }
                }
                if (canAdd) {
                    enableAddButton();
                } else {
                    disableAddButton();
                }
            }
        } catch (Throwable throwable) {
        }
    }

    private void enableAddButton() {
        addPresetButton.setEnabled(true);
        addPresetButton.setImageAlpha(255);
    }

    /**
     * An image alpha of 100 out of 255 shows the button dimmed while it is disabled.
     */
    private void disableAddButton() {
        addPresetButton.setEnabled(false);
        addPresetButton.setImageAlpha(100);
    }

    /**
     * Must run after bandCount is set, because every array takes its length from it.
     */
    private void allocateBandViews() {
        bandLevels = new int[bandCount];
        seekBars = new VerticalSeekBar[bandCount];
        bandLabels = new TextView[bandCount];
        bandValueLabels = new TextView[bandCount];
    }

    /**
     * Persists equalizer state and presets so that onCreate can restore them through loadState.
     */
    @Override
    public void onPause() {
        super.onPause();
        EqualizerController.saveState(getActivity());
        EqualizerController.savePresets(getActivity(), false);
    }

    /**
     * Clears every view reference. The band arrays are rebuilt by allocateBandViews the next time
     * onCreateView runs.
     */
    @Override
    public void onDestroy() {
        // Clears each array slot before dropping the array itself; onCreateView allocates fresh
        // arrays.
        bandLevels = null;
        for (int i = bandCount - 1; i >= 0; i--) {
            seekBars[i] = null;
            bandLabels[i] = null;
            bandValueLabels[i] = null;
        }
        seekBars = null;
        bandLabels = null;
        bandValueLabels = null;
        presetContainer = null;
        enabledSwitch = null;
        addPresetButton = null;
        deletePresetButton = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                  ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_equalizer,
                viewGroup, false);

        enabledSwitch = (SwitchCompat) rootView.findViewById(R.id.checkBox);
        presetNameView = (TextView) rootView.findViewById(R.id.preset_name);
        addPresetButton = (ImageView) rootView.findViewById(R.id.add_preset);
        deletePresetButton = (ImageView) rootView
                .findViewById(R.id.delete_preset);
        graph = (EqualizerGraph) rootView.findViewById(R.id.graph);

        presetContainer = (LinearLayout) rootView
                .findViewById(R.id.preset_container);
        presetContainer.setOnClickListener(this);

        presetNameView.setText(EqualizerController.getPresetName());
        presetNameView.setSelected(true);
        DrawableUtils.applyTint(deletePresetButton.getDrawable(),
                android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.equalizer_accent_color));
        DrawableUtils.applyTint(addPresetButton.getDrawable(),
                android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.equalizer_accent_color));
        enabledSwitch.setOnClickListener(this);
        addPresetButton.setOnClickListener(this);
        deletePresetButton.setOnClickListener(this);
        // Button states are derived from the preset name that loadState restored in onCreate.
        updateDeleteButton();
        updateAddButton();
        if (EqualizerController.isEnabled()) {
            enabledSwitch.setChecked(true);
        } else {
            enabledSwitch.setChecked(false);
        }
        // Read before allocateBandViews, which sizes the band arrays from this value.
        bandCount = EqualizerController.getBandCount();

        allocateBandViews();

        ImageView downArrow = (ImageView) rootView.findViewById(R.id.down_arrow);
        DrawableUtils.applyTint(downArrow.getDrawable(),
                android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.equalizer_accent_color));

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 2: on RESULT_OK the current preset is treated as a custom one, so the delete
        // button is shown and the name is reread from EqualizerController.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                showDeleteButton();
                if (presetNameView != null) {
                    presetNameView.setText(EqualizerController.getPresetName());
                }
            }

        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                resetToDefault();
                applyBandLevels();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EqualizerController.loadState(getActivity());
        if (DisplayUtils.isLoudnessAvailable()) {
            LoudnessController.loadStrength(getActivity());
        }
    }

    /**
     * Only the name and buttons change here; callers apply the levels separately through
     * applyBandLevels.
     */
    protected void resetToDefault() {

        EqualizerController.setPresetName(getString(R.string.default_equalizer_preset));
        presetNameView.setText(EqualizerController.getPresetName());
        showAddButton();
        enableAddButton();

    }

    /**
     * Each band is read from prefs, with 0 when absent, shown, stored in EqualizerController and
     * pushed to the playback service. Integer division truncates toward zero: level -700 gives
     * -70000 / 3000 = -23, plus 50 gives progress 27.
     */
    protected void applyBandLevels() {
        for (int i = (bandCount - 1); i >= 0; i--) {

            int level = Prefs.getInt(getPresetKeyPrefix() + i, 0, getActivity());

            // map the gain onto the seek bar range, centred at 50
            setBandProgress(i, (100 * level) / (maxGain - minGain) + 50);
            setBandLabel(level, bandValueLabels[i]);
            EqualizerController.setBandLevel(i, level);
            MusicPlaybackService.updateEqualizerBand(i);
        }
    }

    @Override
    public void onItemSelected(int option) {

        // Indices outside the name list are ignored, so nothing changes.
        if (option < 0 || option >= EqualizerController.getPresetNames().size())
            return;

        // Picking any preset turns the equalizer on first and keeps the switch in step with it.
        if (!EqualizerController.isEnabled()) {
            MusicPlaybackService.setEqualizerEnabled(true);
            enabledSwitch.setChecked(true);
        }

        EqualizerController.setPresetName(EqualizerController.getPresetNames().get(option));
        showAddButton();

        // Option 0 is the default preset, with levels taken from prefs; adding stays allowed.
        if (option == 0) {
            applyBandLevels();
            enableAddButton();
        } else if (option > 0 && option < EqualizerController.getMaxPresets() + 1) {

            // Built-in preset levels come from EqualizerController as shorts and are indexed by
            // band, so there must be at least bandCount of them.
            short[] presetLevels = EqualizerController.getPresetBands(option);

            for (int i = (bandCount - 1); i >= 0; i--) {
                setBandProgress(i, (100 * (int) presetLevels[i])
                        / (maxGain - minGain) + 50);
                setBandLabel(presetLevels[i], bandValueLabels[i]);
                EqualizerController.setBandLevel(i, presetLevels[i]);
                MusicPlaybackService.updateEqualizerBand(i);
            }

            // A built-in preset cannot be saved again as a custom one.
            disableAddButton();
        } else /* custom presets */ {
            showDeleteButton();
            // Custom presets follow the default and the built-ins in the list. With maxPresets 5,
            // option 7 gives customIndex 7 - 6 = 1.
            int customIndex = (option - (EqualizerController.getMaxPresets() + 1));
            ArrayList<EqualizerPreset> customPresets = EqualizerController.getCustomPresets();
            EqualizerPreset preset = null;
            if (customPresets != null)
                preset = customPresets.get(customIndex);
            if (preset != null) {
                int levels[] = preset.getBandLevels();
                for (int i = (bandCount - 1); i >= 0; i--) {
                    setBandProgress(i, (100 * levels[i]) / (maxGain - minGain) + 50);
                    setBandLabel(levels[i], bandValueLabels[i]);
                    EqualizerController.setBandLevel(i, levels[i]);
                    MusicPlaybackService.updateEqualizerBand(i);
                }
            }
        }

        presetNameView.setText(EqualizerController.getPresetName());
    }

    @Override
    public void onClick(View v) {
        if (v == presetContainer) {
            SingleChoiceSheet sheet = new SingleChoiceSheet();
            sheet.setListener(this);
            sheet.show(getFragmentManager(), sheet.getTag());
        } else if (v == enabledSwitch) {
            // On a device without equalizer bands, the first attempt to switch on is undone and a
            // toast explains why. Otherwise the service state follows the switch, and the flag
            // records whether it is now on.
            if (!switchEnabledByUser && !EqualizerController.hasBands()) {
                enabledSwitch.setChecked(false);
                Toast.makeText(getActivity(),
                        getString(R.string.not_supported_toast),
                        Toast.LENGTH_SHORT).show();
            } else {
                MusicPlaybackService.setEqualizerEnabled(enabledSwitch.isChecked());
                switchEnabledByUser = enabledSwitch.isChecked();
            }
        } else if (v == addPresetButton) {
            // The dialogs report back through onActivityResult with the request codes handled
            // above.
            Navigator.showCreatePresetDialog(this);
        } else if (v == deletePresetButton) {
            Navigator.showDeletePresetDialog(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing any band's seek bar turns the equalizer on if it was off, keeping the switch
        // checked to match.
        if (!EqualizerController.isEnabled()) {
            MusicPlaybackService.setEqualizerEnabled(true);
            enabledSwitch.setChecked(true);
        }
    }
}
