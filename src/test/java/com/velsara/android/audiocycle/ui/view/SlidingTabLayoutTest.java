/*
 * Builds a three-page ViewPager with a bare adapter and attaches a SlidingTabLayout to it twice.
 * It checks that the tab strip keeps one text tab per page and shows the page titles. It also
 * checks that the first tab starts selected and that clicking a tab moves both the pager and the
 * selection to that page.
 */
package com.velsara.android.audiocycle.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlidingTabLayoutTest {

    @Test
    public void clickingATabSelectsItsPage() {
        Context context = RuntimeEnvironment.getApplication();
        final String[] titles = {"Folders", "Tracks", "Albums"};
        ViewPager pager = new ViewPager(context);
        // Each page is a plain View that serves as its own key, so isViewFromObject compares
        // identity and destroyItem removes that same view.
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return titles.length; }
            @Override public CharSequence getPageTitle(int position) { return titles[position]; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        SlidingTabLayout tabs = new SlidingTabLayout(context, null);
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager, context);
        // Set up again (the hub does so on a theme change): still one tab per page.
        tabs.setViewPager(pager, context);

        // The tabs live in the layout's first child, a strip holding one TextView per page in
        // adapter order.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("Albums", ((TextView) strip.getChildAt(2)).getText().toString());
        assertTrue(strip.getChildAt(0).isSelected());

        // Clicking the third tab should set the pager to index 2 and move the selected state off
        // the first tab.
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(strip.getChildAt(2).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
    }
}
