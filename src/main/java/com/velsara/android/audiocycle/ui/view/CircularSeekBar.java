/*
 * Draws a circular seek control: a full background ring, a progress arc that starts at the top and
 * runs clockwise, a round thumb at the end of the arc, and a set of decorative arcs that a looping
 * animator rotates. A touch becomes an angle measured clockwise from twelve o'clock, and that
 * angle becomes a progress value in 0..max. updateProgress stores the value, tells the listener,
 * then refreshes progressAngle and the thumb position. onMeasure derives the radius, center,
 * drawing rectangles and touchRadius, so the geometry is only valid after a measure pass. The
 * animator is created paused, dropped on detach and rebuilt on attach.
 */
package com.velsara.android.audiocycle.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.velsara.android.audiocycle.util.DisplayUtils;

public class CircularSeekBar extends View {
    private static final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    /**
     * Marks an angle that maps outside 0..max; updateProgress drops such values, so the bar keeps
     * its last progress.
     */
    private static int NO_VALUE = -1;
    private ValueAnimator animator;
    /**
     * Rotation in degrees, from 0 to sweepAngle, applied to the decorative arcs; the animator's
     * update listener writes it.
     */
    private int animatedRotation;
    private int boundaryWidth;
    private int centerX;
    private int centerY;
    private int innerArcColor;
    /**
     * Touches closer to the center than this are ignored; onMeasure sets it to the radius minus
     * the two decorative-arc insets.
     */
    private float touchRadius;
    /**
     * Sweep of the progress arc in degrees, progress / max * sweepAngle; it is also added to
     * startAngle to place the thumb.
     */
    private float progressAngle;
    private final Paint innerArcPaint;
    private final RectF innerArcRect;
    public OnSeekArcChangeListener listener;
    private int max;
    private final Paint outerArcPaint;
    private int outerArcColor;
    private final RectF outerArcRect;
    private int progress;
    private int progressColor;
    private final Paint progressPaint;
    private final RectF progressRect;

    /**
     * The Radius of the control.
     */
    private int radius;
    private int secProgressColor;
    private final Paint secProgressPaint;
    private int sweepAngle;
    private int startAngle;
    /**
     * The thumb paint.
     */
    private final Paint thumbPaint;
    private float thumbX;
    private float thumbY;
    private int thumbRadius;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Canvas arc angles start at three o'clock and run clockwise, so 270 puts progress zero at
        // twelve o'clock, and a 360 sweep brings max back round to the top.
        startAngle = 270;
        sweepAngle = 360;
        boundaryWidth = 10;
        max = 1000;
        progress = 0;
        thumbRadius = 10;
        progressAngle = 0.0f;
        animatedRotation = 0;
        progressColor = 0xff000000;
        secProgressColor = 0xff888888;
        outerArcColor = 0xff000000;
        innerArcColor = 0xff888888;
        outerArcRect = new RectF();
        innerArcRect = new RectF();
        progressRect = new RectF();
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(0xff000000);
        // Replaces the thumbRadius of 10 set above, so onMeasure and onDraw use this pixel value.
        thumbRadius = DisplayUtils.toPixels(context, 12);

