/*
 * Puts one subclass-supplied fragment into the container of the slide_other layout, beneath the
 * sliding player panel that the parent sets up. The parent's onCreate must run first, because it
 * sets the content view that findViewById searches.
 */
package com.velsara.android.audiocycle.ui.activities.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.AdUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

/**
 * Sliding panel activity that shows exactly one {@link Fragment} in its fragment container.
 */

public abstract class SlidingFragmentActivity extends SlidingPanelActivity {

    /**
     * Return a {@link Fragment} instance to display in this Activity.
     */
    protected abstract Fragment createContentFragment();

    @Override
    protected int getPanelLayoutId() {
        return R.layout.slide_other;
    }

    @Override
    public void onBackPressed() {
        // This runs before the parent's back handling, so it is reached even when back only
        // collapses an open panel.
        AdUtils.maybeShowInterstitial(this, AdUtils.adLimitFirst);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
        // Unlike SingleFragmentActivity, there is no hook here to skip the background.
        if (fragmentContainer != null) {
            fragmentContainer.setBackground(ThemeUtils.getBackgroundDrawable(this));
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

        // Only an empty container gets a new fragment; one restored by the fragment manager is
        // kept.
        if (fragment == null) {
            fragment = createContentFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }
}
