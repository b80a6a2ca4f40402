package com.velsara.android.audiocycle.loader;

import android.content.Context;

import com.velsara.android.audiocycle.favorites.FavoritesManager;

/** The favourite tracks, in the order they were added. */
public class FavoriteSongsLoader extends StoreSongsLoader {

    public FavoriteSongsLoader(Context context) {
        super(context);
    }

    @Override
    long[] getIds(FavoritesManager store) {
        return store.getFavoriteIds();
    }
}
