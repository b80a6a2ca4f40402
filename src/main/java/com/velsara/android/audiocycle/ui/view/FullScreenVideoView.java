/*
 * A VideoView that, while fullScreen is true (the default), replaces the size VideoView measured
 * with the values taken from the incoming measure specs; otherwise it keeps VideoView's own
 * measurement.
 */
package com.velsara.android.audiocycle.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Our VideoView class, which will scale according to your wishes.
 */
public class FullScreenVideoView extends VideoView {
    private boolean fullScreen = true;

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (fullScreen) {
            // The raw spec ints are passed straight to setMeasuredDimension.
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        invalidate();
        // requestLayout forces a new onMeasure so the change takes effect.
        requestLayout();
    }
}
