/*
 * End-to-end Robolectric tests of the video features, reached the way users reach them: from the
 * drawer, from a home-screen widget and from another app's VIEW intent. Each test adds video (and
 * sometimes audio) rows to `FakeMediaProvider`, then follows each started intent with `follow`,
 * which builds the next activity and keeps its controller in `last` so a test can later pause,
 * stop or resume an earlier screen. Lists and the player load their data off the main thread, so
 * `await`, `awaitUri` and one inline loop poll with short real sleeps and looper idles before
 * asserting. Helpers find a fragment's list, lay it out and click rows, confirm the delete dialog,
 * unwrap share choosers and bind a real music playback service.
 */
package com.velsara.android.audiocycle.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.testing.AppStart;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.ui.activities.permission.VideoPermissionActivity;
import com.velsara.android.audiocycle.ui.activities.permission.VideoPermissionActivity1;
import com.velsara.android.audiocycle.ui.activities.preference.VideoPrefActivity;
import com.velsara.android.audiocycle.ui.activities.video.FolderVideoActivity;
import com.velsara.android.audiocycle.ui.activities.video.VideoLibraryActivity;
import com.velsara.android.audiocycle.ui.activities.video.VideoPlaybackActivity;
import com.velsara.android.audiocycle.ui.list.fragments.VideoFolderListFragment;
import com.velsara.android.audiocycle.ui.list.fragments.VideoListFragment;
import com.velsara.android.audiocycle.ui.list.fragments.VideoPlayerFragment;
import com.velsara.android.audiocycle.ui.sheet.ActionSheet;
import com.velsara.android.audiocycle.ui.sheet.VideoSheetFragment;
import com.velsara.android.audiocycle.ui.view.FullScreenVideoView;
import com.velsara.android.audiocycle.util.ListUtils;
import com.velsara.android.audiocycle.util.LyricsUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.widgets.VideoWidget;
import com.velsara.stubs.VideoSearchServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The video jobs from the app's start (drawer, widget, another app), on video rows and files the tests give. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    /**
     * Application whose shadow records started activities and holds the granted permissions and
     * service bindings.
     */
    private Application app;
    /**
     * Controller of the activity most recently built by `follow`. It is overwritten on every call,
     * so tests copy it right after `library()` to keep driving the library's lifecycle.
     */
    private ActivityController<? extends Activity> last;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before any screen starts, so the tests expect the
        // permission activities to forward straight on to the video screens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppStart.registerMedia();
    }

    private static void idle(long ms) {
        // Runs the main-looper tasks that fall due within the next `ms`.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Builds and sets up the activity the app started last. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T follow() throws Exception {
        // Takes the intent off the shadow's started-activity queue; the class named in its
        // component is built with that intent, so the new activity's `getIntent()` carries the
        // extras.
        Intent next = shadowOf(app).getNextStartedActivity();
        // `setup()` takes the activity through create, start and resume, and its controller is
        // remembered in `last`.
        last = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        return (T) last.get();
    }

    /** App start -> the drawer's video item -> VideoPermissionActivity1 -> the video library. */
    private VideoLibraryActivity library() throws Exception {
        // The drawer's video item first starts the permission activity, and `follow` then builds
        // what that activity started.
        assertTrue(AppStart.drawer(AppStart.start(), R.id.nav_video) instanceof VideoPermissionActivity1);
        return follow();
    }

    /** Waits for background work (loaders, tasks) until the list shows that many rows. */
    private static RecyclerView await(RecyclerView list, int rows) throws InterruptedException {
        // Polls for up to 300 rounds of a 10 ms sleep plus a looper idle (about 3 s): the sleep
        // gives loader threads time to run, and the idle delivers their results posted to the main
        // thread.
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getItemCount() != rows); i++) {
            Thread.sleep(10);
            idle(0);
        }
        // On timeout this assertion reports the expected and actual row counts.
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    /** The list of a page or sheet of that type. */
    private static RecyclerView listOf(FragmentActivity activity, Class<? extends Fragment> type) {
        // Takes the first fragment of the type. Sheets are dialog fragments whose list sits in the
        // dialog under `my_recycler_view`, while pages keep theirs in the fragment view under
        // `recyclerview`.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f instanceof DialogFragment ? ((DialogFragment) f).getDialog().findViewById(R.id.my_recycler_view)
                        : f.getView().findViewById(R.id.recyclerview);
            }
        }
        // Fails with the class as the message if no fragment of that type is attached.
        throw new AssertionError(type);
    }

    private static View row(RecyclerView list, int position) {
        // Measures and lays out at a fixed 480×2000 so view holders exist; a position that doesn't
        // fit gives a null holder and a NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(RecyclerView list, int position) {
        row(list, position).performClick();
        idle(0);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static void confirmDelete(FragmentActivity activity) {
        // The delete dialog fragment is added through a posted transaction, so the looper runs
        // first to make the tag findable.
        idle(0);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("delete_video");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the deletion work the positive button posted.
        idle(0);
    }

    /** The intent a chooser started last offers. */
    private Intent shared() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Sharing goes through a chooser, so the real send intent is the chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The real playback service for the next binding, with a track of that title ready to play. */
    private long[] musicService(String title) {
        // Turns off the play fade, the pause fade and album-art rotation in the default
        // preferences before the service is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prey_key_play_fade_enabled", false)
                .putBoolean("prey_key_pause_fade_enabled", false).putBoolean("pref_key_album_art_rotate_anim", false).commit();
        String path = "/music/" + title + ".mp3";
        // Registers a 100 s media info for the path so the shadow media player can prepare that
        // data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(100_000, 0));
        MusicPlaybackService service = Robolectric.buildService(MusicPlaybackService.class).create().get();
        // Any later bind to `MusicPlaybackService` receives this service's binder, so `MusicUtils`
        // drives this real instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlaybackService.class), service.onBind(new Intent()));
        // Returns the single new audio id in the array form `MusicUtils.playAll` takes.
        return new long[]{FakeMediaProvider.addAudio(path, title, "Artist", "Album", 100_000)};
    }

    @Test
    public void drawerOpensVideosFoldersAFolderAndVideoSettings() throws Exception {
        // Two videos in "trip" and one in "clips"; the list is sorted by title (Alps, Beach, Cat),
        // so row 1 is Beach.
        FakeMediaProvider.addVideo("/movies/trip/beach.mp4", "Beach", 65_000);
        FakeMediaProvider.addVideo("/movies/trip/alps.mp4", "Alps", 5_000);
        FakeMediaProvider.addVideo("/movies/clips/cat.mp4", "Cat", 5_000);
        VideoLibraryActivity library = library();
        assertEquals("Videos", title(library));

        click(await(listOf(library, VideoListFragment.class), 3), 1);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlaybackActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the clicked position together with every title in list order, not
        // only the chosen video.
        assertEquals(1, play.getIntExtra("video_position", -1));
        assertArrayEquals(new String[]{"Alps", "Beach", "Cat"}, play.getStringArrayExtra("video_title"));
        // Menu item 2 of the library opens the video settings.
        shadowOf(library).clickMenuItem(2);
        assertTrue(follow() instanceof VideoPrefActivity);

        ((ViewPager) library.findViewById(R.id.pager)).setCurrentItem(1);
        // The toolbar title follows the pager page.
        assertEquals("Folders", title(library));
        // The folders page has two rows, and row 1 is "trip".
        click(await(listOf(library, VideoFolderListFragment.class), 2), 1);
        FolderVideoActivity folder = follow();
        assertEquals("trip", title(folder));
        RecyclerView videos = await((RecyclerView) folder.findViewById(R.id.my_recycler_view), 2);
        // Inside the folder, only its two videos are listed, with Alps first.
        assertEquals("Alps", ((TextView) row(videos, 0).findViewById(R.id.line1)).getText().toString());
        shadowOf(folder).clickMenuItem(12);
        assertTrue(follow() instanceof VideoPrefActivity);
    }

    @Test
    public void widgetOpensTheVideoLibrary() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creates a widget from the widget layout; clicking its view starts the permission
        // activity, which then starts the library.
        int id = shadowOf(manager).createWidget(VideoWidget.class, R.layout.widget_video);
        shadowOf(manager).getViewFor(id).performClick();
        assertTrue(follow() instanceof VideoPermissionActivity1);
        assertTrue(follow() instanceof VideoLibraryActivity);
    }

    @Test
    public void videoFileFromAnotherAppOpensThePlayer() throws Exception {
        long alps = FakeMediaProvider.addVideo("/movies/trip/alps.mp4", "Alps", 5_000);
        long beach = FakeMediaProvider.addVideo("/movies/trip/beach.mp4", "Beach", 5_000);
        FakeMediaProvider.addVideo("/movies/clips/cat.mp4", "Cat", 5_000);
        // Content URI of the Beach row. Resolving it checks that the manifest routes ACTION_VIEW
        // for video/mp4 to `VideoPermissionActivity`.
        Uri content = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, beach);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(content, "video/mp4");
        assertEquals(VideoPermissionActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        Robolectric.buildActivity(VideoPermissionActivity.class, view).setup();
        Intent play = shadowOf(app).getNextStartedActivity();
        // A content URI yields a one-item playlist: only that id and its file path.
        assertArrayEquals(new long[]{beach}, play.getLongArrayExtra("video_ids_array"));
        assertArrayEquals(new String[]{"/movies/trip/beach.mp4"}, play.getStringArrayExtra("video_path"));

        // A file URI instead yields every video in the file's folder: Alps and Beach from "trip"
        // but not Cat, with Beach at position 1.
        view.setDataAndType(Uri.fromFile(new File("/movies/trip/beach.mp4")), "video/mp4");
        Robolectric.buildActivity(VideoPermissionActivity.class, view).setup();
        VideoPlaybackActivity player = follow();
        Intent extras = player.getIntent();
        assertArrayEquals(new long[]{alps, beach}, extras.getLongArrayExtra("video_ids_array"));
        assertArrayEquals(new String[]{"Alps", "Beach"}, extras.getStringArrayExtra("video_title"));
        assertEquals(1, extras.getIntExtra("video_position", -1));
        // The player is checked to load Beach's content URI even though it was opened by file
        // path.
        awaitUri(shadowOf((VideoView) player.findViewById(R.id.video_player)), beach);
    }

    @Test
    public void rowsAndSelectionsAreDeletedAndSharedAndListsReload() throws Exception {
        // Real files in the cache directory, because deletion is checked with `exists()`.
        File dir = new File(app.getCacheDir(), "trip");
        dir.mkdirs();
        // Titles sort as one, three, two, so row 1 in the list is "three".
        File[] files = {new File(dir, "one.mp4"), new File(dir, "three.mp4"), new File(dir, "two.mp4")};
        for (File file : files) {
            assertTrue(file.createNewFile());
            FakeMediaProvider.addVideo(file.getPath(), file.getName().replace(".mp4", ""), 1000);
        }
        VideoLibraryActivity library = library();
        // Kept before `follow` overwrites `last`, so the library can be stopped and restarted
        // later.
        ActivityController<? extends Activity> libraryController = last;
        RecyclerView all = await(listOf(library, VideoListFragment.class), 3);
        row(all, 1).performLongClick();                        // a row's menu: delete "three"
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Item 6 of the row's popup menu is delete; its listener is called directly.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(6));
        confirmDelete(library);
        await(all, 2);
        assertFalse(files[1].exists());

        // All three files share the "trip" directory, so the folders page has one row.
        RecyclerView folders = await(listOf(library, VideoFolderListFragment.class), 1);
        click(folders, 0);
        FolderVideoActivity folder = follow();
        // The library is stopped while the folder screen is in front, so the restart below has to
        // pick up the later deletion.
        libraryController.pause().stop();
        RecyclerView list = await((RecyclerView) folder.findViewById(R.id.my_recycler_view), 2);
        // Item 7 enters share selection; clicking rows selects them and the done button sends
        // them.
        shadowOf(folder).clickMenuItem(7);                      // share both
        click(list, 0);
        click(list, 1);
        folder.findViewById(R.id.multi_select_done).performClick();
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Item 6 enters delete selection on the same list.
        shadowOf(folder).clickMenuItem(6);                      // delete "one"
        click(list, 0);
        folder.findViewById(R.id.multi_select_done).performClick();
        confirmDelete(folder);
        await(list, 1);
        assertFalse(files[0].exists());
        // Only the selected file is removed; "two" is still on disk.
        assertTrue(files[2].exists());
        libraryController.restart().resume();                   // back in the library: both pages drop "one"
        await(all, 1);
        // The folder row's second line shows the count formatted for one video.
        assertEquals(ListUtils.formatCount(app, 1), ((TextView) row(folders, 0).findViewById(R.id.line2)).getText());
    }

    @Test
    public void playerPlaysSeeksMovesOnKeepsPositionsSharesDeletesAndPausesMusic() throws Exception {
        long[] music = musicService("Song");
        // With resume playback on, the player saves each video's position in the `video_duration`
        // map, keyed by id.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_resume_playback_video", true).commit();
        long a = FakeMediaProvider.addVideo("/movies/a.mp4", "A", 60_000);
        long b = FakeMediaProvider.addVideo("/movies/b.mp4", "B", 60_000);
        long c = FakeMediaProvider.addVideo("/movies/c.mp4", "C", 60_000);
        VideoLibraryActivity library = library();
        ActivityController<? extends Activity> libraryController = last;
        MusicUtils.playAll(music, 0);
        // Gives the bound service time to start the track before checking that it plays.
        idle(500);
        assertTrue(MusicUtils.isPlaying());

        click(await(listOf(library, VideoListFragment.class), 3), 0);
        VideoPlaybackActivity player = follow();
        VideoView video = player.findViewById(R.id.video_player);
        ShadowVideoView shadow = shadowOf(video);
        // Each video reports prepared with a 60 s duration before the playback assertions.
        prepared(shadow, a);
        assertTrue(video.isPlaying());
        assertFalse(MusicUtils.isPlaying());                    // the video paused the music
        assertEquals("A", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        player.findViewById(R.id.play_pause).performClick();
        assertFalse(video.isPlaying());
        player.findViewById(R.id.play_pause).performClick();
        assertTrue(video.isPlaying());
        MusicUtils.togglePlayback();                            // music again: the video pauses
        idle(100);
        assertFalse(video.isPlaying());

        SeekBar bar = player.findViewById(R.id.video_seek);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        idle(300);
        // Progress 500 lands at 30 000 ms of the 60 000 ms duration, half way along the bar.
        seek.onProgressChanged(bar, 500, true);
        seek.onStopTrackingTouch(bar);
        assertEquals(30_000, video.getCurrentPosition());
        seek.onStartTrackingTouch(bar);                         // a touch on the thumb without a drag keeps the position
        seek.onStopTrackingTouch(bar);
        assertEquals(30_000, video.getCurrentPosition());
        View screen = player.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        // A horizontal swipe from x 100 to 300 moves the position past 30 s; that position is
        // recorded for the resume checks.
        touch(screen, 100, 200, 300, 200);                      // swipe right: seek forward
        int swiped = video.getCurrentPosition();
        assertTrue(swiped > 30_000);
        touch(screen, 50, 300, 50, 100);                        // swipe up on the left: brighter
        assertTrue(player.getWindow().getAttributes().screenBrightness > 0.5f);

        // The scale button turns full screen off and stores false under `video_scale_key`.
        player.findViewById(R.id.video_scale).performClick();
        assertFalse(((FullScreenVideoView) video).isFullScreen());
        assertFalse(Prefs.getBoolean("video_scale_key", true, app));

        player.findViewById(R.id.skip_next).performClick();
        prepared(shadow, b);
        // Skipping to B saved A's position under A's id.
        assertEquals(swiped, (int) ((Map<?, ?>) LyricsUtils.loadObject(app, "video_duration")).get(a));
        video.seekTo(5_000);
        player.findViewById(R.id.skip_prev).performClick();    // past 4 s: restart
        assertEquals(0, video.getCurrentPosition());
        player.findViewById(R.id.skip_prev).performClick();    // else: previous video, at its saved position
        prepared(shadow, a);
        // Going back to A resumes it at its saved position.
        assertEquals(swiped, video.getCurrentPosition());

        player.findViewById(R.id.share_video).performClick();
        // Share sends the current video's content URI.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, a),
                shared().getParcelableExtra(Intent.EXTRA_STREAM));
        player.findViewById(R.id.delete_video).performClick();
        confirmDelete(player);
        prepared(shadow, b);                                    // the one after the deleted first video
        assertNull(((Map<?, ?>) LyricsUtils.loadObject(app, "video_duration")).get(c));   // nothing saved for another
        // Waits up to about 3 s for the player fragment's static `sVideoDeleted` flag; the loop
        // ends on timeout without failing.
        for (int i = 0; i < 300 && !VideoPlayerFragment.sVideoDeleted; i++) {
            Thread.sleep(10);
            idle(0);
        }
        libraryController.pause().resume();                     // back in the library: the list reloads
        idle(300);
        await(listOf(library, VideoListFragment.class), 2);
    }

    private static void touch(View view, float x0, float y0, float x1, float y1) {
        // Feeds down, move and up events to the view's touch listener directly, at 0, 10 and 20
        // ms, so the gesture logic sees a quick swipe.
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        listener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        listener.onTouch(view, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        listener.onTouch(view, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(0);
    }

    /** Waits until the player loads that video, then reports it prepared. */
    private static void prepared(ShadowVideoView shadow, long id) throws InterruptedException {
        awaitUri(shadow, id);
        // The duration is set before `onPrepared` fires, so the player reads 60 s when it handles
        // the callback; a null player is passed to it.
        shadow.setDuration(60_000);
        shadow.getOnPreparedListener().onPrepared(null);
    }

    private static void awaitUri(ShadowVideoView shadow, long id) throws InterruptedException {
        // Builds the URI string the player should load: the video content URI, then "/" and the
        // id.
        String uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + id;
        // Polls like `await`, up to about 3 s, then asserts the URI.
        for (int i = 0; i < 300 && !uri.equals(shadow.getVideoURIString()); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertEquals(uri, shadow.getVideoURIString());
    }

    @Test
    public void playerSheetFindsClipsOfTheCurrentTrackAndOpensOne() throws Exception {
        long[] music = musicService("Blue Sky");
        // A local clip-search server; its search URL is stored under `SEARCH_URL_KEY` so the sheet
        // queries it.
        VideoSearchServer server = new VideoSearchServer();
        server.start();
        try {
            // Three clips are served, but only the two whose titles contain the track title "Blue
            // Sky" appear in the sheet.
            server.addClip("abc123", "Blue Sky live", server.getSearchUrl() + "/abc123.jpg")
                    .addClip("zzz000", "Other song", server.getSearchUrl() + "/zzz000.jpg")
                    .addClip("def456", "Blue Sky lyrics", server.getSearchUrl() + "/def456.jpg");
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(VideoSheetFragment.SEARCH_URL_KEY, server.getSearchUrl()).commit();
            FragmentActivity hub = (FragmentActivity) AppStart.start();
            MusicUtils.playAll(music, 0);
            idle(500);
            hub.findViewById(R.id.options_menu).performClick();   // the player's options sheet, item 8
            idle(0);
            // Row 8 of the options sheet opens the clip sheet.
            click(listOf(hub, ActionSheet.class), 8);
            idle(300);
            RecyclerView clips = await(listOf(hub, VideoSheetFragment.class), 2);
            // Row 1 is the "lyrics" clip, which opens the watch URL for id def456.
            click(clips, 1);
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://www.youtube.com/watch?v=def456", view.getDataString());
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }
}
