package com.velsara.android.audiocycle.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.fragments.tracks.QueueFragment;
import com.velsara.android.audiocycle.util.DeviceUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

public class QueueActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DeviceUtils.isLollipopOrAbove()) {
            Window window = getWindow();
            if (window != null) {
                window.setStatusBarColor(ThemeUtils.getStatusBarColor(this));
            }
        }
    }

    @Override
    protected Fragment createFragment() {
        return new QueueFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (miniPlayer.getPlayerView() != null) {
            miniPlayer.getPlayerView().setOnClickListener(new QueueClickListener(this));
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
