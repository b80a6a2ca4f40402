/*
 * Reports that scrolling has stopped by checking scrollY every checkDelay ms after
 * startScrollCheck, and calls the listener once two checks in a row match.
 */
package com.velsara.android.audiocycle.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private int checkDelay = 200;
    private int lastScrollY;
    private OnScrollStoppedListener listener;
    private Runnable scrollChecker = new Runnable() {
        public void run() {
            int newScrollY = getScrollY();
            // If scrollY changed since the last check, the new value is stored and another check
            // is posted; if not, the listener runs once and checking ends. Example: 0 at start and
            // 150 after 200 ms posts again, and 150 once more means scrolling has stopped.
            if (lastScrollY - newScrollY != 0) {
                lastScrollY = getScrollY();
                postDelayed(scrollChecker, checkDelay);
            } else {
                if (listener != null) {
                    listener.onScrollStopped();
                }
            }
        }
    };

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startScrollCheck() {
        // The owner must call this to start a check; each call posts another checker, so calls
        // that overlap run checks in parallel.
        lastScrollY = getScrollY();
        postDelayed(scrollChecker, checkDelay);
    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
        this.listener = listener;
    }

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }
}
