/*
 * A ViewPager whose touch intercepting and touch handling catch any Throwable from the superclass
 * and then report the event as neither intercepted nor handled.
 */
package com.velsara.android.audiocycle.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * {@link android.support.v4.view.ViewPager} that swallows any error thrown while handling touch events.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stays false when the superclass throws, so the event counts as not intercepted and the
        // children keep receiving it.
        boolean dispatched = false;
        try {
            dispatched = super.onInterceptTouchEvent(ev);
        } catch (Throwable ex) {
        }
        return dispatched;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Stays false when the superclass throws, so the event counts as unhandled.
        boolean dispatched = false;
        try {
            dispatched = super.onTouchEvent(ev);
        } catch (Throwable ex) {
        }
        return dispatched;
    }
}
