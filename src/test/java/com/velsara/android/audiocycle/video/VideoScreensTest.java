package com.velsara.android.audiocycle.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.ui.activities.permission.VideoPermissionActivity1;
import com.velsara.android.audiocycle.ui.activities.video.FolderVideoActivity;
import com.velsara.android.audiocycle.ui.activities.video.VideoLibraryActivity;
import com.velsara.android.audiocycle.ui.activities.video.VideoPlaybackActivity;
import com.velsara.android.audiocycle.ui.list.fragments.AudioListFragment;
import com.velsara.android.audiocycle.ui.list.fragments.VideoListFragment;
import com.velsara.android.audiocycle.ui.sheet.VideoSheetFragment;
import com.velsara.android.audiocycle.widgets.VideoWidget;
import com.velsara.stubs.VideoSearchServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** The video screens on FakeMediaProvider video rows; the clip search against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for background work (loaders, tasks) until the list shows that many rows. */
    private static RecyclerView await(RecyclerView list, int rows) throws InterruptedException {
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getItemCount() != rows); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    private static RecyclerView listOf(FragmentActivity activity, Class<? extends Fragment> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError(page);
    }

    private static void click(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void widgetOpensTheVideoLibraryGate() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(VideoWidget.class, R.layout.widget_video);
        shadowOf(manager).getViewFor(id).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPermissionActivity1.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void libraryShowsVideosAndFoldersAndOpensAFolder() throws Exception {
        FakeMediaProvider.addVideo("/movies/trip/beach.mp4", "Beach", 65_000);
        FakeMediaProvider.addVideo("/movies/trip/alps.mp4", "Alps", 5_000);
        FakeMediaProvider.addVideo("/movies/clips/cat.mp4", "Cat", 5_000);
        VideoLibraryActivity activity = Robolectric.buildActivity(VideoLibraryActivity.class).setup().get();
        assertEquals("Videos", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        RecyclerView videos = await(listOf(activity, VideoListFragment.class), 3);
        click(videos, 1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlaybackActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("video_position", -1));
        assertEquals("Beach", play.getStringArrayExtra("video_title")[1]);

        RecyclerView folders = await(listOf(activity, AudioListFragment.class), 2);
        click(folders, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("/movies/trip", open.getStringExtra("video_path_id"));
        assertEquals("trip", open.getStringExtra("video_folder_id"));
    }

    @Test
    public void folderDeletesSelectedVideosAndReloads() throws Exception {
        File dir = new File(app.getCacheDir(), "trip");
        dir.mkdirs();
        File one = new File(dir, "one.mp4");
        File two = new File(dir, "two.mp4");
        assertTrue(one.createNewFile() && two.createNewFile());
        FakeMediaProvider.addVideo(one.getPath(), "One", 1000);
        FakeMediaProvider.addVideo(two.getPath(), "Two", 1000);
        Intent intent = new Intent(app, FolderVideoActivity.class)
                .putExtra("video_path_id", dir.getPath()).putExtra("video_folder_id", "trip");
        FolderVideoActivity activity = Robolectric.buildActivity(FolderVideoActivity.class, intent).setup().get();
        assertEquals("trip", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView list = await((RecyclerView) activity.findViewById(R.id.my_recycler_view), 2);

        activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).onOptionsItemSelected(new RoboMenuItem(6));
        click(list, 0);
        activity.findViewById(R.id.multi_select_done).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("delete_video");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(list, 1);
        assertFalse(one.exists());
        assertTrue(two.exists());
    }

    @Test
    public void playerPlaysPausesAndMovesOn() throws Exception {
        long first = FakeMediaProvider.addVideo("/movies/a.mp4", "A", 1000);
        long second = FakeMediaProvider.addVideo("/movies/b.mp4", "B", 1000);
        Intent intent = new Intent(app, VideoPlaybackActivity.class)
                .putExtra("video_ids_array", new long[]{first, second}).putExtra("video_position", 0)
                .putExtra("video_path", new String[]{"/movies/a.mp4", "/movies/b.mp4"})
                .putExtra("video_title", new String[]{"A", "B"});
        VideoPlaybackActivity activity = Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup().get();
        VideoView video = activity.findViewById(R.id.video_player);
        ShadowVideoView shadow = shadowOf(video);
        awaitUri(shadow, first);

        shadow.getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertEquals("A", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());
        activity.findViewById(R.id.play_pause).performClick();
        assertFalse(video.isPlaying());

        shadow.getOnCompletionListener().onCompletion(null);
        awaitUri(shadow, second);
        shadow.getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertEquals("B", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());
    }

    private static void awaitUri(ShadowVideoView shadow, long id) throws InterruptedException {
        String uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + id;
        for (int i = 0; i < 300 && !uri.equals(shadow.getVideoURIString()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(uri, shadow.getVideoURIString());
    }

    @Test
    public void clipSheetListsFoundClipsAndOpensOne() throws Exception {
        VideoSearchServer server = new VideoSearchServer();
        server.start();
        try {
            server.addClip("abc123", "First clip", server.getSearchUrl() + "/abc123.jpg")
                    .addClip("def456", "Second clip", server.getSearchUrl() + "/def456.jpg");
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(VideoSheetFragment.SEARCH_URL_KEY, server.getSearchUrl()).commit();
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            VideoSheetFragment sheet = new VideoSheetFragment();
            sheet.show(activity.getSupportFragmentManager(), "video");
            activity.getSupportFragmentManager().executePendingTransactions();

            RecyclerView list = await((RecyclerView) sheet.getDialog().findViewById(R.id.my_recycler_view), 2);
            click(list, 1);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://www.youtube.com/watch?v=def456", view.getDataString());
        } finally {
            server.stop();
        }
    }
}
