package com.velsara.android.audiocycle.loader;

import android.content.Context;

import com.velsara.android.audiocycle.favorites.FavoritesManager;
import com.velsara.android.audiocycle.util.MusicUtils;

/** The tracks of the playback queue, in queue order. */
public class QueueLoader extends StoreSongsLoader {

    public QueueLoader(Context context) {
        super(context);
    }

    @Override
    long[] getIds(FavoritesManager store) {
        return MusicUtils.getQueue();
    }
}
