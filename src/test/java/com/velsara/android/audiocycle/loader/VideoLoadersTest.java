/*
 * Checks the video loaders and the delete helpers in ListUtils against the fake media provider.
 * The first test adds four videos, one with an empty title, and checks the flat list, the folder
 * list and one folder's videos. The second test creates real files in the cache directory,
 * registers them as videos, and checks that deleting removes both the file and its provider row.
 */
package com.velsara.android.audiocycle.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.MediaStore;

import com.velsara.android.audiocycle.model.Folder;
import com.velsara.android.audiocycle.model.VideoItem;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.util.ListUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoLoadersTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
    }

    @Test
    public void videosFoldersAndFolderVideos() {
        FakeMediaProvider.addVideo("/movies/trip/beach.mp4", "Beach", 65_000);
        FakeMediaProvider.addVideo("/movies/trip/alps.mp4", "Alps", 3_725_000);
        FakeMediaProvider.addVideo("/movies/trip/old/canal.mp4", "Canal", 5_000);
        FakeMediaProvider.addVideo("/movies/clips/untitled.mp4", "", 5_000);

        ArrayList<VideoItem> videos = new VideoLoader(app, null).loadInBackground();
        // Only the three titled videos are listed, in title order; the untitled one is left out
        // although its duration equals Canal's.
        assertEquals(Arrays.asList("Alps", "Beach", "Canal"), Arrays.asList(ListUtils.getVideoTitles(videos)));
        // 3,725,000 ms is 1 h 2 min 5 s.
        assertEquals("1:02:05", videos.get(0).getDuration());
        // The path array follows the list order, so index 1 is Beach.
        assertEquals("/movies/trip/beach.mp4", ListUtils.getVideoPaths(videos)[1]);

        ArrayList<Folder> folders = new VideoFolderLoader(app).loadInBackground();
        assertEquals(2, folders.size());
        assertEquals("trip", folders.get(0).getName());
        // trip counts only Alps and Beach; Canal lies in its subfolder old.
        assertEquals(2, folders.get(0).getCount());
        assertEquals("2 videos", ListUtils.formatCount(app, folders.get(0).getCount()));

        ArrayList<VideoItem> inTrip = new FolderVideoLoader(app, "/movies/trip").loadInBackground();
        assertEquals(Arrays.asList("Alps", "Beach"), Arrays.asList(ListUtils.getVideoTitles(inTrip)));
    }

    @Test
    public void deleteFilesRemovesTheFilesAndTheirRows() throws Exception {
        // Real files are needed because the test checks that deletion removes them from disk.
        File dir = new File(app.getCacheDir(), "clips");
        dir.mkdirs();
        File one = new File(dir, "one.mp4");
        File two = new File(dir, "two.mp4");
        assertTrue(one.createNewFile() && two.createNewFile());
        long oneId = FakeMediaProvider.addVideo(one.getPath(), "One", 1000);
        long twoId = FakeMediaProvider.addVideo(two.getPath(), "Two", 1000);

        // Only one's file and row go; two must survive in both places.
        ListUtils.deleteFiles(app, new long[]{oneId});
        assertFalse(one.exists());
        assertTrue(two.exists());
        assertEquals(Arrays.asList(twoId), toList(ListUtils.getVideoIds(new VideoLoader(app, null).loadInBackground())));

        ListUtils.deleteVideos(app, new long[]{twoId});
        assertFalse(two.exists());
        // After the second delete the provider has no video rows at all.
        assertEquals(0, FakeMediaProvider.count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
    }

    /**
     * Boxes the ids so they can be compared with a List in assertEquals.
     */
    private static java.util.List<Long> toList(long[] ids) {
        java.util.List<Long> list = new ArrayList<>();
        for (long id : ids) {
            list.add(id);
        }
        return list;
    }
}
