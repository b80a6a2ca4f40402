/*
 * Shows the search screen by supplying a new SearchResultsFragment as its content, and closes when
 * the toolbar's home button is pressed.
 */
package com.velsara.android.audiocycle.ui.activities.music;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.velsara.android.audiocycle.ui.activities.base.SlidingFragmentActivity;
import com.velsara.android.audiocycle.ui.fragments.SearchResultsFragment;

/**
 * Searches albums, artists and tracks; the results fragment keeps its own search toolbar.
 */
public class SearchActivity extends SlidingFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return new SearchResultsFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this activity instead of navigating to a parent, so the user returns to
        // whichever screen opened the search; every other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
