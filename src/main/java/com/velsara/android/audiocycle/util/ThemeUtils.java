/*
 * Turns the stored background theme index from Prefs.getBackgroundTheme, and for some themes a
 * colour index, into colours, drawables, styles and toolbar or menu setup. Indexes 0, 1 and 2 get
 * their own branches, and an unknown value falls into whichever else-branch a method has, which
 * varies between methods. Every method reads the preference again on each call and keeps no cache,
 * so a changed setting applies to the next call. The attribute helpers instead resolve colours
 * from the context's current theme, and the toolbar and menu methods use the accent one to tint
 * icons in theme 1.
 */
package com.velsara.android.audiocycle.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.velsara.android.audiocycle.R;

public final class ThemeUtils {

    /**
     * Resolves the attribute against the context's theme with reference resolution on, so data
     * holds the final colour. The boolean result of resolveAttribute is ignored, so a missing
     * attribute returns the fresh TypedValue's 0.
     */
    public static int getColorPrimary(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    /**
     * Theme 0 builds the menu on the plain context. Theme 1 wraps the context in a
     * ContextThemeWrapper with popupMenuStyle, and 2 or any other value uses the glossy style.
     */
    public static PopupMenu createPopupMenu(Context context, View anchor) {
        PopupMenu popup;
        int apptheme = Prefs.getBackgroundTheme(context);
        if (apptheme == 0)
            popup = new PopupMenu(context, anchor);
        else
            if (apptheme == 1) {
                android.support.v7.view.ContextThemeWrapper contextWrapper = new android.support.v7.view.ContextThemeWrapper(context, R.style.popupMenuStyle);
                popup = new PopupMenu(contextWrapper, anchor);
            } else {
                android.support.v7.view.ContextThemeWrapper contextWrapper = new android.support.v7.view.ContextThemeWrapper(context, R.style.GlossypopupMenuStyle1);
                popup = new PopupMenu(contextWrapper, anchor);
            }
        return popup;
    }

    /**
     * In theme 1 both the navigation and overflow icons are tinted with the accent resolved from
     * the context theme, not the one from getAccentThemeColor. Other themes use the untinted
     * drawables.
     */
    public static void styleToolbar(Toolbar toolbar, Context context) {
        int apptheme = Prefs.getBackgroundTheme(context);
        if (apptheme == 1)
            toolbar.setNavigationIcon(DrawableUtils.tintDrawable(context, R.drawable.ic_arrow_back_white_24dp, getColorAccent(context)));
        else
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setPopupTheme(getToolbarStyle(context));
        if (apptheme == 1)
            toolbar.setOverflowIcon(DrawableUtils.tintDrawable(context, R.drawable.ic_more_vert_white_24dp, getColorAccent(context)));
        else
            toolbar.setOverflowIcon(ContextCompat.getDrawable(context, R.drawable.ic_more_vert_white_24dp));
    }

    /**
     * Only theme 1 tints. Items without an icon are skipped, and the accent is resolved again for
     * each icon.
     */
    public static void tintMenuIcons(Menu menu, Context context) {
        if (Prefs.getBackgroundTheme(context) == 1)
            for (int index = 0; index < menu.size(); index++) {
                Drawable icon = menu.getItem(index).getIcon();
                if (icon != null)
                    DrawableUtils.applyTint(icon, getColorAccent(context));
            }

    }

    public static int getColorPrimaryDark(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        return typedValue.data;
    }

    /**
     * The context must be an AppCompatActivity, or the cast throws ClassCastException. The popup
     * theme and overflow icon are set before the toolbar becomes the support action bar. After
     * that the title is blanked and the up indicator becomes the menu drawable, accent-tinted only
     * in theme 1. Unlike styleToolbar, it sets no navigation icon directly.
     */
    public static void setupToolbar(Toolbar toolbar, Context context) {
        int apptheme = Prefs.getBackgroundTheme(context);
        toolbar.setPopupTheme(getToolbarStyle(context));
        if (apptheme == 1)
            toolbar.setOverflowIcon(DrawableUtils.tintDrawable(context, R.drawable.ic_more_vert_white_24dp, getColorAccent(context)));
        else
            toolbar.setOverflowIcon(ContextCompat.getDrawable(context, R.drawable.ic_more_vert_white_24dp));
        ((android.support.v7.app.AppCompatActivity) context).setSupportActionBar(toolbar);
        ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            if (apptheme == 1)
                actionBar.setHomeAsUpIndicator(DrawableUtils.tintDrawable(context, R.drawable.ic_menu, getColorAccent(context)));
            else
                actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        }
    }

    /**
     * Used by the toolbar, menu and highlight helpers; it reflects the context's current theme
     * attributes rather than the stored colour index.
     */
    public static int getColorAccent(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        return typedValue.data;
    }

