/*
 * Exercises the library hub from the app's start, using three fake tracks in two folders, one
 * genre and one playlist. setUp adds the media, binds a real in-process MusicPlaybackService and
 * starts the hub. tab() switches the pager, waits for the page's list and lays it out tall enough
 * to hold every row; rows() reads one text per attached row. The tests walk every tab, play a
 * track, and run the multi-select, row popup, sort and drawer actions. They check results through
 * MusicUtils, FakeMediaProvider, dialog fragments found by tag and started intents.
 */
package com.velsara.android.audiocycle.ui.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.testing.AppStart;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.ui.activities.InAppBillingActivity;
import com.velsara.android.audiocycle.ui.activities.OfferActivity;
import com.velsara.android.audiocycle.ui.activities.ScrollAdsActivity;
import com.velsara.android.audiocycle.ui.activities.music.MusicLibraryActivity;
import com.velsara.android.audiocycle.ui.activities.permission.VideoPermissionActivity1;
import com.velsara.android.audiocycle.ui.activities.preference.PrefActivity;
import com.velsara.android.audiocycle.util.MusicUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The library screen, from the app's start, on the media rows below. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {

    private Application app;
    /**
     * Provider ids in the order of the rows in setUp: Alpha, Bell, Cave.
     */
    private final long[] ids = new long[3];
    private MusicLibraryActivity hub;
    /**
     * Id of the "Mix" playlist, used to read its contents after tracks are added to it.
     */
    private long mix;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.registerMedia();
        // Two tracks sit under pop and one under rock; Amy has only Alpha, and Zed has Bell and
        // Cave on the album Zulu. The tab and delete tests depend on these counts.
        String[][] rows = {{"/music/pop/alpha.mp3", "Alpha", "Amy", "Arc"}, {"/music/pop/bell.mp3", "Bell", "Zed", "Zulu"},
                {"/music/rock/cave.mp3", "Cave", "Zed", "Zulu"}};
        for (int i = 0; i < 3; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rows[i][0]), new ShadowMediaPlayer.MediaInfo(10_000, 0));
            ids[i] = FakeMediaProvider.addAudio(rows[i][0], rows[i][1], rows[i][2], rows[i][3], 10_000);
        }
        // Jazz holds only Alpha, and Mix starts as [Cave, Alpha].
        FakeMediaProvider.addGenre("Jazz", ids[0]);
        mix = FakeMediaProvider.addPlaylist("Mix", ids[2], ids[0]);
        // Both flags are written with commit before the hub starts, so they are already stored
        // when it comes up.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prey_key_play_fade_enabled", false)
                .putBoolean("pref_key_album_art_rotate_anim", false).commit();
        // A real service is created, and its binder is returned for any bind to that component, so
        // the hub's playback calls reach this instance.
        MusicPlaybackService s = Robolectric.buildService(MusicPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlaybackService.class), s.onBind(new Intent()));
        hub = (MusicLibraryActivity) AppStart.start();
    }

    /**
     * Advances the main looper's clock by ms and runs whatever becomes due.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Shows the tab at this position and waits for its list. */
    private RecyclerView tab(int pos) throws InterruptedException {
        ((ViewPager) hub.findViewById(R.id.pager_material)).setCurrentItem(pos, false);
        // Ten rounds of 50 ms looper time plus 30 ms of real sleep give work on other threads time
        // to finish and post back; idle(0) then runs whatever was posted last.
        for (int i = 0; i < 10; i++) {
            idle(50);
            Thread.sleep(30);
        }
        idle(0);
        // The page's list is measured and laid out at 480 × 2000 px so that its rows become
        // children rows() can read.
        return (RecyclerView) laidOut(hub.getTabAdapter().getFragment(pos).getView().findViewById(R.id.list_recycler));
    }

    /** The first text of each row. */
    private static List<String> rows(RecyclerView list, int textId) {
        // Only attached children are read, so the result depends on the list having been laid out
        // large enough to show every row.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private String s(int id) {
        return hub.getString(id);
    }

    @Test
    public void eachTabListsItsItems() throws Exception {
        // Tabs 0 to 5 hold folders, tracks, albums, artists, genres and playlists; the album and
        // playlist tabs keep their text in grid_item_album_textView.
        assertEquals(List.of("pop", "rock"), rows(tab(0), R.id.line1));
        assertEquals(List.of("Alpha", "Bell", "Cave"), rows(tab(1), R.id.line1));
        assertEquals(List.of("Arc", "Zulu"), rows(tab(2), R.id.grid_item_album_textView));
        assertEquals(List.of("Amy", "Zed"), rows(tab(3), R.id.line1));
        assertEquals(List.of("Jazz"), rows(tab(4), R.id.line1));
        // Four fixed entries come before the user playlist Mix.
        assertEquals(List.of(s(R.string.playlist_favorites), s(R.string.recentlyadded), s(R.string.recent_played),
                s(R.string.most_played), "Mix"), rows(tab(5), R.id.grid_item_album_textView));
    }

    @Test
    public void tappingATrackPlaysTheListFromItAndThePanelShowsIt() throws Exception {
        // Child 1 is Bell; tapping it queues the whole track list in order, starts at index 1, and
        // the panel's title shows the playing track.
        tab(1).getChildAt(1).performClick();
        idle(500);
        assertArrayEquals(ids, MusicUtils.getQueue());
        assertEquals(1, MusicUtils.getQueuePosition());
        assertTrue(MusicUtils.isPlaying());
        View panel = hub.getSupportFragmentManager().findFragmentById(R.id.sliding_panel_activity).getView();
        assertEquals("Bell", ((TextView) panel.findViewById(R.id.title_song_music_player)).getText().toString());
    }

    private Fragment dialog(String tag) {
        // Idles first so that a dialog shown by a pending fragment transaction is attached before
        // the tag lookup.
        idle(0);
        return hub.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View laidOut(View view) {
        // Exact 480 × 2000 specs force this size whatever the view's parent would allow.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        return view;
    }

    @Test
    public void multiSelectWithSelectAllRunsEachAction() throws Exception {
        tab(1);
        View page = hub.getTabAdapter().getFragment(1).getView();
        Toolbar toolbar = hub.findViewById(R.id.tool_bar);
        for (int action : new int[]{3, 4, 7, 6}) {       // add to queue, add to playlist, share, delete
            // Each toolbar action enters selection mode for that action, and the assert requires
            // the menu to handle the id.
            assertTrue(toolbar.getMenu().performIdentifierAction(action, 0));
            page.findViewById(R.id.selection_clear).performClick();   // select all
            // Runs the chosen action on all three tracks; the playlist and delete dialogs opened
            // here stay up until they are answered after the loop.
            page.findViewById(R.id.selection_action).performClick();
            idle(100);
        }
        // Adding to the empty queue gives exactly the three tracks in list order.
        assertArrayEquals(ids, MusicUtils.getQueue());
        RecyclerView playlists = ((DialogFragment) dialog("playlist_menu")).getDialog()
                .findViewById(R.id.my_recycler_view);
        ((RecyclerView) laidOut(playlists)).getChildAt(0).performClick();      // "Mix"
        // The three selected tracks are appended after Mix's existing Cave and Alpha.
        assertEquals(List.of(ids[2], ids[0], ids[0], ids[1], ids[2]), FakeMediaProvider.playlistAudioIds(mix));
        Intent share = shadowOf(hub).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent carrying one stream per selected track.
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        ((AlertDialog) ((DialogFragment) dialog("delete")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete removes every track, so the Tracks tab is empty.
        assertEquals(List.of(), rows(tab(1), R.id.line1));
    }

    @Test
    public void deletingAnAlbumDropsItsTrackFromTheOtherTabs() throws Exception {
        assertEquals(List.of("Alpha", "Bell", "Cave"), rows(tab(1), R.id.line1));
        RecyclerView albums = tab(2);
        // Action 6 is the same delete mode used in the multi-select test.
        assertTrue(((Toolbar) hub.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(6, 0));
        albums.getChildAt(0).performClick();                            // "Arc": Amy's only track, Alpha
        hub.getTabAdapter().getFragment(2).getView().findViewById(R.id.selection_action).performClick();
        ((AlertDialog) ((DialogFragment) dialog("delete")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Amy's only album is gone, so only Zed remains.
        assertEquals(List.of("Zed"), rows(tab(3), R.id.line1));
        assertEquals(List.of("Bell", "Cave"), rows(tab(1), R.id.line1));
        // With Alpha deleted, pop keeps only Bell and rock keeps Cave, so both folder rows show
        // the one-song count.
        String one = MusicUtils.formatSongCount(hub, 1);
        assertEquals(List.of(one, one), rows(tab(0), R.id.line2));      // pop had 2 songs
    }

    /** Lays the list out one row high. */
    private static RecyclerView oneRow(RecyclerView list, int row) {
        // A list only one row high keeps few children attached, so scrolling recycles row views
        // between positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(row, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, row);
        return list;
    }

    @Test
    public void aSelectedPlaylistsMarkStaysOnItsRowWhileTheGridScrollsBackUp() throws Exception {
        // With four more playlists, tab 5 has nine items (four fixed ones, Mix, and P0 to P3), so
        // adapter position 8 is the last.
        for (int i = 0; i < 4; i++) {
            FakeMediaProvider.addPlaylist("P" + i, ids[0]);
        }
        RecyclerView grid = tab(5);
        // row is the height of one item, used both as the viewport height and as the scroll unit.
        int row = grid.getChildAt(0).getHeight();
        assertTrue(((Toolbar) hub.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(3, 0));
        // Scrolls five rows down so the last item is attached before it is clicked.
        oneRow(grid, row).scrollBy(0, 5 * row);
        grid.findViewHolderForAdapterPosition(8).itemView.performClick();                   // select the last
        idle(100);
        // Lays the list out again at one row high after the click, so the scrolls below run in the
        // same small viewport.
        oneRow(grid, row);
        // Twelve half-row steps scroll six rows back up, and each step rebinds recycled views.
        // After every step only position 8 may show the overlay, so a view reused from position 8
        // must drop the mark.
        for (int step = 0; step < 12; step++) {
            grid.scrollBy(0, -row / 2);
            for (int i = 0; i < grid.getChildCount(); i++) {
                int pos = grid.getChildAdapterPosition(grid.getChildAt(i));
                assertEquals("row " + pos, pos == 8 ? View.VISIBLE : View.GONE,
                        grid.getChildAt(i).findViewById(R.id.selected_overlay).getVisibility());
            }
        }
    }

    @Test
    public void rowPopupRunsEachItem() throws Exception {
        RecyclerView list = tab(1);
        // Child 2 is Cave; its long-press popup has eight items, with ids 1 to 8.
        list.getChildAt(2).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(8, popup.getMenu().size());
        popup.getMenu().performIdentifierAction(1, 0);                 // play
        idle(300);
        // Playing from Cave queues the track list at position 2.
        assertEquals(2, MusicUtils.getQueuePosition());
        list.getChildAt(0).performLongClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup opened for Alpha is used for every item from here on. Play next puts Alpha
        // right after the playing Cave, which is last, and add to queue appends Alpha again, so
        // Alpha appears twice after the list.
        popup.getMenu().performIdentifierAction(2, 0);                 // play next
        popup.getMenu().performIdentifierAction(3, 0);                 // add to queue
        idle(100);
        assertArrayEquals(new long[]{ids[0], ids[1], ids[2], ids[0], ids[0]}, MusicUtils.getQueue());
        // Dialog tags for items 4 to 8; share has no dialog, so it is checked through the started
        // intent instead.
        String[] tags = {"playlist_menu", "ringtone", "delete", null, "info"};
        for (int item = 4; item <= 8; item++) {                         // playlist, ringtone, delete, share, info
            popup.getMenu().performIdentifierAction(item, 0);
            if (tags[item - 4] != null) {
                assertNotNull(tags[item - 4], dialog(tags[item - 4]));
            }
        }
        Intent share = shadowOf(hub).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is Alpha's URI, which ends in its id.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/" + ids[0]));
    }

    @Test
    public void sortOrderDialogChangesTheOrderOfATab() throws Exception {
        tab(1);
        Toolbar toolbar = hub.findViewById(R.id.tool_bar);
        // Item 10 opens the sort order dialog for the current tab.
        assertTrue(toolbar.getMenu().performIdentifierAction(10, 0));
        AlertDialog d = (AlertDialog)
                ((DialogFragment) dialog("sort_order")).getDialog();
        // performItemClick takes the row view, its position and its id, here all for row 1.
        d.getListView().performItemClick(d.getListView().getChildAt(1), 1, 1);     // Z-A
        assertEquals(List.of("Cave", "Bell", "Alpha"), rows(tab(1), R.id.line1));
    }

    @Test
    public void drawerItemsReachTheirScreens() throws Exception {
        NavigationView nav = hub.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_home, R.id.nav_setting, R.id.nav_share, R.id.nav_video, R.id.nav_shop, R.id.nav_invite,
                R.id.nav_top_free};
        // A null screen marks the share item, which starts a chooser instead of a named activity.
        Class<?>[] screens = {MusicLibraryActivity.class, PrefActivity.class, null, VideoPermissionActivity1.class,
                InAppBillingActivity.class, OfferActivity.class, ScrollAdsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Each item's intent is read after 300 ms, and getNextStartedActivity consumes it, so
            // each check sees only the intent from its own item.
            nav.getMenu().performIdentifierAction(items[i], 0);
            idle(300);
            Intent next = shadowOf(hub).getNextStartedActivity();
            if (screens[i] == null) {
                assertEquals(Intent.ACTION_CHOOSER, next.getAction());
                continue;
            }
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
