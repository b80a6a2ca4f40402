/*
 * Hosts a LyricsFragment as the content of a SlidingFragmentActivity and handles the toolbar's
 * home button.
 */
package com.velsara.android.audiocycle.ui.activities.music;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.velsara.android.audiocycle.ui.activities.base.SlidingFragmentActivity;
import com.velsara.android.audiocycle.ui.fragments.LyricsFragment;

/**
 * Shows the lyrics of the current track; the lyrics fragment keeps its own toolbar.
 */
public class LyricsDisplayActivity extends SlidingFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return new LyricsFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes this screen and returns to the previous one, and any other
        // item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