        secProgressPaint = new Paint();
        secProgressPaint.setAntiAlias(true);
        secProgressPaint.setColor(secProgressColor);
        secProgressPaint.setStyle(Style.STROKE);
        // Both ring strokes follow boundaryWidth; setBoundaryWidth updates them together.
        secProgressPaint.setStrokeWidth(boundaryWidth);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Style.STROKE);
        progressPaint.setStrokeWidth(boundaryWidth);
        outerArcPaint = new Paint();
        outerArcPaint.setAntiAlias(true);
        outerArcPaint.setColor(outerArcColor);
        outerArcPaint.setStyle(Style.STROKE);
        outerArcPaint.setStrokeWidth(DisplayUtils.toPixels(context, 4));
        innerArcPaint = new Paint();
        innerArcPaint.setAntiAlias(true);
        innerArcPaint.setColor(innerArcColor);
        innerArcPaint.setStrokeWidth(DisplayUtils.toPixels(context, 1));
        innerArcPaint.setStyle(Style.STROKE);

        // The animator is started and then paused at once, so that resumeAnimation can continue it
        // later.
        initAnimator();
    }

    /**
     * Multiplies the angle by max/sweepAngle and rounds; with max 1000 and a 360 sweep, 90° gives
     * 250, and 359.9° rounds to 1000. A result below 0 or above max becomes NO_VALUE.
     */
    private int angleToProgress(double angle) {
        int progress = (int) Math.round(getUnitsPerDegree() * angle);

        if (progress < 0) {
            progress = NO_VALUE;
        }
        if (progress > max) {
            progress = NO_VALUE;
        }
        return progress;
    }

    /**
     * The listener runs before progressAngle and the thumb are refreshed, so inside the callback
     * getProgress already returns the new value while the drawn position is still the old one.
     */
    private void updateProgress(int progress, boolean fromUser) {

        if (progress == NO_VALUE) {
            return;
        }

        progress = (progress > max) ? max : progress;
        progress = (progress < 0) ? 0 : progress;

        this.progress = progress;

        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }

        // The float cast keeps the fraction: 500 / 1000 would be 0 in int math, but here gives 0.5
        // * 360 = 180°.
        progressAngle = (float) progress / max * sweepAngle;

        updateThumbPosition();

        invalidate();
    }

    /**
     * Only touches at or beyond touchRadius from the center move the progress and set the pressed
     * state; touches in the inner disc do nothing.
     */
    private void handleTouch(MotionEvent event) {
        if (!isInsideCircle(event.getX(), event.getY())) {
            setPressed(true);
            updateProgress(angleToProgress(touchAngle(event.getX(), event.getY())), true);
        }
    }

    private boolean isInsideCircle(float x, float y) {
        // distance from the circle center
        float dx = x - centerX;
        float dy = y - centerY;
        double distance = Math.sqrt(dx * dx + dy * dy);

        return (float) distance < touchRadius;
    }

    /**
     * Returns degrees in [0, 360), clockwise from twelve o'clock. atan2 measures from three
     * o'clock with y growing downward, and adding π/2 moves zero to the top: a touch straight
     * above gives atan2(-d, 0) + π/2 = 0°, and a touch to the right gives 90°.
     */
    private double touchAngle(float x, float y) {

        double deltaX = x - centerX;
        double deltaY = y - centerY;
        double touchAngle = Math.atan2(deltaY, deltaX) + Math.PI / 2;

        // angles in the range of -pi to pi
        if (touchAngle < 0) {
            // Only the upper-left quadrant comes out negative, between -π/2 and 0. Adding 2π wraps
            // it: the up-left diagonal gives -π/4 + 2π = 7π/4, or 315°.
            touchAngle = Math.PI + (Math.PI + touchAngle);
        }
        touchAngle = Math.toDegrees(touchAngle);
        return touchAngle;
    }

    private void notifyStartTrackingTouch() {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    private void notifyStopTrackingTouch() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    private float getUnitsPerDegree() {
        // With the defaults this is 1000 / 360, about 2.78 progress units per degree.
        return (float) max / sweepAngle;
    }

    private void updateThumbPosition() {
        // The angle and both coordinates are cut to whole numbers. Example: progressAngle 90 gives
        // thumbAngle 360, cos 1 and sin 0, which puts the thumb at (centerX + radius, centerY),
        // the three o'clock point.
        int thumbAngle = (int) (startAngle + progressAngle);
        thumbX = (int) (radius * Math.cos(Math.toRadians(thumbAngle))) + centerX;
        thumbY = (int) (radius * Math.sin(Math.toRadians(thumbAngle))) + centerY;
    }

    private void initAnimator() {
        // One full sweepAngle turn per second, linear and repeating forever; each frame stores the
        // value and redraws.
        animator = ValueAnimator.ofInt(0, sweepAngle);
        animator.setDuration(1000);
        animator.setInterpolator(LINEAR_INTERPOLATOR);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedRotation = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        pauseAnimation();
    }

    public void resumeAnimation() {
        // When DisplayUtils.isAnimationSupported() is false, start() runs the rotation again from
        // 0 instead of continuing where it stopped.
        if (DisplayUtils.isAnimationSupported()) {
            animator.resume();
        } else {
            animator.start();
        }
    }

    public void pauseAnimation() {
        if (DisplayUtils.isAnimationSupported()) {
            animator.pause();
        } else {
            animator.cancel();
        }
    }

    public int getLength() {
        // Circumference of the progress ring in pixels, truncated: a radius of 284 gives 1784.
        return (int) (2 * Math.PI * radius);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The animator is null only after a detach, so reattaching rebuilds it in the paused
        // state.
        if (animator == null) {
            initAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Draw the progress arc
        canvas.drawCircle(centerX, centerY, radius, secProgressPaint);
        canvas.drawArc(progressRect, startAngle, progressAngle, false, progressPaint);

        // Draw the thumb nail
        canvas.drawCircle(thumbX, thumbY, thumbRadius, thumbPaint);

        // Now drawing the animated arcs on top
        canvas.rotate(animatedRotation, centerX, centerY);
        // The canvas is rotated only after the ring, progress arc and thumb are drawn, so only
        // these three decorative arcs turn; their start angles are fixed within the rotated frame.
        canvas.drawArc(outerArcRect, 190, 45, false, outerArcPaint);
        canvas.drawArc(outerArcRect, 10, 90, false, outerArcPaint);
        canvas.drawArc(innerArcRect, 10, 225, false, innerArcPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Half of the shorter side, so the ring fits inside a non-square view.
        int size = Math.min(viewWidth, viewHeight) / 2;

        // This inset keeps the ring stroke and half the thumb inside the bounds. Example: a
        // 600x600 view with boundaryWidth 10 and thumbRadius 12 gives margin 16, radius 300 - 16 =
        // 284 and center (300, 300).
        int margin = boundaryWidth + thumbRadius / 2;

        radius = size - margin;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        progressRect.set(margin, margin, viewWidth - margin, viewHeight - margin);

        int outerMargin = DisplayUtils.toPixels(getContext(), 50);
        outerArcRect.set(outerMargin, outerMargin, viewWidth - outerMargin,
                viewHeight - outerMargin);

        // margin is reused here as the inner-arc inset and no longer holds the progress-ring
        // inset.
        margin = DisplayUtils.toPixels(getContext(), 40);
        innerArcRect.set(outerArcRect.left + margin, outerArcRect.top + margin, outerArcRect.right - margin, outerArcRect.bottom - margin);

        // The thumb is placed again here because the radius and center have just changed; the math
        // is the same as in updateThumbPosition.
        double thumbAngle = Math.toRadians(startAngle + progressAngle);
        thumbX = (int) (radius * Math.cos(thumbAngle)) + centerX;
        thumbY = (int) (radius * Math.sin(thumbAngle)) + centerY;

        // Continuing the example, if toPixels returns 50 and 40, touchRadius = 284 - 50 - 40 =
        // 194.
        touchRadius = radius - outerMargin - margin;

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops a scrolling parent from taking over the drag; the request is released on UP or
        // CANCEL.
        getParent().requestDisallowInterceptTouchEvent(true);

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                notifyStartTrackingTouch();
                handleTouch(event);
                break;

            case MotionEvent.ACTION_MOVE:
                handleTouch(event);
                break;

            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                notifyStopTrackingTouch();
                setPressed(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                // In case if the parent steal the touch event...
                getParent().requestDisallowInterceptTouchEvent(false);
                notifyStopTrackingTouch();
                setPressed(false);
                break;
        }
        // Always true, so this view keeps receiving MOVE and UP for the whole gesture.
        return true;
    }

    public void setBoundaryWidth(int boundaryWidth) {
        this.boundaryWidth = boundaryWidth;
        secProgressPaint.setStrokeWidth(boundaryWidth);
        progressPaint.setStrokeWidth(boundaryWidth);
        // A layout pass is needed because boundaryWidth feeds the margin and radius in onMeasure.
        requestLayout();
        invalidate();
    }

    public void setInnerArcColor(int innerArcColor) {
        this.innerArcColor = innerArcColor;
        innerArcPaint.setColor(innerArcColor);
        invalidate();
    }

    public void setMax(int max) {
        // Only stores max; progressAngle and the thumb are recomputed at the next updateProgress.
        this.max = max;
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public void setOuterArcColor(int outerArcColor) {
        this.outerArcColor = outerArcColor;
        outerArcPaint.setColor(outerArcColor);
        invalidate();
    }

    public void setProgress(int progress) {
        // Reports fromUser as false and clamps to 0..max, but -1 is ignored because it equals
        // NO_VALUE.
        updateProgress(progress, false);
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        this.progressPaint.setColor(this.progressColor);
        invalidate();
    }

    public void setSecProgressColor(int secProgressColor) {
        this.secProgressColor = secProgressColor;
        secProgressPaint.setColor(secProgressColor);
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbPaint.setColor(color);
        invalidate();
    }

    /**
     * onStartTrackingTouch fires on ACTION_DOWN, onProgressChanged on each accepted touch or
     * setProgress, and onStopTrackingTouch on UP or CANCEL.
     */
    public interface OnSeekArcChangeListener {

        void onStartTrackingTouch(CircularSeekBar seekArc);

        void onProgressChanged(CircularSeekBar seekArc, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekArc);
    }
}
