package com.velsara.android.audiocycle.ui.activities.music;

import android.content.Context;
import android.util.TypedValue;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.view.SlidingTabLayout;

/**
 * The library hub's tab colors: every tab's indicator takes the accent color of the hub's theme.
 */
class TabColorizer implements SlidingTabLayout.TabColorizer {
    private final int accentColor;

    TabColorizer(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        accentColor = value.data;
    }

    @Override
    public int getIndicatorColor(int position) {
        return accentColor;
    }
}
