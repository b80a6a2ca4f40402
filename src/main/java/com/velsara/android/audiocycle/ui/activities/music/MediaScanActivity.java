package com.velsara.android.audiocycle.ui.activities.music;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.loader.MediaScanTask;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.ui.view.Arc;

public class MediaScanActivity extends AppCompatActivity {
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

            if (DisplayUtils.isKitKatOrLater()) {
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
                new MediaScanTask(this).execute();
            }
        }

        private static class DoneClickListener implements View.OnClickListener {
            private final MediaScanActivity activity;

            DoneClickListener(MediaScanActivity activity) {
                this.activity = activity;
            }

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        }
}
