package com.velsara.android.audiocycle.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.velsara.android.audiocycle.ui.library.browse.base.BaseListFragment;
import com.velsara.android.audiocycle.util.Prefs;

/**
 * The library hub's tabs. Each tab is added under its label, in the default order; the tab settings
 * (keys {@code <label>checked} and {@code <label>pos}, as the tabs settings screen writes them) hide a tab
 * or move it to another position. {@link #getFragment(int)} takes that tab position.
 * Leaving a page ends the selection mode of its list.
 */
public class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    private final Context context;
    // Shown tabs keyed by their tab position: the keys stay sorted, so index = page
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private final SparseArray<String> titles = new SparseArray<>();
    private int addedCount;
    private int currentPage;

    public TabPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    public void addFragment(Fragment fragment, String title) {
        int defaultPos = addedCount++;
        if (!Prefs.getBoolean(title + "checked", true, context)) {
            return;
        }
        int pos = Prefs.getInt(title + "pos", defaultPos, context);
        fragments.put(pos, fragment);
        titles.put(pos, title);
        notifyDataSetChanged();
    }

    /** The fragment of the tab at this tab position, or null when that tab is hidden. */
    public Fragment getFragment(int pos) {
        return fragments.get(pos);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.valueAt(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restart the pager hands back the fragment the manager kept, not the one added
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.setValueAt(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.valueAt(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (currentPage != position && currentPage < fragments.size()) {
            Fragment left = fragments.valueAt(currentPage);
            if (left instanceof BaseListFragment && left.isAdded()) {
                ((BaseListFragment) left).finishSelection();
            }
        }
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
