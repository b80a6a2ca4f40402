/*
 * Draws one circle, filled or stroked and with an optional shadow, with an optional drawable
 * centred on it. The constructor reads the XML attributes, falling back to the field defaults,
 * then builds the paint and sizes and tints the drawable. onMeasure chooses a radius that leaves
 * room for the shadow in fill mode or for the stroke in stroke mode. The setters update the fields
 * and the paint and then redraw.
 */
package com.velsara.android.audiocycle.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.velsara.android.audiocycle.AttrRes;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.DrawableUtils;

/**
 * A customized view for drawing a circle with an icon in its middle
 */
public class CircularIcon extends View {

    /**
     * These defaults are used when the matching XML attribute is absent; the widths and radii are
     * in pixels.
     */
    private int strokeWidth = 10;
    private int color = Color.GREEN;
    private int shadowColor = Color.BLACK;
    private boolean shadowEnabled = true;
    private int paintStyleIndex = 0;
    private int drawableColor = Color.WHITE;
    private final Paint paint;
    private int centerX;
    private int centerY;
    private final Context context;
    private Drawable drawable;
    private float shadowRadius = 10f;

    private int radius;

    public CircularIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // necessary to make shadow effect
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                AttrRes.Styleable.circularIcon, 0, 0);
        // The TypedArray is recycled in finally, so it is released even if one of the reads
        // throws.
        try {
            strokeWidth = (int) a.getDimension(R.styleable.CircularIcon_ci_strokeWidth, strokeWidth);
            color = a.getColor(R.styleable.CircularIcon_ci_color, color);
            shadowColor = a.getInt(R.styleable.CircularIcon_ci_shadowColor, shadowColor);
            shadowEnabled = a.getBoolean(R.styleable.CircularIcon_ci_shadowEnabled, shadowEnabled);
            // 0 selects fill and any other value selects stroke, as mapped in updatePaintStyle.
            paintStyleIndex = a.getInt(R.styleable.CircularIcon_ci_paintStyle, paintStyleIndex);
            drawable = a.getDrawable(R.styleable.CircularIcon_ci_drawable);
            shadowRadius = a.getDimension(R.styleable.CircularIcon_ci_shadowRadius, shadowRadius);
            drawableColor = a.getColor(R.styleable.CircularIcon_ci_drawableColor, drawableColor);
        } finally {
            a.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        if (shadowEnabled) {
            paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        }

        updatePaintStyle();

        if (drawable != null) {
            updateDrawableBounds();

            // Color.WHITE is also the int -1, so the default white leaves the drawable untinted.
            if (drawableColor != -1) {
                DrawableUtils.applyTint(drawable, drawableColor);
            }
        }
    }

    private void updateDrawableBounds() {
        int halfHeight = drawable.getIntrinsicHeight() / 2;
        int halfWidth = drawable.getIntrinsicWidth() / 2;
        // The bounds are centred on the origin to match the translation to the view centre in
        // onDraw.
        drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);

        invalidate();
    }

    private void updateShadow() {
        if (shadowEnabled) {
            paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        } else {
            // Disabling the shadow resets the radius to 0, so turning it back on casts no visible
            // shadow until setShadowRadius is called. No relayout is requested, so the fill-mode
            // radius only grows at the next measure.
            shadowRadius = 0;
            paint.clearShadowLayer();
        }

        invalidate();
    }

    private void updatePaintStyle() {
        Paint.Style style = paintStyleIndex == 0 ? Paint.Style.FILL : Paint.Style.STROKE;
        paint.setStyle(style);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the circle
        canvas.drawCircle(centerX, centerY, radius, paint);

        if (drawable != null) {
            // Move to the center
            canvas.translate(centerX, centerY);
            // Draw the icon
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        int min = Math.min(w, h);
        // In fill mode the shadow needs the margin; in stroke mode the stroke does. Example: a
        // 100x120 view with a shadow of 10 gives a radius of 40.
        if (paintStyleIndex == 0) {
            radius = (min / 2) - (int) shadowRadius;
        } else {
            radius = min / 2 - strokeWidth;
        }
        centerX = w / 2;
        centerY = h / 2;

        setMeasuredDimension(w, h);
    }

    public void setColor(int color) {
        // Only the paint changes; the color field keeps its XML value.
        paint.setColor(color);
        invalidate();
    }

    public void setDrawableColor(int color) {
        // Unlike the constructor, this tints for every value, including -1.
        drawableColor = color;

        if (drawable != null) {
            DrawableUtils.applyTint(drawable, drawableColor);
        }

        invalidate();
    }

    public void setEnableShadow(boolean enable) {
        shadowEnabled = enable;
        updateShadow();
    }

    public void setImageDrawable(Drawable drawable) {
        // Passing null removes the icon and just redraws.
        this.drawable = drawable;
        if (drawable != null) {
            updateDrawableBounds();
        } else {
            invalidate();
        }
    }

    public void setImageResource(int id) {
        // No tint is applied here; setDrawableColor must be called afterwards to colour the new
        // drawable.
        drawable = ContextCompat.getDrawable(context, id);
        updateDrawableBounds();
    }

    public void setPaintStyle(int style) {
        paintStyleIndex = style;
        // The radius in onMeasure depends on the style, but no relayout is requested, so the size
        // only adjusts at the next measure.
        updatePaintStyle();
        invalidate();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        updateShadow();
    }

    public void setShadowRadius(float radius) {
        // While the shadow is disabled, updateShadow sets this back to 0.
        shadowRadius = radius;
        updateShadow();
    }

    public void setStrokeWidth(int stroke) {
        strokeWidth = stroke;
        // requestLayout is needed because the stroke-mode radius is derived from the stroke width.
        paint.setStrokeWidth(stroke);
        requestLayout();
        invalidate();
    }
}
