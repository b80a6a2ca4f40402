/*
 * Drives the queue screen from the app's start with three fake tracks. openQueue registers the
 * media, starts playback from the first row of the Tracks tab, follows the panel's queue button
 * into QueueActivity and returns its list once three rows show. The tests then tap, drag, swipe
 * and use row menus on that list. They check the playback queue and current track through
 * MusicUtils, and the now-playing mark through markedRow. Queue contents are compared as arrays of
 * the provider ids held in ids.
 */
package com.velsara.android.audiocycle.ui.fragments;

import static com.velsara.android.audiocycle.testing.Lists.await;
import static com.velsara.android.audiocycle.testing.Lists.choose;
import static com.velsara.android.audiocycle.testing.Lists.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.testing.AppStart;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.testing.Lists;
import com.velsara.android.audiocycle.ui.activities.music.MusicLibraryActivity;
import com.velsara.android.audiocycle.ui.activities.music.QueueActivity;
import com.velsara.android.audiocycle.ui.player.MusicPlayerFragment;
import com.velsara.android.audiocycle.util.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/** From the app's start: play the Tracks tab, open the queue with the panel's queue button. All rows on screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class QueueFragmentTest {

    /**
     * Filled by openQueue in the order the tracks are added, so ids[0] is "Track 0" and so on.
     */
    private final long[] ids = new long[3];
    /**
     * Set by openQueue; the share check needs it to read the intent the queue screen started.
     */
    private FragmentActivity queue;

    private RecyclerView openQueue() throws Exception {
        AppStart.registerMedia();
        AppStart.bindPlaybackService();
        for (int i = 0; i < 3; i++) {
            String path = "/sdcard/Music/q" + i + ".mp3";
            // The shadow media player only prepares sources it has been told about, so each path
            // gets a 10 s duration and no preparation delay before any track is played.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10_000, 0));
            ids[i] = FakeMediaProvider.addAudio(path, "Track " + i, "Artist", "Album", 10_000);
        }
        MusicLibraryActivity hub = (MusicLibraryActivity) AppStart.start();
        ((ViewPager) hub.findViewById(R.id.pager_material)).setCurrentItem(1, false);
        // Runs the posted page change so the Tracks fragment and its view exist before they are
        // looked up.
        ShadowLooper.idleMainLooper();
        // Clicking row 0 starts playback with all three tracks queued from the first, which is why
        // markedRow starts at 0.
        row(await((RecyclerView) hub.getTabAdapter().getFragment(1).getView().findViewById(R.id.list_recycler), 3), 0)
                .performClick();
        ((MusicPlayerFragment) hub.getSupportFragmentManager().findFragmentById(R.id.sliding_panel_activity))
                .getQueueButton().performClick();
        // follow returns the activity started from the hub; the class check stops the test early
        // if the button led to another screen.
        queue = (FragmentActivity) AppStart.follow(hub);
        assertEquals(QueueActivity.class, queue.getClass());
        return await((RecyclerView) queue.findViewById(R.id.queue_list), 3);
    }

    /**
     * Returns the index of the row whose mini_eq view is visible, or -1 when none is; a second
     * visible row fails the test at once, because marked is no longer -1.
     */
    private static int markedRow(RecyclerView list) {
        int marked = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (row(list, i).findViewById(R.id.mini_eq).getVisibility() == View.VISIBLE) {
                assertEquals(-1, marked);
                marked = i;
            }
        }
        return marked;
    }

    @Test
    public void tapPlaysTheRowAndTheNowPlayingMarkFollows() throws Exception {
        RecyclerView list = openQueue();
        assertEquals(0, markedRow(list));
        // Tapping row 2 makes ids[2] current; the list is awaited again because the rows may be
        // rebound after the change.
        row(list, 2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ids[2], MusicUtils.getCurrentAudioId());
        assertEquals(2, markedRow(await(list, 3)));
    }

    @Test
    public void dragMovesAndSwipeRemoves() throws Exception {
        RecyclerView list = openQueue();
        // Dragging row 0 to position 2 moves ids[0] to the end, giving [1, 2, 0].
        Lists.drag(list, 0, 2);
        assertArrayEquals(new long[]{ids[1], ids[2], ids[0]}, MusicUtils.getQueue());
        // Swiping row 0 then removes ids[1], leaving [2, 0] in both the queue and the adapter.
        Lists.swipe(list, 0);
        assertArrayEquals(new long[]{ids[2], ids[0]}, MusicUtils.getQueue());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void dragScrollPastTheEdgeSpeedsUpSmoothlyToItsCap() throws Exception {
        RecyclerView list = openQueue();
        // The callback is a private field of ItemTouchHelper, so it is read by reflection from the
        // helper found among the list's item decorations; if no helper is attached, callback stays
        // null and the loop below throws.
        ItemTouchHelper.Callback callback = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                callback = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        int cap = list.getResources().getDimensionPixelSize(R.dimen.item_touch_helper_max_drag_scroll_per_frame);
        int speed = 0;
        for (long held = 100; held <= 2000; held += 100) { // a row held fully past the bottom edge
            // The arguments are the list, a 100 px row, 100 px past the edge, a 1000 px total size
            // and the time held; each step must be no slower than the one before and never above
            // the cap.
            int next = callback.interpolateOutOfBoundsScroll(list, 100, 100, 1000, held);
            assertTrue(held + " ms: " + next, next >= speed && next <= cap);
            speed = next;
        }
        // By 2000 ms held, the speed must have reached the cap exactly.
        assertEquals(cap, speed);
    }

    @Test
    public void rowMenuPlaysNextSharesAddsToPlaylistAndRemoves() throws Exception {
        RecyclerView list = openQueue();
        // Play next puts ids[2] right after the playing row 0, so the queue grows to four entries
        // with ids[2] twice.
        choose(row(list, 2).findViewById(R.id.list_options), 2); // play next
        assertArrayEquals(new long[]{ids[0], ids[2], ids[1], ids[2]}, MusicUtils.getQueue());
        // Row 1 is now the inserted ids[2]; the chooser intent wraps a send intent whose stream is
        // that track's media store URI.
        choose(row(await(list, 4), 1).findViewById(R.id.list_options), 7); // share
        Intent send = shadowOf(queue).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ids[2]),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        choose(row(list, 1).findViewById(R.id.list_options), 4); // add to playlist
        assertNotNull(queue.getSupportFragmentManager().findFragmentByTag("playlist_menu"));
        // Row 3 is the original ids[2]; removing it leaves the copy at position 1, so only the
        // chosen row goes, not every entry with that id.
        choose(row(list, 3).findViewById(R.id.list_options), 12); // remove
        assertArrayEquals(new long[]{ids[0], ids[2], ids[1]}, MusicUtils.getQueue());
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
