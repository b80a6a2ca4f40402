package com.velsara.android.audiocycle.loader;

import android.content.Context;

import com.velsara.android.audiocycle.favorites.FavoritesManager;

/** The most played tracks, the most played first. */
public class SongsLoader extends StoreSongsLoader {

    public SongsLoader(Context context) {
        super(context);
    }

    @Override
    long[] getIds(FavoritesManager store) {
        return store.getMostPlayedIds();
    }
}
