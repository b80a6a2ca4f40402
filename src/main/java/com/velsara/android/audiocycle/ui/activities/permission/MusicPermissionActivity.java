/*
 * Music entry gate: PermissionActivity waits for storage access, then this subclass sends the user
 * to MusicLibraryActivity, showing the general permission message until then.
 */
package com.velsara.android.audiocycle.ui.activities.permission;

import android.content.Intent;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.music.MusicLibraryActivity;

public class MusicPermissionActivity extends PermissionActivity {
    @Override
    Intent createNextIntent() { return new Intent(MusicPermissionActivity.this, MusicLibraryActivity.class); }

    @Override
    String getPermissionMessage() { return getString(R.string.permission_message); }
}
