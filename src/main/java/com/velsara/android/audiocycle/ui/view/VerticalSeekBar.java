/*
 * Turns a SeekBar upright by swapping width and height when measuring and sizing and by rotating
 * the canvas a quarter turn. The base class therefore lays out and draws a horizontal bar as long
 * as the view is tall. Touches are handled here: y maps to progress with 0 at the bottom, and
 * start and stop tracking go to the caller's listener. That listener is kept aside, while the base
 * class's own listener slot holds a forwarder for progress changes.
 */
package com.velsara.android.audiocycle.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: 0 at the bottom, max at the top. Drawing is the
 * horizontal bar turned a quarter anticlockwise; touches map the y position to
 * the progress and reach the listener as user changes with start/stop tracking.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener listener;
    private boolean tracking;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // A change made while a touch is tracking counts as coming from the user,
                    // since trackTouch changes progress through setProgress.
                    listener.onProgressChanged(seekBar, progress, fromUser || tracking);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base measures with the specs swapped and the result is swapped back, so a bar
        // measured 300 by 40 becomes 40 by 300.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After rotating by -90 degrees the drawing lies above the view; shifting by -height
        // brings it back into view, with the bar's left end at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb is placed for the turned bar only on a size change.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                tracking = true;
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                stopTracking();
                break;
            case MotionEvent.ACTION_CANCEL:
                stopTracking();
                break;
        }
        return true;
    }

    private void trackTouch(MotionEvent event) {
        // The bar's left padding lies at the bottom once turned.
        int length = getHeight() - getPaddingLeft() - getPaddingRight();
        if (length <= 0) {
            return;
        }
        // With height 300, both paddings 10 and max 100, a touch at y 150 gives fromBottom 140 out
        // of a length of 280, so progress is 50; touches past either end clamp to 0 or max.
        float fromBottom = getHeight() - getPaddingLeft() - event.getY();
        int progress = Math.round(getMax() * fromBottom / length);
        setProgress(Math.max(0, Math.min(getMax(), progress)));
    }

    private void stopTracking() {
        // Only a touch that started tracking sends onStopTrackingTouch, so a repeated cancel or up
        // sends nothing more.
        if (tracking) {
            tracking = false;
            if (listener != null) {
                listener.onStopTrackingTouch(this);
            }
        }
        setPressed(false);
    }
}
