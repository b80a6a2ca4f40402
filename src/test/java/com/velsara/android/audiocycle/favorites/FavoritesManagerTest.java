/*
 * Checks the FavoritesManager singleton's favourites and play history. Favourites are kept in the
 * order they were first added, with no duplicates, and can be removed. Recent plays are ordered by
 * latest play. Most-played orders by play count, and a tie goes to the more recently played track.
 */
package com.velsara.android.audiocycle.favorites;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesManagerTest {

    @Test
    public void favouritesAreAddedOnceListedInOrderAndRemoved() {
        FavoritesManager store = FavoritesManager.getInstance(RuntimeEnvironment.getApplication());
        store.addFavorite(3);
        store.addFavorite(1);
        // Adding 3 again leaves it once, in its first place, so the list stays 3, 1.
        store.addFavorite(3);
        assertTrue(store.isFavorite(1));
        assertArrayEquals(new long[]{3, 1}, store.getFavoriteIds());
        store.removeFavorite(3);
        assertFalse(store.isFavorite(3));
        assertArrayEquals(new long[]{1}, store.getFavoriteIds());
    }

    @Test
    public void playsOrderRecentAndMostPlayed() {
        FavoritesManager store = FavoritesManager.getInstance(RuntimeEnvironment.getApplication());
        store.addPlay(1);
        store.addPlay(2);
        store.addPlay(1);
        store.addPlay(3);
        store.addPlay(2);
        store.addPlay(2);
        // Plays 1,2,1,3,2,2: the last play of 2 is the sixth, of 3 the fourth and of 1 the third,
        // giving 2, 3, 1.
        assertArrayEquals(new long[]{2, 3, 1}, store.getRecentIds());
        // 2 played three times, 1 twice, 3 once
        assertArrayEquals(new long[]{2, 1, 3}, store.getMostPlayedIds());
        store.addPlay(3);
        // 1 and 3 now both twice: the more recent first
        assertArrayEquals(new long[]{2, 3, 1}, store.getMostPlayedIds());
    }
}