    /**
     * Only theme 0 consults the colour index from Prefs.getColor, and the index is not the
     * resource suffix. Index 0 and any unknown index give ColorPrimary5, 1 gives ColorPrimary, and
     * n from 2 to 5 gives ColorPrimary(n-1), so 3 gives ColorPrimary2; 6 to 8 match their suffix.
     * Every other theme returns bluePrimary.
     */
    public static int getPrimaryThemeColor(Context context) {
        int color;
        int colorIndex = Prefs.getColor(context);
        int apptheme = Prefs.getBackgroundTheme(context);
        if (apptheme == 0)
            switch (colorIndex) {
                case 0:
                    color = ContextCompat.getColor(context, R.color.ColorPrimary5);
                    break;

                case 1:
                    color = ContextCompat.getColor(context, R.color.ColorPrimary);
                    break;

                case 2:
                    color = ContextCompat.getColor(context, R.color.ColorPrimary1);
                    break;

                case 3:
                    color = ContextCompat.getColor(context, R.color.ColorPrimary2);
                    break;

                case 4:
                    color = ContextCompat.getColor(context, R.color.ColorPrimary3);
                    break;

                case 5:
                    color = ContextCompat.getColor(context, R.color.ColorPrimary4);
                    break;

                case 6:
                    color = ContextCompat.getColor(context, R.color.ColorPrimary6);
                    break;

                case 7:
                    color = ContextCompat.getColor(context, R.color.ColorPrimary7);
                    break;

                case 8:
                    color = ContextCompat.getColor(context, R.color.ColorPrimary8);
                    break;

                default:
                    color = ContextCompat.getColor(context, R.color.ColorPrimary5);
                    break;
            }
        else
            color = ContextCompat.getColor(context, R.color.bluePrimary);
        return color;
    }

    /**
     * Uses the same index mapping as getPrimaryThemeColor over the dark variants, with
     * bluePrimaryDark for non-zero themes; package-private.
     */
    static int getPrimaryDarkThemeColor(Context context) {
        int color;
        int apptheme = Prefs.getBackgroundTheme(context);
        if (apptheme == 0)
            switch (Prefs.getColor(context)) {
                case 0:
                    color = ContextCompat.getColor(context, R.color.ColorPrimaryDark5);
                    break;

                case 1:
                    color = ContextCompat.getColor(context, R.color.ColorPrimaryDark);
                    break;

                case 2:
                    color = ContextCompat.getColor(context, R.color.ColorPrimaryDark1);
                    break;

                case 3:
                    color = ContextCompat.getColor(context, R.color.ColorPrimaryDark2);
                    break;

                case 4:
                    color = ContextCompat.getColor(context, R.color.ColorPrimaryDark3);
                    break;

                case 5:
                    color = ContextCompat.getColor(context, R.color.ColorPrimaryDark4);
                    break;

                case 6:
                    color = ContextCompat.getColor(context, R.color.ColorPrimaryDark6);
                    break;

                case 7:
                    color = ContextCompat.getColor(context, R.color.ColorPrimaryDark7);
                    break;

                case 8:
                    color = ContextCompat.getColor(context, R.color.ColorPrimaryDark8);
                    break;

                default:
                    color = ContextCompat.getColor(context, R.color.ColorPrimaryDark5);
                    break;
            }
        else
            color = ContextCompat.getColor(context, R.color.bluePrimaryDark);
        return color;
    }

    /**
     * Theme 0 uses the same index mapping as the primary colours. Theme 1 reads a separate index
     * from Prefs.getColorDark with four choices, 0 to 3, and any other index drops out of the
     * switch to Color.WHITE. Theme 2 gives blueAccent, and any unknown theme also returns white.
     */
    public static int getAccentThemeColor(Context context) {
        int apptheme = Prefs.getBackgroundTheme(context);
        if (apptheme == 0)
            switch (Prefs.getColor(context)) {
                case 0:
                    return ContextCompat.getColor(context, R.color.accent5);

                case 1:
                    return ContextCompat.getColor(context, R.color.accent);

                case 2:
                    return ContextCompat.getColor(context, R.color.accent1);

                case 3:
                    return ContextCompat.getColor(context, R.color.accent2);

                case 4:
                    return ContextCompat.getColor(context, R.color.accent3);

                case 5:
                    return ContextCompat.getColor(context, R.color.accent4);

                case 6:
                    return ContextCompat.getColor(context, R.color.accent6);

                case 7:
                    return ContextCompat.getColor(context, R.color.accent7);

                case 8:
                    return ContextCompat.getColor(context, R.color.accent8);

                default:
                    return ContextCompat.getColor(context, R.color.accent5);
            }
        if (apptheme == 1)
            switch (Prefs.getColorDark(context)) {
                case 0:
                    return ContextCompat.getColor(context, R.color.accent_yellow);

                case 1:
                    return ContextCompat.getColor(context, R.color.accent_green);

                case 2:
                    return ContextCompat.getColor(context, R.color.accent_orange);

                case 3:
                    return ContextCompat.getColor(context, R.color.accent_cyan);
            }
        else
            if (apptheme == 2)
                return ContextCompat.getColor(context, R.color.blueAccent);
        return Color.WHITE;
    }

