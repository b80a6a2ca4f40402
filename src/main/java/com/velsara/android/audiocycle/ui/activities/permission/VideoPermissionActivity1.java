/*
 * Video library gate: after storage access is granted, PermissionActivity starts
 * VideoLibraryActivity, and the video-specific permission message is shown until then.
 */
package com.velsara.android.audiocycle.ui.activities.permission;

import android.content.Intent;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.video.VideoLibraryActivity;

public class VideoPermissionActivity1 extends PermissionActivity {
    @Override
    Intent createNextIntent() { return new Intent(VideoPermissionActivity1.this, VideoLibraryActivity.class); }

    @Override
    String getPermissionMessage() { return getString(R.string.permission_message_video); }
}
