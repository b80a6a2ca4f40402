package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Works out a screen's theme colour from its artwork and hands it to the screen's listeners.
 */
public final class ThemeHelper {

    public interface ThemeListener {
        void applyShareButtonTheme(Context context);

        void applyCardColor(int primaryColor);
    }

    private static final List<WeakReference<ThemeListener>> listeners = new ArrayList<>();
    private static Context appContext;
    private static int themeColor;

    private ThemeHelper() {
    }

    /** Starts a new screen: forgets the listeners of the previous one. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        listeners.clear();
    }

    public static void addListener(ThemeListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /** The colour handed on when the artwork gives none. */
    public static void setThemeColor(int color) {
        themeColor = color;
    }

    /** Hands the vibrant colour of the artwork (or the theme colour without one) to the listeners. */
    public static void applyArtwork(Bitmap artwork) {
        int color = themeColor;
        if (artwork != null && !artwork.isRecycled()) {
            color = Palette.from(artwork).generate().getVibrantColor(themeColor);
        }
        for (WeakReference<ThemeListener> reference : new ArrayList<>(listeners)) {
            ThemeListener listener = reference.get();
            if (listener != null) {
                listener.applyShareButtonTheme(appContext);
                listener.applyCardColor(color);
            }
        }
    }
}
