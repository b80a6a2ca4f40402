package com.velsara.android.audiocycle.ui.activities;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.tasks.ScanTask;
import com.velsara.android.audiocycle.utils.DeviceUtils;
import com.velsara.android.audiocycle.ui.view.Arc;

public class MediaScanActivity extends android.support.v7.a.m {
        public Arc progressCircle;
        public TextView trackCountText;
        public TextView percentText;
        public Button doneButton;
        public ImageView doneCheck;
        public TextView updateText;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_scan_media);

            if (DeviceUtils.isKitKatOrLater()) {
                Window win = getWindow();
                win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            progressCircle = (Arc) findViewById(R.id.circle);
            trackCountText = (TextView) findViewById(R.id.num_track_scanned);
            percentText = (TextView) findViewById(R.id.progress_in_percent);
            doneButton = (Button) findViewById(R.id.done_button);
            doneCheck = (ImageView) findViewById(R.id.done_check);
            updateText = (TextView) findViewById(R.id.update_text);

            if (doneButton != null) {
                doneButton.setOnClickListener(
                        new DoneClickListener(this));
                doneButton.setEnabled(false);
                new ScanTask(this).execute();
            }
        }
}
