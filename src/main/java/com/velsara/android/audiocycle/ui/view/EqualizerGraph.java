/*
 * Plots an equalizer response as a polyline over a faint square grid. Callers first set the number
 * of points, then give each point a value in 0..100, which is stored as a pixel y coordinate.
 * onDraw draws the grid first and the curve over it.
 */
package com.velsara.android.audiocycle.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.DisplayUtils;

public class EqualizerGraph extends View {

    /**
     * Holds y pixel coordinates, not raw values. It is null until setPointsCount runs, which must
     * happen before setPoint or onDraw.
     */
    private int[] points;

    private final Paint linePaint;
    private final Paint gridPaint;
    private Path path;
    private int gridSpacing;

    public EqualizerGraph(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.linePaint = new Paint();
        this.linePaint.setColor(ContextCompat.getColor(context, R.color.equalizer_accent_color));
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStrokeWidth(3.f);
        this.linePaint.setStyle(Style.STROKE);

        this.gridPaint = new Paint();
        this.gridPaint.setColor(Color.argb(30, 255, 255, 255));
        this.gridPaint.setStyle(Style.STROKE);
        this.gridPaint.setStrokeWidth(2.0f);
        this.gridPaint.setAntiAlias(true);

        this.path = new Path();

        this.gridSpacing = DisplayUtils.toPixels(context, 12);
    }

    private void drawCurve(Canvas canvas) {
        int width = getWidth();
        int i = 0;
        int x = 0;

        this.path.reset();
        this.path.moveTo(0, this.points[0]);
        while (x <= width && i < this.points.length) {
            this.path.lineTo(x, this.points[i]);
            // Points are spaced with the integer step width / (n - 1): a width of 1000 and 10
            // points give a step of 111, so the last point sits at x 999. The loop ends after the
            // last point or once x passes the width.
            x += width / (this.points.length - 1);
            i += 1;
        }

        canvas.drawPath(this.path, this.linePaint);
    }

    private void drawGrid(Canvas canvas) {
        int i;
        int width = getWidth();
        int height = getHeight();
        // One line per gridSpacing, leaving out both edges: a width of 100 and spacing of 12 give
        // 100 / 12 - 1 = 7 vertical lines, at x 12 through 84.
        int xCount = (width / this.gridSpacing) - 1;
        int yCount = (height / this.gridSpacing) - 1;
        int x0 = this.gridSpacing;
        int x1 = this.gridSpacing;
        int y0 = this.gridSpacing;
        int y1 = this.gridSpacing;
        for (i = 0; i < xCount; i++) {
            canvas.drawLine(x0, 0, x1, height, this.gridPaint);
            x0 += this.gridSpacing;
            x1 += this.gridSpacing;
        }
        for (i = 0; i < yCount; i++) {
            canvas.drawLine(0, y0, width, y1, this.gridPaint);
            y0 += this.gridSpacing;
            y1 += this.gridSpacing;
        }
    }

    public void setPoint(int value, int pointIndex) {
        // Maps 100 to the top and 0 to the bottom using the current height: height 200 and value
        // 75 give y 50. Before layout the height is 0, so every point is stored as 0. An
        // out-of-range index is ignored, but the view still redraws.
        int height = getHeight();
        value = value > 100 ? 100 : value;
        value = value < 0 ? 0 : value;

        if (pointIndex >= 0 && pointIndex < this.points.length) {
            this.points[pointIndex] = height - ((value * height) / 100);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawGrid(canvas);
        drawCurve(canvas);
    }

    public void setPointsCount(int pointsCount) {
        // A fresh zero-filled array replaces the old one, so earlier points are lost and all sit
        // at y 0 until set again.
        this.points = new int[pointsCount];
        invalidate();
    }
}
