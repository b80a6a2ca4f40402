/*
 * Decodes, scales, blurs, tints, shadows and combines album-art style bitmaps, and extracts a
 * three-colour palette from a bitmap. Most helpers accept null or recycled input and answer null
 * rather than throwing, and several recycle their input on success, so callers must not touch a
 * bitmap after passing it in. Blurring first halves the image; blurWithRenderScript uses the
 * platform blur script where it exists and otherwise falls back to blurHalfSize. extractPalette
 * validates the output array with resetColorsIfInvalid, then fills it asynchronously through
 * fillPaletteColors, which maps swatches to colours with swatchColor.
 */
package com.velsara.android.audiocycle.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.graphics.Palette;
import android.view.View;

import com.velsara.android.audiocycle.ApiKeys;
import com.velsara.android.audiocycle.image.AlbumArtCache;

public final class BitmapUtils {

    /**
     * Holds the callback from the latest extractPalette call; it is replaced on every call that
     * passes validation.
     */
    private static ColorsCallback colorsCallback;

    /**
     * A missing swatch, or one with no HSL values, yields white so callers always get a drawable
     * colour.
     */
    public static int swatchColor(Palette.Swatch swatch) {
        float[] hsl = null;
        if (swatch != null) {
            hsl = swatch.getHsl();
        }
        return hsl != null ? android.support.v4.graphics.ColorUtils.HSLToColor(hsl) : Color.WHITE;
    }

