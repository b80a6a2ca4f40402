/*
 * Shows one folder's videos by passing the folder name and path from the intent to a
 * MultiSelectFragment, and closes on the home button.
 */
package com.velsara.android.audiocycle.ui.activities.video;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.velsara.android.audiocycle.ui.activities.base.SingleFragmentActivity;
import com.velsara.android.audiocycle.ui.list.fragments.MultiSelectFragment;

/** The videos of one folder (extras {@code video_path_id}, {@code video_folder_id}: its path and name). */
public class FolderVideoActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // The argument order matters: the folder name comes first and the path second.
        return MultiSelectFragment.newInstance(getIntent().getStringExtra("video_folder_id"),
                getIntent().getStringExtra("video_path_id"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes this activity and returns to the screen that opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
