/*
 * Hosts one fragment in the fragmentContainer of a layout that subclasses can choose, on top of
 * the themed base activity. Creation sets the layout and, unless a subclass opts out, paints the
 * themed background on the container. It then adds the subclass's fragment, unless the fragment
 * manager already holds one from before a recreation.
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
 * Abstract class used for organizing Activities that should show exactly one {@link Fragment}.
 */

public abstract class SingleFragmentActivity extends ThemedActivity {

    /**
     * Return a {@link Fragment} instance to display in this Activity.
     *
     */
    protected abstract Fragment createFragment();

    /**
     * Subclasses may return another layout. It should still contain R.id.fragmentContainer,
     * because onCreate looks the fragment up and adds it there.
     */
    protected int getLayoutId() {
        return R.layout.activity;
    }

    /**
     * Subclasses return false to keep the container's own background instead of the themed
     * drawable.
     */
    protected boolean shouldShowBackground() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The interstitial call comes before the default back handling, so it runs on every back
        // press.
        AdUtils.maybeShowInterstitial(this, AdUtils.adLimitFirst);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
        if (fragmentContainer != null && shouldShowBackground()) {
            fragmentContainer.setBackground(ThemeUtils.getBackgroundDrawable(this));
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

        // A fragment restored after recreation is reused, so createFragment runs only when the
        // container is empty.
        if (fragment == null) {
            fragment = createFragment();

            // Check whether a Fragment could not be provided for this Activity
            if (fragment == null) {
                finish();
            } else {
                fm.beginTransaction()
                        .add(R.id.fragmentContainer, fragment)
                        .commit();
            }
        }
    }

}
