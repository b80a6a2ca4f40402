package com.velsara.android.audiocycle.ui.activities;

import android.support.v4.app.Fragment;
import android.view.View;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.base.SlidingFragmentActivity;
import com.velsara.android.audiocycle.ui.effects.EqualizerFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class EqualizerActivity extends SlidingFragmentActivity {
    @Override
    protected Fragment createContentFragment() {
        return new EqualizerFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setOnClickListener(new EqualizerClickListener(this));
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /** A tap on the equalizer collapses the player panel when it is open. */
    private static class EqualizerClickListener implements View.OnClickListener {
        private final EqualizerActivity activity;

        EqualizerClickListener(EqualizerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            SlidingUpPanelLayout slidingLayout = activity.slidingLayout;
            if (slidingLayout != null && (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                    || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }
}
