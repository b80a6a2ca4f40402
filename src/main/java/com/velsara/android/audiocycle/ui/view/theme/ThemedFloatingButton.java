/*
 * Floating action button that tints itself from the saved background theme when built outside the
 * layout editor. Theme 0 uses the accent color as the background. Theme 1 uses a dark material
 * color and any other value a dark blue, and in those two cases the icon is tinted with the accent
 * color instead.
 */
package com.velsara.android.audiocycle.ui.view.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.ThemeUtils;

public class ThemedFloatingButton extends FloatingActionButton {

    public ThemedFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            int bgTheme = Prefs.getBackgroundTheme(context);
            if (bgTheme == 0) {
                setBackgroundTintList(ColorStateList.valueOf(ThemeUtils.getAccentThemeColor(context)));
            } else {
                if (bgTheme == 1) {
                    setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.material_dark)));
                } else {
                    setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.bluePrimaryDark)));
                }

                Drawable drawable = getDrawable();
                // The null check skips icon tinting when the button has no drawable.
                if (drawable != null) {
                    DrawableUtils.applyTint(drawable, ThemeUtils.getAccentThemeColor(context));
                }
            }
        }
    }
}
