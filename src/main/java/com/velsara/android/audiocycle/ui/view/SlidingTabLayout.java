/*
 * Shows a ViewPager's page titles as a row of bold, all-caps white tabs inside a horizontal scroll
 * view, with a colored bar under the selected tab. PageListener ties the pager and the tabs
 * together: each scroll moves the bar and scrolls the row, each selection marks just that tab as
 * selected, and a tab click sets the pager's page. A pager without an adapter gets no tabs.
 * setDistributeEvenly only affects tabs built by a later setViewPager.
 */
package com.velsara.android.audiocycle.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling strip of tabs for a ViewPager: one TextView per page title, a bar
 * under the selected tab that follows the pager's scrolling, and a tab click
 * selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Gives the indicator color for the tab at a position. */
    public interface TabColorizer {
        /**
         * Asked on every draw for the selected tab and, while the pager is scrolling, for the next
         * one as well.
         */
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private final PageListener pageListener = new PageListener();
    private boolean distributeEvenly;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the scroll view's width, so evenly distributed tabs
        // share the full width when they fit.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.colorizer = colorizer;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager pager, Context context) {
        // Detaching from the old pager keeps its scrolling from moving this strip.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        tabStrip.removeAllViews();
        viewPager = pager;
        // The old tabs are already gone, so a null pager or one without an adapter leaves the
        // strip empty.
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        pager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = pager.getAdapter();
        // 16 dp converted to pixels for this screen's density, used on all four sides of each tab.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(context);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Weight 1 with width 0 gives every tab an equal share of the strip; otherwise each
            // tab is as wide as its text and padding.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabStrip.addView(tab, params);
        }
        // Shows the bar and the selected state for the current page at once, before any pager
        // callback arrives.
        tabStrip.onPageScrolled(pager.getCurrentItem(), 0f);
        pageListener.onPageSelected(pager.getCurrentItem());
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // For a 200 px tab at left 400 and offset 0.5, x is 500 and the row scrolls to 300.
        int x = tab.getLeft() + Math.round(offset * tab.getWidth());
        // Keep the selected tab a little in from the left edge.
        smoothScrollTo(Math.max(0, x - tab.getWidth()), 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /** The row of tabs; draws the selected-tab bar under them. */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int barHeight;
        TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw unless this flag is cleared, and the bar would then
            // never appear.
            setWillNotDraw(false);
            barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    context.getResources().getDisplayMetrics());
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            int left = selected.getLeft();
            int right = selected.getRight();
            int color = colorFor(selectedPosition);
            View next = getChildAt(selectedPosition + 1);
            // Between tabs, the bar's edges and color move with the offset: at 0.25, going from a
            // tab spanning 0 to 100 toward one spanning 100 to 300, left is 25 and right is 150.
            if (selectionOffset > 0f && next != null) {
                left = Math.round(selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = Math.round(selectionOffset * next.getRight() + (1f - selectionOffset) * right);
                color = blend(colorFor(selectedPosition + 1), color, selectionOffset);
            }
            paint.setColor(color);
            canvas.drawRect(left, getHeight() - barHeight, right, getHeight(), paint);
        }

        private int colorFor(int position) {
            // Without a colorizer the bar is white.
            return colorizer != null ? colorizer.getIndicatorColor(position) : Color.WHITE;
        }

        private static int blend(int to, int from, float ratio) {
            float inverse = 1f - ratio;
            // Alpha is dropped and each channel mixes linearly, so red 255 moving toward red 0 at
            // ratio 0.25 gives 191.
            return Color.rgb(
                    Math.round(Color.red(to) * ratio + Color.red(from) * inverse),
                    Math.round(Color.green(to) * ratio + Color.green(from) * inverse),
                    Math.round(Color.blue(to) * ratio + Color.blue(from) * inverse));
        }
    }
}
