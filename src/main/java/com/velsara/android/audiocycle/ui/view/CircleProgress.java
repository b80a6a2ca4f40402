/*
 * Draws a circular progress indicator in layers: a translucent dark disc, a ring outline, a white
 * arc starting at the top and running clockwise, and an optional icon at the centre. onMeasure
 * fits everything into the largest centred square and stores the centre, the radius and the arc
 * bounds that onDraw reads. setProgress turns a value in 0..maxValue into a whole-degree sweep,
 * and the other setters change a paint or the icon and then redraw.
 */
package com.velsara.android.audiocycle.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.velsara.android.audiocycle.util.DisplayUtils;

/**
 * A custom view for drawing a circular progress indicator
 */
public class CircleProgress extends View {

    private int strokeWidth;
    private final RectF bounds = new RectF();
    /**
     * The sweep in whole degrees, from 0 to 360, drawn clockwise from 12 o'clock.
     */
    private int progressAngle = 0;
    private int maxValue = 1000;
    private Context context;

    private int centerX;
    private int centerY;

    private final Paint progressPaint;
    private final Paint circlePaint;
    private final Paint fillPaint;
    private Drawable icon;
    private int radius;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        strokeWidth = DisplayUtils.dpToPx(context, 7);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(Color.parseColor("#64ffffff"));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#64000000"));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The disc stops half a stroke inside the ring, so it meets the inner edge of the ring's
        // stroke.
        canvas.drawCircle(centerX, centerY, radius - strokeWidth / 2, fillPaint);
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        canvas.drawArc(bounds, 270, progressAngle, false, progressPaint);

        if (icon != null) {
            // The icon bounds are centred on the origin, so moving the origin to the view centre
            // centres the icon. The translation is not undone because the icon is the last thing
            // drawn.
            canvas.translate(centerX, centerY);
            icon.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(w, h);
        // Example: with a 200x300 view and a 20px stroke, min is 200, radius is 80 and the centre
        // is (100,150).
        radius = (min / 2) - strokeWidth;

        centerX = w / 2;
        centerY = h / 2;

        // Continuing the example: top is 150-100=50 and left is 0. The bounds become
        // (20,70,180,230), giving an arc of radius 80, the same as the ring.
        int top = centerY - min / 2;
        int left = centerX - min / 2;

        // progress arc bounds match the centered circle
        bounds.set(left + strokeWidth, top + strokeWidth, left + min - strokeWidth, top + min - strokeWidth);

        setMeasuredDimension(w, h);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setImageResource(int id) {
        icon = ContextCompat.getDrawable(context, id);

        if (icon != null) {
            int halfHeight = icon.getIntrinsicHeight() / 2;
            int halfWidth = icon.getIntrinsicWidth() / 2;
            // The icon keeps its intrinsic size and is centred on (0,0), matching the translation
            // in onDraw.
            icon.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);

            requestLayout();
            invalidate();
        }
    }

    public void setMax(int max) {
        // The current angle is not recomputed here. The new max takes effect at the next
        // setProgress call, and it must be positive because it is the divisor there.
        maxValue = max;
        requestLayout();
        invalidate();
    }

    public void setProgress(int progress) {
        // The progress is clamped to 0..maxValue, so the sweep stays between 0 and 360.
        progress = progress > maxValue ? maxValue : progress;
        progress = progress < 0 ? 0 : progress;

        // The multiplication happens before the integer division. Example: 250 of 1000 gives
        // 90000/1000 = 90 degrees.
        progressAngle = (progress * 360) / maxValue;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setProgressWidth(int width) {
        // The width is in pixels and affects only the stroked ring and arc. requestLayout makes
        // onMeasure recompute the radius and bounds with the new width.
        strokeWidth = width;
        progressPaint.setStrokeWidth(strokeWidth);
        circlePaint.setStrokeWidth(strokeWidth);

        requestLayout();
        invalidate();
    }
}
