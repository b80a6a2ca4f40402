/*
 * Searches the library from the hub and checks the sectioned results and what tapping them does.
 * Two tracks are added: one whose title, artist and album all contain "sun", and one that matches
 * nothing. Typing "sun" must therefore give three header rows and three result rows. Tapping the
 * album opens ProfileTracksActivity for it, and tapping the track plays it through the bound
 * playback service.
 */
package com.velsara.android.audiocycle.ui.fragments;

import static com.velsara.android.audiocycle.testing.Lists.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.testing.AppStart;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.testing.Lists;
import com.velsara.android.audiocycle.ui.activities.music.ProfileTracksActivity;
import com.velsara.android.audiocycle.ui.activities.music.SearchActivity;
import com.velsara.android.audiocycle.util.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** From the app's start: the hub's search menu; albums, artists and tracks in sections; a tap opens or plays. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsFragmentTest {

    @Test
    public void findsAlbumsArtistsAndTracksInSections() throws Exception {
        AppStart.registerMedia();
        AppStart.bindPlaybackService();
        // Only the first track gets shadow media info, since it is the only one the test plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/sun.mp3"), new ShadowMediaPlayer.MediaInfo(90_000, 0));
        long song = FakeMediaProvider.addAudio("/music/sun.mp3", "Sun Song", "Sunny", "Sunrise", 90_000);
        FakeMediaProvider.addAudio("/music/rain.mp3", "Rain", "Cloud", "Grey", 90_000);
        Activity hub = AppStart.start();
        shadowOf(hub).clickMenuItem(R.id.action_search);
        Activity search = AppStart.follow(hub);
        assertEquals(SearchActivity.class, search.getClass());

        ((TextView) search.findViewById(R.id.search_music)).setText("sun");
        // await returns the list once six rows are showing: the three headers plus one album, one
        // artist and one track.
        RecyclerView list = Lists.await((RecyclerView) search.findViewById(R.id.my_recycler_view), 6);
        String[] rows = new String[6];
        for (int i = 0; i < 6; i++) { // a section header row, or a result row
            TextView section = row(list, i).findViewById(R.id.section_text);
            // Header rows have a section_text view and result rows do not, so the first lookup
            // decides which text to read.
            rows[i] = (section != null ? section : (TextView) row(list, i).findViewById(R.id.line1)).getText().toString();
        }
        assertArrayEquals(new String[]{search.getString(R.string.albums_title), "Sunrise",
                search.getString(R.string.artists_title), "Sunny", search.getString(R.string.tracks_title), "Sun Song"}, rows);

        // Row 1 is the "Sunrise" album row; tapping it must start ProfileTracksActivity with the
        // album name as an extra.
        row(list, 1).performClick();
        Intent album = shadowOf(search).getNextStartedActivity();
        assertEquals(ProfileTracksActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("Sunrise", album.getStringExtra("album_name"));
        // Row 5 is the "Sun Song" track; idling the looper lets playback start before the current
        // id is read.
        row(list, 5).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(song, MusicUtils.getCurrentAudioId());
    }
}
