/*
 * A rotary knob in layers: a gradient ring and knob disc that turn with the angle, a shadowed
 * outer circle with a border, an indicator line at the current angle, and a run of dots around the
 * outside that lights up to that angle. onMeasure must run before drawing, because it computes the
 * centre, every radius, the dot coordinates and the gradients. A drag turns the finger's travel
 * into an angle change, clamps it to the sweep, maps it to progress in 0..maxValue and notifies
 * the listener. setProgress runs the other way, turning a progress value into an angle.
 */
package com.velsara.android.audiocycle.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.DisplayUtils;

/**
 * A circular slider progress view.
 */
public class CircularDial extends View {

    public interface OnSeekArcChangeListener {

        /**
         * Notification that the progress level has changed. Clients can use the
         * fromUser parameter to distinguish user-initiated changes from those
         * that occurred programmatically.
         *
         * @param seekArc the SeekArc whose progress has changed
         * @param progress the current progress level. This will be in the range
         *            0..max where max was set by {@link CircularDial#setMax(int)}.
         *            (The default value for max is 100.)
         * @param fromUser true if the progress change was initiated by the user.
         */
        void onProgressChanged(CircularDial seekArc, int progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture.
         *
         * @param seekArc The SeekArc in which the touch gesture began
         */
        void onStartTrackingTouch(CircularDial seekArc);

        /**
         * Notification that the user has finished a touch gesture.
         *
         * @param seekArc The SeekArc in which the touch gesture ended
         */
        void onStopTrackingTouch(CircularDial seekArc);
    }

    private final Paint arcPaint;
    private final Paint indicatorPaint;
    private final Paint knobPaint;
    private final Paint pointsPaint;
    private final Paint ringPaint;
    private final Paint borderPaint;

    private int arcRadius;
    private int indicatorOuterX;
    private int indicatorInnerX;
    private int indicatorOuterY;
    private int indicatorInnerY;
    private int indicatorInset;
    private int accentColor;
    private int maxValue = 100;
    private int progressValue = 0;
    /**
     * The dial covers 270 degrees clockwise from 135. Angle 0 therefore sits at the lower left and
     * the full sweep ends at the lower right (405, which is 45 degrees).
     */
    private int startAngle = 135;
    private int sweepAngle = 270;
    /**
     * Whole degrees between neighbouring dots; the default of 11 dots gives 270/10 = 27.
     */
    private int pointStep;
    private int pointsCount = 11;
    /**
     * Interleaved x,y screen coordinates, two floats per dot, filled by onMeasure.
     */
    private float[] pointDots;
    private int arcStrokeWidth = 5;
    private int ringStrokeWidth;
    private int borderWidth = 3;
    /**
     * The knob angle in degrees from startAngle, kept within 0..sweepAngle by updateThumbPosition.
     * It drives the ring rotation, the indicator and the lit dots.
     */
    private float angle = 0;
    private int centerX;
    private int centerY;
    private int ringRadius;
    private int knobRadius;
    private int pointsStrokeWidth;
    private final Context context;
    /**
     * An offset into pointDots counted in floats, not dots, as drawPoints expects.
     */
    private int pointsOffset = 0;
    private OnSeekArcChangeListener listener;
    private boolean enabled = true;
    private LinearGradient arcGradient;
    private LinearGradient knobGradient;
    private boolean pointsFromMid = false;
    /**
     * The last touch position, reset after each move so that each move only measures its own step.
     */
    private float touchStartX;
    private float touchStartY;
    private int borderRadius;

    private int arcColor = Color.parseColor("#455A64");

    public CircularDial(Context context, AttributeSet attrs) {
        super(context, attrs);

        // necessary for shadow effects
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.context = context;

        accentColor = ContextCompat.getColor(context, R.color.equalizer_accent_color);

        float indicatorStrokeWidth = DisplayUtils.dpToPx(context, 5);
        indicatorInset = DisplayUtils.dpToPx(context, 8);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(accentColor);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(indicatorStrokeWidth);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);

        knobPaint = new Paint();
        knobPaint.setAntiAlias(true);
        knobPaint.setStyle(Paint.Style.FILL);

        ringStrokeWidth = DisplayUtils.dpToPx(context, 10);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringStrokeWidth);