    /**
     * ColorStateList picks the first state set that matches, and the empty set matches everything,
     * so it must stay last. Selected, focused or pressed views get white, and all others get the
     * theme-dependent default: the first string for themes 0 and 2, the second for 1 and any other
     * value.
     */
    public static ColorStateList getStateColorList(Context context) {
        int states[][] = {{android.R.attr.state_selected}, {android.R.attr.state_focused}, {android.R.attr.state_pressed}, new int[0]};
        int colors[] = new int[4];
        colors[0] = Color.WHITE;
        colors[1] = Color.WHITE;
        colors[2] = Color.WHITE;
        int apptheme = Prefs.getBackgroundTheme(context);
        if (apptheme == 0 || apptheme == 2)
            colors[3] = Color.parseColor("#96fffcfc");
        else
            colors[3] = Color.parseColor("#32fffcfc");
        return new ColorStateList(states, colors);
    }

    /**
     * Themes 0 and 2 share one overlay colour; theme 1 and any unknown value get the other.
     */
    public static int getOverlayColor(Context context) {
        int color;
        int apptheme = Prefs.getBackgroundTheme(context);
        if (apptheme == 0 || apptheme == 2)
            color = Color.parseColor("#1e000000");
        else
            color = Color.parseColor("#32fffcfc");
        return color;
    }

    /**
     * Themes 0 and 1 get a new ColorDrawable on each call; 2 and any other value load the glossy
     * drawable resource.
     */
    public static Drawable getBackgroundDrawable(Context context) {
        Drawable background;
        int apptheme = Prefs.getBackgroundTheme(context);
        if (apptheme == 0)
            background = new ColorDrawable(Color.WHITE);
        else
            if (apptheme == 1)
                background = new ColorDrawable(ContextCompat.getColor(context, R.color.dark_background));
            else
                background = ContextCompat.getDrawable(context, R.drawable.glossy_background_1);
        return background;
    }

    /**
     * Themes 1 and 2 highlight with the accent resolved from the context theme; 0 and unknown
     * values use the fixed colour.
     */
    public static int getHighlightColor(Context context) {
        int color;
        int apptheme = Prefs.getBackgroundTheme(context);
        if (apptheme == 1 || apptheme == 2)
            color = getColorAccent(context);
        else
            //White with opacity 78%
            color = Color.parseColor("#c8ffffff");
        return color;
    }

    /**
     * Only theme 0 uses line1; every other value, including unknown ones, uses light_line_1.
     * getSecondaryLineColor follows the same split.
     */
    public static int getLineColor(Context context) {
        return Prefs.getBackgroundTheme(context) == 0 ? ContextCompat.getColor(context, R.color.line1) : ContextCompat.getColor(context, R.color.light_line_1);
    }

    public static int getSecondaryLineColor(Context context) {
        return Prefs.getBackgroundTheme(context) == 0 ? ContextCompat.getColor(context, R.color.line2) : ContextCompat.getColor(context, R.color.light_line_2);
    }

    /**
     * An unknown value ends in the last else and returns white, the same as theme 0.
     */
    public static int getMaterialDarkColor(Context context) {
        int col;
        int backgroundTheme = Prefs.getBackgroundTheme(context);
        if (backgroundTheme == 0)
            col = Color.WHITE;
        else
            if (backgroundTheme == 1)
                col = ContextCompat.getColor(context, R.color.material_dark);
            else
                if (backgroundTheme == 2)
                    col = Color.TRANSPARENT;
                else
                    col = Color.WHITE;
        return col;
    }

    /**
     * The else branch covers theme 2 and any unknown value; styleToolbar and setupToolbar pass
     * this result to setPopupTheme.
     */
    public static int getToolbarStyle(Context context) {
        int style;
        int apptheme = Prefs.getBackgroundTheme(context);
        if (apptheme == 0)
            style = R.style.MyLightToolbarStyle;
        else
            if (apptheme == 1)
                style = R.style.MyDarkToolbarStyle;
            else
                style = R.style.GlossyToolbarStyle1;
        return style;
    }

    /**
     * Only theme 0 gets the first shadow colour; every other value gets the second.
     */
    public static int getShadowColor(Context context) {
        return Prefs.getBackgroundTheme(context) == 0 ? Color.parseColor("#1e000000") : Color.parseColor("#1effffff");
    }

}
