package com.velsara.android.audiocycle.ui.activities;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.fragments.EqualizerFragment;

public class EqualizerActivity extends BaseActivity {
    @Override
    protected android.support.v4.app.q createFragment() {
        return new EqualizerFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (fragment != null && fragment.V() != null) {
            fragment.V().setOnClickListener(new EqualizerClickListener(this));
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
