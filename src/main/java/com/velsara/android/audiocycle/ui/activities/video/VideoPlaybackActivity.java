package com.velsara.android.audiocycle.ui.activities.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.list.fragments.VideoPlayerFragment;

/**
 * Full-screen video playback of a list of videos, starting at one of them. Extras: {@code video_ids_array}
 * (long[]), {@code video_position} (int), {@code video_path} and {@code video_title} (String[]).
 * On rotation the activity is recreated and the player fragment restores itself.
 */
public class VideoPlaybackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, VideoPlayerFragment.newInstance(
                            intent.getLongArrayExtra("video_ids_array"),
                            intent.getIntExtra("video_position", 0),
                            intent.getStringArrayExtra("video_path"),
                            intent.getStringArrayExtra("video_title")))
                    .commit();
        }
    }
}