        pointsStrokeWidth = DisplayUtils.dpToPx(context, 5);
        pointsPaint = new Paint();
        pointsPaint.setAntiAlias(true);
        pointsPaint.setColor(accentColor);
        pointsPaint.setStrokeCap(Paint.Cap.ROUND);
        pointsPaint.setStrokeWidth(pointsStrokeWidth);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(Color.BLACK);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(arcStrokeWidth);
        arcPaint.setColor(arcColor);
        // The shadow layer only renders because the constructor switched the view to a software
        // layer.
        arcPaint.setShadowLayer(5f, 0f, 0f, Color.argb(100, 0, 0, 0));
    }

    private void notifyStartTracking() {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    /**
     * The stored progress is clamped before the listener sees it. The angle is clamped separately
     * inside updateThumbPosition before the indicator ends are recomputed.
     */
    private void updateProgress(boolean fromUser) {
        progressValue = progressValue > maxValue ? maxValue : progressValue;
        progressValue = progressValue < 0 ? 0 : progressValue;

        if (listener != null) {
            listener.onProgressChanged(this, progressValue, fromUser);
        }

        updateThumbPosition();
        invalidate();
    }

    private boolean isOnPositiveSide(float x, float y) {
        // This is the sign of the cross product of the vectors from the centre to the previous and
        // current touch points. With the screen's y axis pointing down, a positive value means the
        // finger moved clockwise, the same direction in which the angle grows.
        return ((touchStartX - centerX) * (y - centerY) - (touchStartY - centerY) * ((x - centerX)) > 0);
    }

    private void notifyStopTracking() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    private void updateThumbPosition() {
        // The clamped angle is written back, so a drag that goes past an end continues from that
        // end rather than from the overshoot.
        if (angle > sweepAngle) {
            angle = sweepAngle;
        }

        if (angle < 0) {
            angle = 0;
        }

        double radians = Math.toRadians(startAngle + angle);
        // This local shadows the field and lies half a ring stroke inside the knob's edge, so the
        // indicator is drawn on the knob and reaches indicatorInset further in.
        int ringRadius = knobRadius - (ringStrokeWidth / 2);
        int indicatorOuterRadius = ringRadius;
        int indicatorInnerRadius = indicatorOuterRadius - indicatorInset;

        // At angle 0 the direction is 135 degrees, where cos is negative and sin positive, so the
        // line sits below and to the left of the centre.
        indicatorOuterX = (int) (indicatorOuterRadius * Math.cos(radians)) + centerX;
        indicatorOuterY = (int) (indicatorOuterRadius * Math.sin(radians)) + centerY;

        indicatorInnerX = (int) (indicatorInnerRadius * Math.cos(radians)) + centerX;
        indicatorInnerY = (int) (indicatorInnerRadius * Math.sin(radians)) + centerY;
    }

    private int getProgressForAngle() {
        // The cast applies to the angle alone, followed by integer arithmetic. Example: an angle
        // of 135.7 gives 135*100/270 = 50.
        return (int) angle * maxValue / sweepAngle;
    }

    public int getMax() {
        return maxValue;
    }

    public int getProgress() {
        return progressValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the rotating ring
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // At angle 0 the layers are turned by -135 degrees. Since both shapes are circles, the
        // rotation only shows through their gradients.
        canvas.rotate(angle - startAngle, centerX, centerY);
        canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);
        // Draw the knob
        canvas.drawCircle(centerX, centerY, knobRadius, knobPaint);
        // Restoring the canvas here draws the outer circle, the indicator and the dots unrotated.
        canvas.restore();

        // Draw the outer circle and its border
        canvas.drawCircle(centerX, centerY, arcRadius, arcPaint);
        canvas.drawCircle(centerX, centerY, borderRadius, borderPaint);
        // Draw the indicator
        canvas.drawLine(indicatorOuterX, indicatorOuterY, indicatorInnerX, indicatorInnerY, indicatorPaint);

        // A working copy of the angle; in from-middle mode it is rewritten as the distance from
        // the middle dot.
        float angle = this.angle;
        if (pointsFromMid) {
            // Above the middle, the lit run starts at the middle dot; with 11 dots, 270/27 = 10
            // floats is dot 5, at 135 degrees.
            if (angle >= (sweepAngle / 2)) {
                pointsOffset = sweepAngle / pointStep;
                angle = angle - (sweepAngle / 2);
            } else {
                if (angle == 0) {
                    pointsOffset = (int) (angle / pointStep) * 2;
                } else {
                    // Below the middle, the run starts at the first dot past the angle and ends at
                    // the middle. Example: angle 30 gives (int)(2.11)*2 = 4, which is dot 2 at 54
                    // degrees, and the remaining distance becomes 105.
                    pointsOffset = (int) (angle / pointStep + 1) * 2;
                }

                angle = (sweepAngle / 2) - angle;
            }
        }

        // The count is in floats and covers every dot at or before the angle. Example: angle 100
        // gives (int)(4.7)*2 = 8, which lights dots 0 to 3.
        int count = (int) (angle / pointStep + 1) * 2;
        canvas.drawPoints(pointDots, pointsOffset, count, pointsPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        int innerRadius = Math.min(w, h) / 2;
        // The dot radius leaves room for the dot stroke; the drawn outer circle then sits a
        // further 12dp inside it.
        int arcRadius = innerRadius - pointsStrokeWidth;

        // calculate the radii of the dial layers
        this.arcRadius = arcRadius - DisplayUtils.dpToPx(context, 12);
        // Each layer nests inside the previous one: the border sits inside the outer circle's
        // stroke, the ring inside the border, and the knob fills up to the inner edge of the ring.
        borderRadius = this.arcRadius - arcStrokeWidth / 2;
        ringRadius = borderRadius - borderWidth;

        knobRadius = ringRadius - ringStrokeWidth / 2;
        centerX = w / 2;
        centerY = h / 2;

        // This repeats the indicator math from updateThumbPosition so the indicator matches a new
        // size, even before setProgress has been called.
        double radians = Math.toRadians(startAngle + angle);
        int ringRadius = knobRadius - ringStrokeWidth / 2;
        int indicatorOuterRadius = ringRadius;
        int indicatorInnerRadius = indicatorOuterRadius - indicatorInset;

        indicatorOuterX = (int) (indicatorOuterRadius * Math.cos(radians)) + centerX;
        indicatorOuterY = (int) (indicatorOuterRadius * Math.sin(radians)) + centerY;

        indicatorInnerX = (int) (indicatorInnerRadius * Math.cos(radians)) + centerX;
        indicatorInnerY = (int) (indicatorInnerRadius * Math.sin(radians)) + centerY;

        // The array is allocated once here; setPointsCount replaces it, so its length always
        // follows pointsCount.
        if (pointDots == null) {
            pointDots = new float[pointsCount * 2];
        }

        double angle = 0;
        // At least 2 dots are needed, because pointsCount - 1 is the divisor.
        pointStep = sweepAngle / (pointsCount - 1);
        for (int i = 0; i < pointDots.length; i += 2) {
            double angleRadians = Math.toRadians(startAngle + angle);
            // The dots use the local radius, 12dp outside the drawn outer circle, so they ring the
            // dial.
            pointDots[i] = (float) (arcRadius * Math.cos(angleRadians)) + centerX;
            pointDots[i + 1] = (float) (arcRadius * Math.sin(angleRadians)) + centerY;

            angle += pointStep;
        }

        // The gradients are built only on the first measure, using that pass's height. They run
        // vertically from the top to half the height and hold their end colour below that.
        if (arcGradient == null) {
            int colors[] = {
                    accentColor,
                    Color.parseColor("#455A64"),
                    Color.parseColor("#37474F")
            };

            float pos[] = {
                    0.2f,
                    0.5f,
                    1.0f
            };

            arcGradient = new LinearGradient(0, 0, 0, h / 2, colors, pos, Shader.TileMode.CLAMP);
            ringPaint.setShader(arcGradient);
        }

        if (knobGradient == null) {
            knobGradient = new LinearGradient(0, 0, 0, h / 2, Color.parseColor("#546E7A"), arcColor, Shader.TileMode.CLAMP);
            knobPaint.setShader(knobGradient);
        }

        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for the down event is what makes the view receive the following
                // move and up events. The darker border shows that the knob is being held.
                notifyStartTracking();

                touchStartX = event.getX();
                touchStartY = event.getY();

                borderPaint.setColor(Color.parseColor("#263238"));
                invalidate();

                break;

            case MotionEvent.ACTION_MOVE:
                // Only movement is blocked when disabled; a down or up event still notifies the
                // listener and changes the border.
                if (!enabled) {
                    return false;
                }

                float x = event.getX();
                float y = event.getY();

                // Calculate the distance moved
                double dx = Math.abs(x - touchStartX);
                double dy = Math.abs(y - touchStartY);

                // The straight-line travel in pixels is applied directly as degrees, one degree
                // per pixel. Its sign comes only from isOnPositiveSide, because dx and dy are
                // absolute values.
                double distance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));

                if (isOnPositiveSide(x, y)) {
                    angle = (float) (angle + distance);
                } else {
                    angle = (float) (angle - distance);
                }

                // The progress is computed from the unclamped angle and then clamped. Example: 280
                // degrees gives 103, which becomes 100.
                progressValue = getProgressForAngle();
                updateProgress(true);

                touchStartX = event.getX();
                touchStartY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                notifyStopTracking();

                borderPaint.setColor(Color.BLACK);
                invalidate();

                break;
        }

        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stores only this view's own flag, which is read by the move handler.
        this.enabled = enabled;
    }

    public void setMax(int max) {
        // Neither the angle nor the progress is rescaled here. The new max applies at the next
        // setProgress call or drag.
        maxValue = max;
        invalidate();
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public void setPointsCount(int count) {
        pointsCount = count;
        // requestLayout lets onMeasure recompute pointStep and fill the new coordinates.
        pointDots = new float[count * 2];

        requestLayout();
        invalidate();
    }

    public void setPointsFromMid(boolean fromMid) {
        pointsFromMid = fromMid;
        invalidate();
    }

    public void setProgress(int progress) {
        progressValue = progress;
        // The angle is computed in floating point. Example: 50 of 100 gives 135 degrees, and
        // updateProgress then clamps both values and reports fromUser as false.
        angle = ((float) progress * sweepAngle / maxValue);
        updateProgress(false);
    }
}
