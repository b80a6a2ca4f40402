/*
 * Builds theme-aware drawables for icons, progress bars, fast-scroll handles and backgrounds. Most
 * methods read the background theme from Prefs and choose colours from it: 0 and 1 have their own
 * colours, and any other value takes a third path. Icon tinting uses a PorterDuff SRC_IN filter on
 * a mutated drawable, or goes through BitmapUtils.tintBitmap for icon layers.
 */
package com.velsara.android.audiocycle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;

import com.velsara.android.audiocycle.R;

public final class DrawableUtils {

    public static Drawable getIconDrawable(Context context, int drawableId) {
        // Theme 0 gets black icons and every other theme gets white ones.
        return Prefs.getBackgroundTheme(context) == 0 ?
                tintDrawable(context, drawableId, Color.BLACK) :
                tintDrawable(context, drawableId, Color.WHITE);
    }

    public static Drawable tintDrawable(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // mutate gives this drawable its own state, so the colour filter does not tint other users
        // of the same resource.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static GradientDrawable createGradient(int topColor) {
        // Fades from the given colour at the top to fully transparent black at the bottom.
        int[] colors = {topColor, 0x00000000};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                colors);
        gradient.setShape(GradientDrawable.RECTANGLE);
        return gradient;
    }

    public static LayerDrawable createProgressDrawable(int bgColor, int progressColor) {
        ShapeDrawable bgDrawable = new ShapeDrawable();
        bgDrawable.getPaint().setColor(bgColor);
        ShapeDrawable fg = new ShapeDrawable();
        fg.getPaint().setColor(progressColor);
        // The foreground is clipped horizontally from the start edge, so the drawable level (0 to
        // 10000) sets how much of the bar shows; level 5000 shows half.
        ClipDrawable fgDrawable = new ClipDrawable(fg, Gravity.START, ClipDrawable.HORIZONTAL);
        Drawable[] layers = {bgDrawable, fgDrawable};
        return new LayerDrawable(layers);
    }

    public static LayerDrawable createIconLayer(Context context, int drawableRes, boolean smaller) {
        ShapeDrawable simpleColorShape = new ShapeDrawable(new RectShape());
        int backgroundTheme = Prefs.getBackgroundTheme(context);
        // Theme 1 gets a solid black tile behind the icon; the other themes leave it transparent.
        int backgroundColor = backgroundTheme == 1 ? Color.BLACK : Color.TRANSPARENT;
        simpleColorShape.getPaint().setColor(backgroundColor);

        LayerDrawable result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decode must give a mutable bitmap, because tintBitmap returns null for immutable
        // ones.
        options.inMutable = true;

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawableRes, options);

        int tintColor;
        if (backgroundTheme == 0) {
            tintColor = ThemeUtils.getColorPrimary(context);
        } else if (backgroundTheme == 1) {
            tintColor = ThemeUtils.getColorAccent(context);
        } else {
            tintColor = Color.argb(150, 255, 255, 255);
        }

        bmp = BitmapUtils.tintBitmap(bmp, tintColor);
        // When tinting fails this method returns null instead of an untinted icon, so callers have
        // to handle null.
        if (bmp != null && !bmp.isRecycled()) {
            Drawable iconDrawable = new BitmapDrawable(context.getResources(), bmp);
            ((BitmapDrawable) iconDrawable).setGravity(Gravity.CENTER);
            Drawable[] iconLayers = {simpleColorShape, iconDrawable};
            result = new LayerDrawable(iconLayers);

            int paddingSmall = (int) context.getResources().getDimension(R.dimen.icon_padding_small);
            int paddingBig = (int) context.getResources().getDimension(R.dimen.icon_padding_big);
            if (smaller) {
                // Index 1 is the icon layer, so only the icon is inset and the colour tile still
                // fills the whole bounds.
                result.setLayerInset(1, paddingSmall, paddingSmall, paddingSmall, paddingSmall);
            } else {
                result.setLayerInset(1, paddingBig, paddingBig, paddingBig, paddingBig);
            }
        }

        return result;
    }

    public static StateListDrawable createStateDrawable(Context context) {
        StateListDrawable sld = new StateListDrawable();

        int backgroundTheme = Prefs.getBackgroundTheme(context);
        int handleColor;
        if (backgroundTheme == 1) {
            handleColor = ContextCompat.getColor(context,R.color.material_grey);
        } else {
            handleColor = ThemeUtils.getColorAccent(context);
        }
        int[] colors = {handleColor, handleColor};
        GradientDrawable seekDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                colors);
        seekDrawable.setShape(GradientDrawable.RECTANGLE);
        float radius = context.getResources().getDimension(R.dimen.fast_scroll_handle_corner_radius);
        int width = (int) context.getResources().getDimension(R.dimen.fast_scroll_handle_width);
        int height = (int) context.getResources().getDimension(R.dimen.fast_scroll_handle_height);
        seekDrawable.setCornerRadius(radius);
        seekDrawable.setSize(width, height);

        // The empty state set matches everything, so it must be added after the selected state or
        // it would shadow it; both states use the same handle here.
        sld.addState(new int[]{android.R.attr.state_selected}, seekDrawable);
        sld.addState(new int[]{}, seekDrawable);
        return sld;
    }

    public static void applyTint(Drawable drawable, int tintColor) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Theme 0 gets a radial blend from primary to primary dark, theme 1 a flat dark background,
     * and any other theme a flat primary dark; the radius comes from a dimension resource.
     */
    public static GradientDrawable createBackgroundGradient(Context context) {
        int backgroundTheme = Prefs.getBackgroundTheme(context);
        int[] colors;
        if (backgroundTheme == 0) {
            colors = new int[]{ThemeUtils.getPrimaryThemeColor(context),
                    ThemeUtils.getPrimaryDarkThemeColor(context)};
        } else if (backgroundTheme == 1) {
            int black = ContextCompat.getColor(context,R.color.dark_background);
            colors = new int[]{black, black};
        } else {
            int primaryDark = ThemeUtils.getColorPrimaryDark(context);
            colors = new int[]{primaryDark, primaryDark};
        }
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                colors);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gd.setGradientRadius(context.getResources().getDimension(
                R.dimen.nav_header_drawable_radius));
        return gd;
    }
}
