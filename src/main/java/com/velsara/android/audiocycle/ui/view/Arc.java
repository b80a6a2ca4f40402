/*
 * Draws a fixed 270-degree translucent track and a white arc over it whose sweep comes from
 * setAngle. Both arcs start at 135 degrees, which is the lower left, and run clockwise. onMeasure
 * recomputes the shared bounds from the view size before drawing.
 */
package com.velsara.android.audiocycle.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velsara.android.audiocycle.util.DisplayUtils;

/**
 * A custom view that draws a simple arc representing an angle on a circle
 */
public class Arc extends View {

    private Paint progressPaint;
    private Paint backgroundPaint;
    private float strokeWidth;

    private final RectF arcBounds = new RectF();

    private float sweepAngle;

    public Arc(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The stroke width has to be set before initPaints, because both paints copy it and
        // onMeasure uses it to inset the bounds.
        strokeWidth = DisplayUtils.dpToPx(context, 10);
        sweepAngle = 0f;

        initPaints();
    }

    private void initPaints() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.WHITE);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.parseColor("#32FFFCFC"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The track runs from 135 to 405 degrees, which leaves a 90-degree gap centred at the
        // bottom.
        canvas.drawArc(arcBounds, 135, 270, false, backgroundPaint);
        canvas.drawArc(arcBounds, 135, sweepAngle, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // The stroke is centred on the path, so insetting by the full width keeps it inside the
        // view. The bounds are not forced square, so the arc becomes an oval when w and h differ.
        arcBounds.set(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth);

        setMeasuredDimension(w, h);
    }

    /**
     * The angle is in degrees, measured clockwise from the track start. A value above 270 draws
     * beyond the end of the track.
     */
    public void setAngle(float angle) {
        sweepAngle = angle;
        invalidate();
        requestLayout();
    }
}
