/*
 * Shows the equalizer preset names from EqualizerController as radio rows on a translucent dark
 * background, without dimming the window behind the sheet. The list scrolls to the current
 * preset's row, and only rows whose name equals the controller's current preset are checked. A tap
 * reports the tapped position to the ChoiceListener, then redraws the previously selected row and
 * the tapped one. The listener must be set before setupDialog runs, because only that method
 * copies it into the adapter; onDestroy drops both references.
 */
package com.velsara.android.audiocycle.ui.sheet;

import android.app.Dialog;
import android.graphics.Color;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.effects.EqualizerController;
import com.velsara.android.audiocycle.ui.view.WrapLinearLayoutManager;
import com.velsara.android.audiocycle.util.DisplayUtils;

import java.util.List;

/**
 * BottomSheetDialog with single choice items
 */
public class SingleChoiceSheet extends BottomSheetDialogFragment {

    private ChoiceAdapter adapter;
    private ChoiceListener listener;

    /**
     * Dismisses the fragment once the sheet has been dragged fully hidden, so no invisible dialog
     * remains; slide offsets are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                SingleChoiceSheet.this.dismiss();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Releases the adapter and listener so the destroyed sheet no longer holds them.
        adapter = null;
        listener = null;
        super.onDestroy();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet, null);
        dialog.setContentView(contentView);

        Window window = dialog.getWindow();
        if (window != null) {
            // Clearing FLAG_DIM_BEHIND leaves the screen behind undarkened; the sheet supplies its
            // own translucent background instead.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        // Customize the dialog by setting its peek height
        View childLayout = (View) contentView.getParent();
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) childLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        // Notifies when sheet actions happen
        if (behavior != null && (behavior instanceof BottomSheetBehavior)) {
            BottomSheetBehavior sheetBehavior = (BottomSheetBehavior) behavior;
            // Peek height comes from the overridable getPeekHeight, 280 dp by default.
            sheetBehavior.setPeekHeight(getPeekHeight());
            sheetBehavior.setBottomSheetCallback(sheetCallback);
        }

        // Set the BottomSheet views
        int overlayColor = DisplayUtils.adjustAlpha(
                Color.parseColor("#FF171E20"), 0.5f);

        // The same overlay colour, built from the dark base colour with 0.5 passed to adjustAlpha,
        // is applied to both the sheet container and the inner container.
        childLayout.setBackgroundColor(overlayColor);
        RecyclerView choiceList = (RecyclerView) contentView.findViewById(R.id.my_recycler_view);

        LinearLayout content = (LinearLayout) contentView.findViewById(R.id.container);
        content.setBackgroundColor(overlayColor);

        choiceList.setHasFixedSize(true);

        // Define layout manager
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(getActivity());
        // Once the layout manager is set, the list scrolls so the current preset's row sits at the
        // top with no offset. indexOf yields -1 if the current name is not in the list.
        choiceList.setLayoutManager(layoutManager);

        // Scroll to selected Effect
        layoutManager.scrollToPositionWithOffset(EqualizerController.getPresetNames().indexOf(EqualizerController.getPresetName()), 0);

        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) choiceList.getItemAnimator();
        // Change animations are off so rows redrawn by notifyItemChanged after a tap switch their
        // radio state in place instead of cross-fading.
        itemAnimator.setSupportsChangeAnimations(false);

        // Define adapter
        adapter = new ChoiceAdapter(EqualizerController.getPresetNames());
        // The adapter receives the listener set at this moment; later setListener calls on the
        // sheet do not reach it.
        adapter.setListener(listener);
        choiceList.setAdapter(adapter);
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    /**
     * 280 dp converted to pixels for the current screen density.
     */
    protected int getPeekHeight() {
        return DisplayUtils.dpToPx(getActivity(), 280);
    }

    public interface ChoiceListener {

        void onItemSelected(int position);
    }

    private static class ChoiceAdapter extends RecyclerView.Adapter {

        private ChoiceListener listener;
        private List<String> items;
        /**
         * Index of the row treated as selected, used to redraw that row on the next tap. It starts
         * at the current preset's index, or -1 if that name is missing.
         */
        private int selected;

        ChoiceAdapter(List<String> items) {
            // Computed from the controller's lists again, independent of the items argument;
            // setupDialog passes the same preset list, so the indexes agree.
            this.selected = EqualizerController.getPresetNames().indexOf(
                    EqualizerController.getPresetName());
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ChoiceViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            return new ChoiceViewHolder(LayoutInflater.from(viewGroup
                    .getContext()).inflate(R.layout.view_text, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((ChoiceViewHolder) viewHolder, position);
        }

        public void setListener(ChoiceListener listener) {
            this.listener = listener;
        }

        public void bindHolder(ChoiceViewHolder viewHolder, int position) {

            viewHolder.label.setText(items.get(position));

            // The checked state comes from the controller's current preset name, not from
            // selected, which only decides which rows are redrawn. Both branches set the state, so
            // recycled rows never keep an old check.
            if (EqualizerController.getPresetName().equals(items.get(position))) {
                viewHolder.radio.setChecked(true);
            } else {
                viewHolder.radio.setChecked(false);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        /**
         * View holder for a single choice row with a label and a radio button
         */
        class ChoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView label;
            private AppCompatRadioButton radio;

            public ChoiceViewHolder(View view) {
                super(view);

                view.setOnClickListener(this);

                label = (TextView) view.findViewById(R.id.text);
                radio = (AppCompatRadioButton) view.findViewById(R.id.radio);
                // The radio button is shown and routes its own clicks to the same handler as the
                // row, so tapping either one selects the row.
                radio.setVisibility(View.VISIBLE);
                radio.setOnClickListener(this);
                label.setTextColor(Color.WHITE);

            }

            @Override
            public void onClick(View view) {

                // The listener runs before the rows are redrawn, so when bindHolder runs the
                // controller can already report the preset chosen here.
                if (listener != null) {
                    listener.onItemSelected(getLayoutPosition());
                }

                // Redraws the old row, moves selected to the tapped row, then redraws that row.
                // For example, with row 2 selected and a tap on row 5, rows 2 and 5 are rebound.
                ChoiceAdapter.this.notifyItemChanged(selected);
                selected = getLayoutPosition();
                ChoiceAdapter.this.notifyItemChanged(selected);
            }
        }
    }
}
