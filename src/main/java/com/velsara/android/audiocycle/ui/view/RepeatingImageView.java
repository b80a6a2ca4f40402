/*
 * An image button that, once long-pressed, sends repeated ticks to an OnRepeatListener at a fixed
 * interval until it is released, then sends one final tick. performLongClick starts the sequence,
 * the runnable posts itself again while the view stays pressed, and ACTION_UP stops it. Each tick
 * carries the time since the long press began.
 */
package com.velsara.android.audiocycle.ui.view;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.Prefs;

public class RepeatingImageView extends ImageView {
    private long pressStartTime;
    /**
     * Defaults to 500 ms; setRepeatListener replaces it.
     */
    private long repeatInterval;
    private int repeatCount;
    private OnRepeatListener repeatListener;
    private Runnable repeatRunnable;

    public interface OnRepeatListener {
        void onRepeat(View view, long duration, int repeatCount);
    }

    public RepeatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.repeatInterval = 500;
        // Fires a tick, then schedules the next one only while the view is pressed, so the loop
        // also ends once the pressed state clears.
        this.repeatRunnable = new Runnable() {
            public void run() {
                RepeatingImageView.this.fireRepeat(false);
                if (RepeatingImageView.this.isPressed()) {
                    RepeatingImageView.this.postDelayed(this, RepeatingImageView.this.repeatInterval);
                }
            }
        };
        setFocusable(true);
        setLongClickable(true);
        int currentTheme = Prefs.getMusicPanelTheme(context);
        // The ripple background is set only when DisplayUtils.supportsRipple() is true and the
        // panel theme preference is not 3.
        if (DisplayUtils.supportsRipple() && currentTheme != 3) {
            setBackground(ContextCompat.getDrawable(context, R.drawable.draw_ripple));
        }
    }

    /**
     * The duration comes from elapsedRealtime, and the count is post-incremented, so ticks number
     * 0, 1, 2 and the final tick reports -1. Example, with a 500 ms interval: ticks at about 0,
     * 500 and 1000 ms carry counts 0, 1 and 2, and a release at 1200 ms sends about 1200 ms with
     * -1.
     */
    private void fireRepeat(boolean finished) {
        long now = SystemClock.elapsedRealtime();
        if (this.repeatListener != null) {
            this.repeatListener.onRepeat(this, now - this.pressStartTime, finished ? -1 : this.repeatCount++);
        }
    }

    public void setRepeatListener(OnRepeatListener listener, long intervalMs) {
        this.repeatListener = listener;
        this.repeatInterval = intervalMs;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(this.repeatRunnable);
            // A pressStartTime of 0 means no long press is running, so releasing after a plain tap
            // sends no final tick.
            if (this.pressStartTime != 0) {
                fireRepeat(true);
                this.pressStartTime = 0;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * super is not called, so a regular OnLongClickListener is not run, and returning true
     * consumes the long click. post() runs the first tick on the next pass of the message loop.
     */
    public boolean performLongClick() {
        this.pressStartTime = SystemClock.elapsedRealtime();
        this.repeatCount = 0;
        post(this.repeatRunnable);
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        return true;
    }
}
