/*
 * Builds the video library screen from a toolbar, a ViewPager and a SlidingTabLayout. One
 * MainPagerAdapter holds both pages, gets the toolbar and listens for page changes. The tab strip
 * is attached to the pager last.
 */
package com.velsara.android.audiocycle.ui.activities.video;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter.video.MainPagerAdapter;
import com.velsara.android.audiocycle.ui.activities.base.ThemedActivity;
import com.velsara.android.audiocycle.ui.list.fragments.VideoFolderListFragment;
import com.velsara.android.audiocycle.ui.list.fragments.VideoListFragment;
import com.velsara.android.audiocycle.ui.view.SlidingTabLayout;

/**
 * The video library: two pages, all videos and the folders that hold videos, under a tab strip of icons;
 * the toolbar title names the page shown.
 */
public class VideoLibraryActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_library);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is left blank here; the adapter, which is given the toolbar, is the one
            // that names the current page.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The adapter also gets this activity and the toolbar, alongside the fragment manager.
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), this, toolbar);
        // Pages are indexed in the order they are added: 0 is all videos and 1 is the folders.
        adapter.addPage(new VideoListFragment(), getString(R.string.video_lib));
        adapter.addPage(new VideoFolderListFragment(), getString(R.string.video_folders));

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // The same adapter is registered as the page change listener, so it hears every page
        // switch.
        pager.addOnPageChangeListener(adapter);

        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        // Both tabs share the strip's width equally.
        tabs.setDistributeEvenly(true);
        // The tabs are attached only after the pager has its adapter and listener.
        tabs.setViewPager(pager, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes this activity and returns to the previous screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
