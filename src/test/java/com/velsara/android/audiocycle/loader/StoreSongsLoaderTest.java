/*
 * Checks that the favourites, recently played and most played loaders turn the ids kept by
 * FavoritesManager into songs from the media provider. The store holds favourite B, an id that
 * matches no track, and A, plus two plays of A and one of B. The id that matches no track is
 * dropped, the others come back in the store's order with their provider data, and B's 3,723,000
 * ms is formatted with hours as 1:02:03.
 */
package com.velsara.android.audiocycle.loader;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.velsara.android.audiocycle.favorites.FavoritesManager;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreSongsLoaderTest {

    @Test
    public void favouritesRecentAndMostPlayedComeBackInTheStoreOrder() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        long a = FakeMediaProvider.addAudio("/m/a.mp3", "A", "Ann", "One", 61000);
        long b = FakeMediaProvider.addAudio("/m/b.mp3", "B", "Bob", "Two", 3723000);
        FavoritesManager store = FavoritesManager.getInstance(app);
        store.addFavorite(b);
        store.addFavorite(12345); // no longer in the library
        store.addFavorite(a);
        // A is played twice and B once, and B is played last; this decides the order of the two
        // play-based lists.
        store.addPlay(a);
        store.addPlay(a);
        store.addPlay(b);

        List<Song> favourites = new FavoriteSongsLoader(app).loadInBackground();
        assertEquals(2, favourites.size());
        assertEquals("B", favourites.get(0).title);
        assertEquals("Bob", favourites.get(0).artist);
        assertEquals("1:02:03", favourites.get(0).duration);
        assertEquals(a, favourites.get(1).id);

        // B was played most recently, so it leads the recent list.
        assertEquals(b, new RecentSongsLoader(app).loadInBackground().get(0).id);
        // A, with two plays against one, leads the most-played list.
        assertEquals(a, new MostPlayedSongsLoader(app).loadInBackground().get(0).id);
    }
}
