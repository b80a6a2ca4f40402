package com.velsara.android.audiocycle.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.velsara.android.audiocycle.R;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.TimeUnit;

/** Lists on a screen: wait for their rows, open a row's popup menu, move rows by touch (drag handle, swipe). */
public final class Lists {

    private Lists() {
    }

    /** Waits until the list holds {@code count} rows (loaders deliver in the background), then lays it out. */
    public static RecyclerView await(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getItemCount() != count); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 6000);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the view and chooses item {@code id} of the popup menu it shows. */
    public static void choose(View view, int id) {
        view.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Presses the drag handle of row {@code from} and moves it down onto row {@code to}. Keep all rows on screen. */
    public static void drag(RecyclerView list, int from, int to) {
        View handle = row(list, from).findViewById(R.id.drag_handle);
        Rect at = new Rect();
        handle.getDrawingRect(at);
        list.offsetDescendantRectToMyCoords(handle, at);
        float dy = row(list, to).getBottom() - row(list, from).getTop();
        for (int i = 0; i <= 11; i++) {
            touch(list, i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    at.centerX(), at.centerY() + dy * Math.min(i, 10) / 10);
        }
    }

    /** Swipes row {@code position} off to the end and lets the swipe finish. */
    public static void swipe(RecyclerView list, int position) {
        for (int i = 0; i <= 11; i++) {
            touch(list, i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    300 + 60 * Math.min(i, 10), row(list, position).getTop() + 5);
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }
}
