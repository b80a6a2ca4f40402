/*
 * Drives each app dialog inside a plain FragmentActivity, with a recording Target fragment set as
 * the dialog's target so its results can be read back. Every test opens a dialog through show(),
 * which sets the target and request code, runs the fragment transaction and drains the main looper
 * so the dialog is built before its views are read. Button clicks are followed by idle() so posted
 * dismiss and result work runs before the asserts. Results collect in Target's two parallel lists,
 * so an index counts the dialogs that reported earlier in the same test. Media rows come from
 * FakeMediaProvider, which is installed under the "media" authority before each test.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.effects.EffectsControllersTest;
import com.velsara.android.audiocycle.effects.EqualizerController;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.util.LyricsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The dialogs hosted in a plain FragmentActivity, reporting to a target fragment as Navigator sets it up. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** Records the results the dialogs send. */
    public static class Target extends Fragment {
        /**
         * One entry per onActivityResult call, as {requestCode, resultCode}; index i here belongs
         * to the same call as index i in data.
         */
        final List<int[]> results = new ArrayList<>();
        /**
         * The Intent each result came with, in the same order as results; an entry can be null
         * when a dialog sends no data.
         */
        final List<Intent> data = new ArrayList<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            results.add(new int[]{requestCode, resultCode});
            data.add(intent);
        }
    }

    private FragmentActivity activity;
    /**
     * Rebuilt in setUp for each test, so results never carry over between tests.
     */
    private Target target;

    @Before
    public void setUp() {
        // Every MediaStore URI the dialogs query in this test resolves to the fake provider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        target = new Target();
        // commitNow attaches the target synchronously, so it is already in the fragment manager
        // when a dialog names it as its target.
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
    }

    private AlertDialog show(DialogFragment dialog, int requestCode) {
        // The request code travels with the target and comes back as results[n][0], which is how a
        // test tells which dialog answered.
        dialog.setTargetFragment(target, requestCode);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        // show() only queues a transaction; running it creates the dialog, and idle() then runs
        // what the dialog posted while starting, so getDialog() returns a built AlertDialog.
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        return (AlertDialog) dialog.getDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Fails the test with a cast or null error if the id is not a TextView inside the dialog.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Lets the dismiss and any result posted by the click run before the test checks them.
        idle();
    }

    /** Waits for a dialog's background task to hand its result to the target. */
    private void awaitResult() throws InterruptedException {
        // Polls at most 200 times with 10 ms sleeps, about two seconds, draining the looper each
        // round so a result posted back from a worker thread is delivered; it stops at the first
        // result and simply returns if none comes, leaving the asserts that follow to fail.
        for (int i = 0; i < 200 && target.results.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void sleepTimerSendsPickedMinutesOrTurnsOff() {
        // Request code 100 is arbitrary; it is only checked to come back unchanged.
        AlertDialog dialog = show(new SleepTimerDialog(), 100);
        ((SeekBar) dialog.findViewById(R.id.sleep_timer_seekbar)).setProgress(44);
        // Progress 44 is shown as 45 minutes, one more than the bar's position.
        assertEquals("45 minutes", ((TextView) dialog.findViewById(R.id.sleep_timer_minutes)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(100, target.results.get(0)[0]);
        assertEquals(Activity.RESULT_OK, target.results.get(0)[1]);
        // The default of 1 makes a missing extra fail the check, since 45 is expected.
        assertEquals(45, target.data.get(0).getIntExtra("time", 1));
        assertFalse(dialog.isShowing());

        // A second dialog in the same test appends a second result, hence index 1 below.
        dialog = show(new SleepTimerDialog(), 100);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling still reports to the target, with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, target.results.get(1)[1]);
    }

    @Test
    public void sortOrderIsSavedUnderItsKeyAndTargetReloads() {
        AlertDialog dialog = show(SortOrderDialog.newInstance("albums_sort_order_key"), 9);
        ListView list = dialog.getListView();
        // Five sort choices; with nothing saved yet the first one is checked.
        assertEquals(5, list.getCount());
        assertEquals(0, list.getCheckedItemPosition());
        // performItemClick needs a row view, so one is built from the adapter for position 3; the
        // position and id arguments are both 3.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        idle();
        // Choice 3 is stored as an SQL order clause under the key the dialog was created with.
        assertEquals("numsongs DESC", prefs().getString("albums_sort_order_key", null));
        assertEquals(9, target.results.get(0)[0]);
        assertEquals(Activity.RESULT_OK, target.results.get(0)[1]);

        // the saved order is shown checked; picking it again changes nothing
        dialog = show(SortOrderDialog.newInstance("albums_sort_order_key"), 9);
        list = dialog.getListView();
        // The saved value maps back to position 3 when the dialog is opened again.
        assertEquals(3, list.getCheckedItemPosition());
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        idle();
        // Still one result: picking the order that is already saved sends nothing to the target,
        // though the dialog still closes.
        assertEquals(1, target.results.size());
        // Only the key passed to newInstance is written; other sort keys stay unset.
        assertNull(prefs().getString("tracks_sort_order_key", null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void songInfoShowsTheTrackFromMediaStore() {
        // 185000 ms is three minutes and five seconds, which the dialog formats as 3:05.
        long id = FakeMediaProvider.addAudio("/music/Road Trip/Intro.mp3", "Intro", "Band", "Road Trip", 185000);
        AlertDialog dialog = show(SongInfoDialog.newInstance(id, "Band", "Road Trip", "Intro"), 0);
        assertEquals("Intro", text(dialog, R.id.info_title));
        assertEquals("Band", text(dialog, R.id.info_artist));
        assertEquals("Road Trip", text(dialog, R.id.info_album));
        assertEquals("3:05", text(dialog, R.id.info_duration));
        assertEquals("/music/Road Trip/Intro.mp3", text(dialog, R.id.info_path));
        assertEquals("MP3", text(dialog, R.id.info_format));
    }

    @Test
    public void deletePlaylistsRemovesThemAndTellsTheTarget() {
        long rock = FakeMediaProvider.addPlaylist("Rock");
        long jazz = FakeMediaProvider.addPlaylist("Jazz");
        FakeMediaProvider.addPlaylist("Pop");
        AlertDialog dialog = show(DeletePlaylistsDialog.newInstance(new long[]{rock}), 9);
        // A single playlist is named in the message; two or more are counted instead, as the next
        // dialog shows.
        assertEquals("Delete Rock?", text(dialog, android.R.id.message));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // The negative button leaves all three playlists in place.
        assertEquals(3, FakeMediaProvider.count(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI));

        dialog = show(DeletePlaylistsDialog.newInstance(new long[]{rock, jazz}), 9);
        assertEquals("Delete 2 items?", text(dialog, android.R.id.message));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming deletes both chosen playlists, leaving only Pop.
        assertEquals(1, FakeMediaProvider.count(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI));
        // Index 0: the cancelled dialog above added no result, so this confirmed delete is the
        // first one the target saw.
        assertEquals(Activity.RESULT_OK, target.results.get(0)[1]);
    }

    @Test
    public void deleteTracksRemovesRowsAndFiles() throws Exception {
        // A real file in the cache dir, so the test can see the dialog remove it from disk as well
        // as from the media store.
        File file = new File(activity.getCacheDir(), "gone.mp3");
        assertTrue(file.createNewFile());
        long gone = FakeMediaProvider.addAudio(file.getPath(), "Gone", "A", "B", 60000);
        FakeMediaProvider.addAudio("/music/kept.mp3", "Kept", "A", "B", 60000);
        AlertDialog dialog = show(DeleteTracksDialog.newInstance("Delete Gone?", new long[]{gone}), 9);
        assertEquals("Delete Gone?", text(dialog, android.R.id.message));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Deletion finishes on a background task, so the result is awaited rather than read right
        // after the click.
        awaitResult();
        assertEquals(9, target.results.get(0)[0]);
        assertEquals(Activity.RESULT_OK, target.results.get(0)[1]);
        assertEquals(1, FakeMediaProvider.count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        assertFalse(file.exists());
        // The toast counts the songs that were deleted.
        assertEquals("1 song deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    /** A media store that refuses deletes, as it does an app without the right to change its rows. */
    public static class RefusingProvider extends FakeMediaProvider {
        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            // Every delete fails whatever the URI, so the dialog's failure path is taken.
            throw new SecurityException("not allowed");
        }
    }

    @Test
    public void deleteTracksThatTheMediaStoreRefusesSaysSo() throws Exception {
        // Registering under "media" again replaces the provider set up in setUp for this test.
        Robolectric.setupContentProvider(RefusingProvider.class, "media");
        long kept = FakeMediaProvider.addAudio("/music/kept.mp3", "Kept", "A", "B", 60000);
        AlertDialog dialog = show(DeleteTracksDialog.newInstance("Delete Kept?", new long[]{kept}), 9);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        awaitResult();
        // The row is still there, and the toast reports the failure instead of a count.
        assertEquals(1, FakeMediaProvider.count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        assertEquals("The songs were not deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setRingtoneMakesTheTrackTheRingtone() {
        long id = FakeMediaProvider.addAudio("/music/bell.mp3", "Bell", "A", "B", 5000);
        AlertDialog dialog = show(SetRingtoneDialog.newInstance("Bell", id), 0);
        // The title given to newInstance is put into the question.
        assertEquals("Set Bell as ringtone?", text(dialog, android.R.id.message));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The ringtone becomes the track's content URI, its id appended to the external audio URI.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void confirmDeleteRemovesVideosOnlyWhenAsked() {
        long video = FakeMediaProvider.addVideo("/movies/clip.mp4", "Clip", 1000);
        // With the last argument false, confirming leaves the video in place.
        click(show(ConfirmDeleteDialog.newInstance("Delete Clip?", new long[]{video}, false), 1), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, FakeMediaProvider.count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        click(show(ConfirmDeleteDialog.newInstance("Delete Clip?", new long[]{video}, true), 1), DialogInterface.BUTTON_NEGATIVE);
        // Index 1: the dialog created with false also sent a result even though nothing was
        // deleted, and the cancel came second.
        assertEquals(Activity.RESULT_CANCELED, target.results.get(1)[1]);
        assertEquals(1, FakeMediaProvider.count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        click(show(ConfirmDeleteDialog.newInstance("Delete Clip?", new long[]{video}, true), 1), DialogInterface.BUTTON_POSITIVE);
        // Only when created with true and confirmed is the video row removed.
        assertEquals(0, FakeMediaProvider.count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        assertEquals(Activity.RESULT_OK, target.results.get(2)[1]);
    }

    @Test
    public void lyricsAreSavedForTheSongAndSearchKeepsTheDialogOpen() {
        AlertDialog dialog = show(LyricsSearchDialog.newInstance("Intro", "Band", "Road Trip"), 101);
        // The negative button starts a web search instead of closing, so the dialog stays up.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dialog.isShowing());
        // The started intent is a chooser; the web search it wraps is read from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent search = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());

        ((TextView) dialog.findViewById(R.id.song_lyrics)).setText("la la la");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Lyrics are stored under a key built from the same title, artist and album that were
        // passed to newInstance.
        assertEquals("la la la", LyricsUtils.loadLyrics(activity, LyricsUtils.getLyricsKey("Intro", "Band", "Road Trip"), false));
        assertEquals(101, target.results.get(0)[0]);
        // The saved text is also handed back to the target as the "lyrics" extra.
        assertEquals("la la la", target.data.get(0).getStringExtra("lyrics"));

        // opened again, the saved lyrics are there to edit
        dialog = show(LyricsSearchDialog.newInstance("Intro", "Band", "Road Trip"), 101);
        assertEquals("la la la", text(dialog, R.id.song_lyrics));
    }

    @Test
    @Config(shadows = EffectsControllersTest.DeviceEqualizer.class)
    public void equalizerPresetIsSavedUnderItsNameAndDeleted() {
        // The controller is driven through static calls: init comes before the dialogs use it and
        // release closes the test.
        EqualizerController.init(activity, 1);
        // Band 0 is set to 700 so the saved preset can be checked for the levels in effect when it
        // was saved.
        EqualizerController.setBandLevel(0, 700);
        AlertDialog dialog = show(new CreatePresetDialog(), 2);
        ((TextView) dialog.findViewById(R.id.playlist)).setText("Mine");
        // Saving stores the current band levels under the typed name and makes that preset the
        // active one.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, target.results.get(0)[0]);
        assertEquals(Activity.RESULT_OK, target.results.get(0)[1]);
        assertEquals("Mine", EqualizerController.getPresetName());
        assertEquals(700, EqualizerController.findCustomPreset().getBandLevels()[0]);
        assertTrue(EqualizerController.getPresetNames().contains("Mine"));

        dialog = show(new DeletePresetDialog(), 3);
        // The delete dialog takes no arguments; confirming removes the custom preset saved above.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, target.results.get(1)[0]);
        assertNull(EqualizerController.findCustomPreset());
        assertFalse(EqualizerController.getPresetNames().contains("Mine"));

        // Saving again without typing a name reports RESULT_CANCELED as the third result.
        click(show(new CreatePresetDialog(), 2), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_CANCELED, target.results.get(2)[1]);
        // Ends the controller's static state so it does not reach the next test.
        EqualizerController.release();
    }
}