    /**
     * The first pass only reads the image bounds; the real decode then uses the caller's scale as
     * inSampleSize, so a scale of 2 turns a 1000 by 800 image into roughly 500 by 400.
     */
    public static Bitmap decodeSampledResource(Resources res, int bitmapId, int scale) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, bitmapId, options);
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, bitmapId, options);
    }

    /**
     * Halves both sides, redraws into an ARGB_4444 bitmap with bitmap filtering, then blurs that
     * copy with the configured radius cast to int; null or recycled input gives null.
     */
    private static Bitmap blurHalfSize(Bitmap source) {
        Bitmap blurred;
        if (source != null && !source.isRecycled()) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(source,
                    source.getWidth() / 2, source.getHeight() / 2, false);
            Bitmap resizedBitmap = Bitmap.createBitmap(
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(resizedBitmap);
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(scaledBitmap, 0, 0, paint);
            blurred = BlurUtils.fastBlur(resizedBitmap, (int)ApiKeys.blurRadius, true);
        } else {
            blurred = null;
        }
        return blurred;
    }

    /**
     * SRC_IN keeps the source's alpha and replaces its colour, so transparent areas stay
     * transparent. Immutable, null or recycled sources give null, as does any error, and on
     * success the source is recycled, so only the returned bitmap may be used.
     */
    static Bitmap tintBitmap(Bitmap source, int color) {
        try {
            if (source == null || source.isRecycled()) {
                return null;
            }
            if (!source.isMutable()) {
                return null;
            }
            Paint paint = new Paint();
            Bitmap tintedBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            Canvas canvas = new Canvas(tintedBitmap);
            canvas.drawBitmap(source, 0, 0, paint);
            source.recycle();
            return tintedBitmap;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static Bitmap addShadow(Bitmap source, Context context) {
        Bitmap shadowBitmap;
        if (source != null && !source.isRecycled()) {
            try {
                // Consider shadow size is 20.
                int size = DisplayUtils.dpToPx(context, 20);
                shadowBitmap = Bitmap.createBitmap(source.getWidth() + size,
                        source.getHeight() + size, Bitmap.Config.ARGB_4444);
                Paint ptShadow = new Paint();
                // A translucent white glow is used only for a non-zero background theme together
                // with music panel theme 3; every other combination gets a translucent black
                // shadow.
                if (Prefs.getBackgroundTheme(context) != 0 && Prefs.getMusicPanelTheme(context) == 3) {
                    ptShadow.setShadowLayer(10, 0, 0, Color.argb(150, 255, 255, 255));
                } else {
                    ptShadow.setShadowLayer(10, 0, 0, Color.argb(100, 0, 0, 0));
                }
                ptShadow.setAntiAlias(true);

                Canvas intCanvas = new Canvas(shadowBitmap);
                RectF destination = new RectF();
                destination.set(size / 2, size / 2, source.getWidth() + size / 2,
                        source.getHeight() + size / 2);
                intCanvas.drawRect(destination, ptShadow);
                intCanvas.drawBitmap(source, size / 2, size / 2, null);
                // The source is recycled only when drawing succeeded; after an error it stays
                // alive and null is returned.
                source.recycle();
            } catch (Throwable e) {
                e.printStackTrace();
                shadowBitmap = null;
            }
        } else {
            shadowBitmap = null;
        }
        return shadowBitmap;
    }

    /**
     * Builds a two by two grid; empty or negative sizes and the case with no bitmaps at all both
     * give null.
     */
    public static Bitmap makeCollage(Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3, Bitmap bitmap4,
                                     int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        final boolean isNull = bitmap1 == null && bitmap2 == null && bitmap3 == null && bitmap4 == null;
        if (isNull) {
            return null;
        }

        Bitmap result;
        Bitmap temp1 = bitmap1, temp2 = bitmap2, temp3 = bitmap3, temp4 = bitmap4;

        // Missing slots are filled from the others: slot one takes the first non-null of two,
        // three and four; slot two takes three, then four, then slot one; slot three copies slot
        // two and slot four copies slot one. With only bitmap3 given, all four quadrants show
        // bitmap3.
        if (bitmap1 == null) {
            if (bitmap2 != null) {
                temp1 = bitmap2;
            } else if (bitmap3 != null) {
                temp1 = bitmap3;
            } else {
                temp1 = bitmap4;
            }
        }

        if (bitmap2 == null) {
            if (bitmap3 != null) {
                temp2 = bitmap3;
            } else if (bitmap4 != null) {
                temp2 = bitmap4;
            } else {
                temp2 = temp1;
            }
        }

        if (bitmap3 == null) {
            temp3 = temp2;
        }

        if (bitmap4 == null) {
            temp4 = temp1;
        }
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Each quadrant is width / 2 by height / 2, so with an odd width such as 101 the
            // quadrants are 50 wide and the last pixel column is left undrawn.
            bitmap1 = Bitmap.createScaledBitmap(temp1, width / 2, height / 2, false);
            bitmap2 = Bitmap.createScaledBitmap(temp2, width / 2, height / 2, false);
            bitmap3 = Bitmap.createScaledBitmap(temp3, width / 2, height / 2, false);
            bitmap4 = Bitmap.createScaledBitmap(temp4, width / 2, height / 2, false);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bitmap1, 0, 0, null);
            canvas.drawBitmap(bitmap2, width / 2, 0, null);
            canvas.drawBitmap(bitmap3, 0, height / 2, null);
            canvas.drawBitmap(bitmap4, width / 2, height / 2, null);

            // Every input and every scaled copy is recycled, including inputs reused in several
            // slots, so callers lose all four bitmaps they passed in.
            temp1.recycle();
            temp2.recycle();
            temp3.recycle();
            temp4.recycle();
            bitmap1.recycle();
            bitmap2.recycle();
            bitmap3.recycle();
            bitmap4.recycle();
        } catch (Throwable e) {
            result = null;
        }

        return result;
    }

    public static Bitmap blurWithRenderScript(Bitmap source, RenderScript renderScript) {
        Bitmap blurred;
        if (source != null && !source.isRecycled() && renderScript != null) {
            try {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, source.getWidth() / 2,
                        source.getHeight() / 2, false);
                blurred = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                        Bitmap.Config.ARGB_4444);
                // The intrinsic blur needs API 17; its radius comes from ApiKeys.blurRadius and
                // must be in the range the script accepts (above 0, at most 25), otherwise the
                // thrown error is caught and null is returned.
                if (DisplayUtils.isJellyBeanMr1OrLater()) {
                    Allocation intAlloc = Allocation.createFromBitmap(renderScript, scaledBitmap);
                    Allocation blurTempAlloc = Allocation.createFromBitmap(renderScript, scaledBitmap,
                            Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_GRAPHICS_TEXTURE);
                    ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript,
                            Element.U8_4(renderScript));
                    blurScript.setInput(blurTempAlloc);
                    blurScript.setRadius(ApiKeys.blurRadius);
                    blurScript.forEach(intAlloc);
                    intAlloc.copyTo(blurred);
                    intAlloc.destroy();
                    blurTempAlloc.destroy();
                    blurScript.destroy();
                    scaledBitmap.recycle();
                } else {
                    // Older devices blur the original source, which blurHalfSize halves on its
                    // own.
                    blurred = blurHalfSize(source);
                }
            } catch (Throwable e) {
                blurred = null;
            }
        } else {
            blurred = null;
        }
        return blurred;
    }

    /**
     * A BitmapDrawable hands back its own bitmap rather than a copy, so recycling the result also
     * affects the drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            try {
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    return bitmapDrawable.getBitmap();
                }

                int width = drawable.getIntrinsicWidth();
                // Drawables without an intrinsic size report values such as -1, so the canvas is
                // kept at least 1 by 1 pixel.
                width = width > 0 ? width : 1;
                int height = drawable.getIntrinsicHeight();
                height = height > 0 ? height : 1;
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } catch (Throwable t) {
            }
        }
        return bitmap;
    }

    /**
     * The returned bitmap is the view's drawing cache, which stays tied to the view and is rebuilt
     * with it.
     */
    public static Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    public static AlbumArtCache createArtCache(Context context) {
        AlbumArtCache cache = new AlbumArtCache(context);

        // setup runs before refresh, and the cache is returned only after both calls.
        cache.setup(context);

        cache.refresh();
        return cache;
    }

    /**
     * Results are written into the caller's array in place, with the light, normal and dark
     * colours at indexes 0, 1 and 2, and the callback receives that same array once the palette is
     * ready. A null or wrongly sized array, or a null or recycled bitmap, returns without ever
     * calling the callback.
     */
    public static void extractPalette(Bitmap bitmap, final int[] colors, final ColorsCallback callback) {
        if (resetColorsIfInvalid(bitmap, colors)) {
            return;
        }

        // The most recently registered callback is kept; each call's own callback receives its result
        BitmapUtils.colorsCallback = callback;
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                fillPaletteColors(palette, colors);
                if (callback != null) {
                    callback.onColorsReady(colors);
                }
            }
        });
    }

    /**
     * Returns true when extraction should stop; an array with a length other than three is left
     * untouched, while a usable array is set to white when the bitmap is missing or recycled.
     */
    private static boolean resetColorsIfInvalid(Bitmap bitmap, int[] colors) {
        boolean isInvalid = false;
        if (colors == null || colors.length != 3) {
            isInvalid = true;
        } else if (bitmap == null || bitmap.isRecycled()) {
            colors[0] = Color.WHITE;
            colors[1] = Color.WHITE;
            colors[2] = Color.WHITE;
            isInvalid = true;
        }
        return isInvalid;
    }

    public static Bitmap downscaleIfLarge(Bitmap bitmap, Context context) {
        Bitmap bitmapResult;
        if (bitmap == null) {
            bitmapResult = null;
        } else {
            // On KitKat and later the allocation size is used, which can exceed getByteCount for a
            // reused, larger buffer.
            int bytes = bitmap.getByteCount();
            if (DisplayUtils.isKitKatOrLater()) {
                bytes = bitmap.getAllocationByteCount();
            }
            // The limit is one full screen at 4 bytes per pixel, for example 1080 by 1920 gives
            // 8,294,400 bytes; a bitmap at or above that is halved once, not repeatedly.
            double screenByteSize = DisplayUtils.getScreenWidth(context) * DisplayUtils.getScreenHeight(context) * 4;
            if (bytes >= screenByteSize) {
                bitmapResult = Bitmap.createScaledBitmap(bitmap,
                        bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
            } else {
                bitmapResult = bitmap;
            }
        }
        return bitmapResult;
    }

    /**
     * For each slot the vibrant swatch is preferred and the muted one used when it is absent; if
     * both are absent swatchColor yields white.
     */
    private static void fillPaletteColors(Palette palette, int[] colors) {
        Palette.Swatch swatch = palette.getLightVibrantSwatch();
        int color1 = swatchColor(swatch == null ? palette.getLightMutedSwatch() : swatch);
        swatch = palette.getVibrantSwatch();
        int color2 = swatchColor(swatch == null ? palette.getMutedSwatch() : swatch);
        swatch = palette.getDarkVibrantSwatch();
        int color3 = swatchColor(swatch == null ? palette.getDarkMutedSwatch() : swatch);

        colors[0] = color1;
        colors[1] = color2;
        colors[2] = color3;
    }

    public interface ColorsCallback {
        void onColorsReady(int[] colors);
    }
}
