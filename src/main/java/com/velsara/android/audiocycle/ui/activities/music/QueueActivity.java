/*
 * Shows the play queue in a sliding-panel activity. On each resume it points the panel's queue
 * button at a listener that collapses the open panel, since the queue is already on screen.
 * Closing uses a fade transition.
 */
package com.velsara.android.audiocycle.ui.activities.music;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.base.SlidingFragmentActivity;
import com.velsara.android.audiocycle.ui.fragments.QueueFragment;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

public class QueueActivity extends SlidingFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DisplayUtils.isLollipop()) {
            Window window = getWindow();
            if (window != null) {
                window.setStatusBarColor(ThemeUtils.getColorPrimaryDark(this));
            }
        }
    }

    @Override
    protected Fragment createContentFragment() {
        return new QueueFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installed on every resume and skipped while the panel fragment or its button is not yet
        // available.
        if (panelFragment != null && panelFragment.getQueueButton() != null) {
            panelFragment.getQueueButton().setOnClickListener(new QueueClickListener(this));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Fades rather than sliding, unlike the track-list screens.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The panel's queue button on the queue screen: the queue is already shown, so it collapses the panel.
     */
    private static class QueueClickListener implements View.OnClickListener {
        /**
         * Holds the activity strongly so it can read the activity's slidingLayout field on each
         * click.
         */
        private final QueueActivity activity;

        QueueClickListener(QueueActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            SlidingUpPanelLayout slidingLayout = activity.slidingLayout;
            // Only EXPANDED or ANCHORED panels are collapsed. Every other state, or a missing
            // layout, leaves the panel alone.
            if (slidingLayout != null && (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                    || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }
}
