/*
 * Checks that the tab pager adapter applies the tab settings stored in Prefs. A label whose
 * "<label>checked" flag is false is left out of the count, the titles and the items. A
 * "<label>pos" value moves that tab to the given place. getFragment looks a fragment up by that
 * stored settings position rather than by pager index. The prefs are written before the adapter is
 * built and the fragments are added in default order, so the adapter sees the settings when the
 * tabs are laid out.
 */
package com.velsara.android.audiocycle.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velsara.android.audiocycle.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabPagerAdapterTest {

    @Test
    public void tabSettingsHideAndMoveTabs() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As the tabs settings screen stores them: albums hidden, playlists first, folders last
        Prefs.putBoolean("Albumschecked", false, activity);
        Prefs.putInt("Playlistspos", 0, activity);
        // Position 5 is the last of the six slots, so Folders ends up after every other shown tab.
        Prefs.putInt("Folderspos", 5, activity);
        String[] labels = {"Folders", "Tracks", "Albums", "Artists", "Genres", "Playlists"};
        Fragment[] fragments = new Fragment[labels.length];
        TabPagerAdapter adapter = new TabPagerAdapter(activity.getSupportFragmentManager(), activity);
        for (int i = 0; i < labels.length; i++) {
            fragments[i] = new Fragment();
            adapter.addFragment(fragments[i], labels[i]);
        }

        // Six labels minus the hidden Albums leaves five pages.
        assertEquals(5, adapter.getCount());
        String[] shown = new String[adapter.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = adapter.getPageTitle(i).toString();
        }
        // Albums is dropped, Playlists moves from last to first and Folders from first to last.
        // The rest keep their default order: Tracks, Artists, Genres.
        assertEquals("Playlists,Tracks,Artists,Genres,Folders", String.join(",", shown));
        assertSame(fragments[5], adapter.getItem(0));
        // getFragment takes the tab position that the settings keys hold (CreatePlaylistDialog reads "<label>pos")
        assertSame(fragments[5], adapter.getFragment(0));
        assertSame(fragments[0], adapter.getFragment(5));
        // No shown tab holds settings position 2, so the lookup finds nothing and returns null.
        assertNull(adapter.getFragment(2));
    }
}
