/*
 * Feeds fragments to a ViewPager whose tabs show icons instead of text, and mirrors the selected
 * page's title in the toolbar. Pages are registered with addPage, which pairs each fragment with
 * the title shown when that page is selected. Icon 0 starts with the accent tint and icon 1 with
 * the overlay tint. onPageSelected moves the accent tint to the icon of the chosen page.
 */
package com.velsara.android.audiocycle.adapter.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Fixed at two entries, so getPageTitle and onPageSelected handle only pages 0 and 1.
     */
    private final Drawable[] icons = new Drawable[2];
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final int selectedColor;
    private final int normalColor;
    private TextView titleView;

    public MainPagerAdapter(FragmentManager fragmentManager, Context context, final Toolbar toolbar) {
        super(fragmentManager);
        icons[0] = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_movie_black_24dp);
        icons[1] = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_folder_white_24dp);
        selectedColor = ThemeUtils.getColorAccent(context);
        normalColor = ThemeUtils.getOverlayColor(context);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Until a page is selected, the toolbar shows the library label rather than a page title.
        titleView.setText(context.getString(R.string.video_lib));
        DrawableUtils.applyTint(icons[0], selectedColor);
        DrawableUtils.applyTint(icons[1], normalColor);
    }

    public void addPage(final Fragment fragment, final String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
                  final int positionOffsetPixels) {
        // Unused
    }

    @Override
    public CharSequence getPageTitle(int location) {
        // ImageSpan draws the drawable within its bounds, so they are set to the intrinsic size
        // first.
        icons[location].setBounds(0, 0, icons[location].getIntrinsicWidth(), icons[location]
                .getIntrinsicHeight());
        // The single space is the character the icon span covers, so the tab shows no text.
        SpannableString sb = new SpannableString(" ");
        ImageSpan imageSpan = new ImageSpan(icons[location], ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(final int position) {
        return fragments.get(position);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // Unused
    }

    @Override
    public void onPageSelected(int location) {
        // Every other icon is reset to the normal tint before the selected one is accented:
        // selecting page 1 tints icon 0 normal and icon 1 accent.
        for (int i = 0; i < icons.length; i++) {
            if (i != location) {
                DrawableUtils.applyTint(icons[i], normalColor);
            }
        }
        DrawableUtils.applyTint(icons[location], selectedColor);
        if (titleView !=null) {
            // Titles are indexed like fragments, in the order addPage was called.
            titleView.setText(titles.get(location));
        }
    }
}
