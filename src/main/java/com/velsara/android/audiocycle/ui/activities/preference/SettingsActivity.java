/*
 * Shared shell for settings screens: a subclass supplies the fragment and title, and onCreate
 * picks the theme, inflates the common layout, sets up the toolbar and swaps the fragment into its
 * container. Back and the toolbar arrow share one path that may show an interstitial ad unless a
 * subclass clears backEventEnabled.
 */
package com.velsara.android.audiocycle.ui.activities.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.base.ThemedActivity;
import com.velsara.android.audiocycle.util.AdUtils;
import com.velsara.android.audiocycle.util.Prefs;

public abstract class SettingsActivity extends ThemedActivity {
    /**
     * Read on every back press; subclasses set it after super.onCreate to skip the ad.
     */
    protected boolean backEventEnabled = true;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            if (shouldShowOverflowIcon()) {
                toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_vert_white_24dp));
            }
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The framework title is blanked because the text goes into the layout's own
                // toolbar_title view instead.
                actionBar.setTitle("");
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getTitleText());
        }
    }

    protected abstract Fragment createFragment();
    protected abstract String getTitleText();
    protected boolean shouldShowOverflowIcon() { return false; }

    @Override
    public void onBackPressed() {
        if (backEventEnabled) {
            AdUtils.maybeShowInterstitial(this, AdUtils.adLimitThird);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and setContentView for the style to apply to
        // this window; any non-zero background theme uses AppTheme5.
        if (Prefs.getBackgroundTheme(this) != 0) {
            setTheme(R.style.AppTheme5);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        setupToolbar();

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, createFragment())
                .commit();
    }
}
