package com.velsara.android.audiocycle.ui.recent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter2.PlaylistAdapter2;
import com.velsara.android.audiocycle.dragdrop.SwipeTouchCallback;
import com.velsara.android.audiocycle.favorites.FavoritesManager;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.ui.activities.music.ProfileTracksActivity;
import com.velsara.android.audiocycle.util.MusicUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

/** J13-J21: each detail screen lists its tracks under a header whose play button plays them; playlists reorder and remove by drag and swipe. */
@RunWith(RobolectricTestRunner.class)
public class DetailListsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private long one, two, three;
    private MusicUtils.MusicServiceBinding binding;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        one = track("a/one", "One", "Ann", "First");
        two = track("a/two", "Two", "Ann", "First");
        three = track("b/three", "Three", "Bob", "Second");
        MusicPlaybackService service = Robolectric.buildService(MusicPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlaybackService.class), service.onBind(new Intent()));
        binding = MusicUtils.bindService(app, null);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        MusicUtils.unbindService(binding);
    }

    private long track(String file, String title, String artist, String album) {
        String path = "/sdcard/Music/" + file + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        return FakeMediaProvider.addAudio(path, title, artist, album, 60_000);
    }

    /** Opens the detail screen for the extras (name, value, ...) and returns its list once its rows are loaded. */
    private RecyclerView open(int rows, String... extras) throws InterruptedException {
        Intent intent = new Intent(app, ProfileTracksActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        RecyclerView list = Robolectric.buildActivity(ProfileTracksActivity.class, intent).setup().get()
                .findViewById(R.id.detail_recycler);
        for (int i = 0; i < 400 && list.getAdapter().getItemCount() != rows + 1; i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static String[] titles(RecyclerView list) {
        String[] titles = new String[list.getAdapter().getItemCount() - 1];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = text(list.findViewHolderForAdapterPosition(i + 1).itemView, R.id.line1);
        }
        return titles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void albumHeaderAndRowsPlayTheAlbum() throws Exception {
        long album = MusicUtils.getAlbumIdForTrack(app, one);
        RecyclerView list = open(2, "album_id", String.valueOf(album), "album_name", "First",
                "album_artist_name", "Ann");
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("First", text(header, R.id.album_name));
        assertEquals("Ann", text(header, R.id.artist_name));
        assertArrayEquals(new String[]{"One", "Two"}, titles(list));

        header.findViewById(R.id.play_button).performClick();
        assertArrayEquals(new long[]{one, two}, MusicUtils.getQueue());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(two, MusicUtils.getCurrentAudioId());
    }

    @Test
    public void eachDetailListShowsItsTracks() throws Exception {
        FavoritesManager store = FavoritesManager.getInstance(app);
        store.addFavorite(two);
        store.addPlay(three);
        store.addPlay(one);
        store.addPlay(one);
        android.database.Cursor c = MusicUtils.query(app, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"artist_id"}, "_id=?", new String[]{String.valueOf(three)}, null);
        c.moveToFirst();
        long bob = c.getLong(0);
        c.close();
        long genre = FakeMediaProvider.addGenre("Rock", three, one);

        assertArrayEquals(new String[]{"Three"}, titles(open(1, "artist_id", String.valueOf(bob))));
        assertArrayEquals(new String[]{"One", "Three"}, titles(open(2, "genre_id", String.valueOf(genre))));
        assertArrayEquals(new String[]{"One", "Two"},
                titles(open(2, "folder_name_id", "a", "folder_path", "/sdcard/Music/a")));
        assertArrayEquals(new String[]{"Two"}, titles(open(1, "favourites_id", "0")));
        assertEquals(3, titles(open(3, "recently_added_id", "1")).length);
        assertArrayEquals(new String[]{"One", "Three"}, titles(open(2, "recents_played_id", "2")));
        assertArrayEquals(new String[]{"One", "Three"}, titles(open(2, "most_played_id", "3")));
    }

    @Test
    public void playlistRowsMoveByDragAndGoBySwipe() throws Exception {
        long mix = FakeMediaProvider.addPlaylist("Mix", three, one, two);
        RecyclerView list = open(3, "playlist_song_id", String.valueOf(mix), "playlist_name", "Mix");
        assertArrayEquals(new String[]{"Three", "One", "Two"}, titles(list));
        SwipeTouchCallback callback = new SwipeTouchCallback((PlaylistAdapter2) list.getAdapter());
        assertEquals(0, callback.getSwipeDirs(list, list.findViewHolderForAdapterPosition(0)));

        callback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(3));
        assertEquals(Arrays.asList(one, two, three), FakeMediaProvider.playlistAudioIds(mix));

        callback.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.START);
        assertEquals(Arrays.asList(two, three), FakeMediaProvider.playlistAudioIds(mix));
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
