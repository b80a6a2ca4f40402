/*
 * Toolbar that takes the theme's primary color as its background at construction, except in the
 * layout editor.
 */
package com.velsara.android.audiocycle.ui.view.theme;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.velsara.android.audiocycle.util.ThemeUtils;

public class ThemedToolbar extends Toolbar {
    public ThemedToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setBackgroundColor(ThemeUtils.getColorPrimary(context));
        }
    }
}
