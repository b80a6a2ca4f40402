/*
 * Lists recently played tracks by passing the store's recent-id array to StoreSongsLoader, which
 * looks the ids up in the media store and keeps the array's order.
 */
package com.velsara.android.audiocycle.loader;

import android.content.Context;

import com.velsara.android.audiocycle.favorites.FavoritesManager;

/** The recently played tracks, the most recent first. */
public class RecentSongsLoader extends StoreSongsLoader {

    public RecentSongsLoader(Context context) {
        super(context);
    }

    @Override
    long[] getIds(FavoritesManager store) {
        return store.getRecentIds();
    }
}
