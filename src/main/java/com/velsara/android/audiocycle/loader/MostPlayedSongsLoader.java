/*
 * Hands StoreSongsLoader the ids FavoritesManager returns as most played; the rest of the loading
 * is inherited.
 */
package com.velsara.android.audiocycle.loader;

import android.content.Context;

import com.velsara.android.audiocycle.favorites.FavoritesManager;

/** The most played tracks, the most played first. */
public class MostPlayedSongsLoader extends StoreSongsLoader {

    public MostPlayedSongsLoader(Context context) {
        super(context);
    }

    @Override
    long[] getIds(FavoritesManager store) {
        return store.getMostPlayedIds();
    }
}
