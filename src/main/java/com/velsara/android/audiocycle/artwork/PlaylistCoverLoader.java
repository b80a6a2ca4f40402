package com.velsara.android.audiocycle.artwork;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.velsara.android.audiocycle.core.BaseTask;
import com.velsara.android.audiocycle.image.AlbumArtCache;
import com.velsara.android.audiocycle.loader.PlaylistLoader;
import com.velsara.android.audiocycle.util.BitmapUtils;
import com.velsara.android.audiocycle.util.MusicUtils;

import java.lang.ref.WeakReference;

/**
 * Playlist covers for the playlists grid: a collage of up to four album arts of the list's tracks,
 * sized to the cover view. Ids are playlist ids; the smart lists of {@link PlaylistLoader} have negative ids.
 * The covers are kept in a memory cache that all loaders share, keyed by id and size.
 */
public class PlaylistCoverLoader {

    private static final int FADE_IN_TIME = 200;
    private static LruCache<String, BitmapDrawable> memoryCache;

    private final Context context;
    private final Resources resources;
    private final int width;
    private final int height;
    private final AlbumArtCache albumArt;
    private Bitmap loadingBitmap;
    private boolean fadeIn = true;
    private volatile boolean exitTasksEarly = false;
    private boolean pauseWork = false;
    private final Object pauseLock = new Object();

    public PlaylistCoverLoader(Context context, int width, int height) {
        this.context = context.getApplicationContext();
        this.resources = context.getResources();
        this.width = width;
        this.height = height;
        // not set up: no cache of its own, so the collage may recycle the bitmaps it decodes
        this.albumArt = new AlbumArtCache(context);
    }

    /** Creates the shared cover cache (an eighth of the heap, in kilobytes) if it is not there yet. */
    public void addImageCache(Context context) {
        synchronized (PlaylistCoverLoader.class) {
            if (memoryCache == null) {
                memoryCache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                    @Override
                    protected int sizeOf(String key, BitmapDrawable value) {
                        final Bitmap bitmap = value.getBitmap();
                        return bitmap == null || bitmap.isRecycled() ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
                    }
                };
            }
        }
    }

    public void setLoadingImage(Bitmap bitmap) {
        loadingBitmap = bitmap;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /** While paused the fetches wait; unpausing lets them go on. */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pauseWork) {
                pauseLock.notifyAll();
            }
        }
    }

    /** Shows the cover of the playlist with this id (a Long): from the cache at once, otherwise the loading image until it is made. */
    public void loadImage(ImageView view, Object data) {
        if (view == null || !(data instanceof Long)) {
            return;
        }
        final long id = (Long) data;
        final BitmapDrawable cached = getCached(key(id));
        if (cached != null) {
            cancelTask(view);
            view.setImageDrawable(cached);
        } else if (cancelOtherWork(view, id)) {
            final CoverTask task = new CoverTask(view, id);
            view.setImageDrawable(new AsyncDrawable(resources, loadingBitmap, task));
            task.start();
        }
    }

    /** Drops the cached covers: the lists may have changed, the next binds make them again. */
    public void flushCache() {
        final LruCache<String, BitmapDrawable> cache = memoryCache;
        if (cache != null) {
            cache.evictAll();
        }
    }

    public void closeCache() {
        setExitTasksEarly(true);
        flushCache();
    }

    private String key(long id) {
        return id + "_" + width + "x" + height;
    }

    private BitmapDrawable getCached(String key) {
        final LruCache<String, BitmapDrawable> cache = memoryCache;
        final BitmapDrawable drawable = cache != null ? cache.get(key) : null;
        if (drawable != null && (drawable.getBitmap() == null || drawable.getBitmap().isRecycled())) {
            cache.remove(key);
            return null;
        }
        return drawable;
    }

    /** Album ids whose art makes the cover of the list with this id. */
    private long[] artworkIds(long id) {
        if (id == PlaylistLoader.FAVOURITES_ID) {
            return MusicUtils.getFavoriteArtworkIds(context);
        } else if (id == PlaylistLoader.RECENTLY_ADDED_ID) {
            return MusicUtils.getRecentlyAddedArtworkIds(context);
        } else if (id == PlaylistLoader.RECENTLY_PLAYED_ID) {
            return MusicUtils.getRecentlyPlayedArtworkIds(context);
        } else if (id == PlaylistLoader.MOST_PLAYED_ID) {
            return MusicUtils.getMostPlayedArtworkIds(context);
        }
        return MusicUtils.getPlaylistArtworkIds(context, id);
    }

    /** The collage of the first four album arts found, or null when no album has art. */
    private Bitmap makeCover(long id) {
        final Bitmap[] arts = new Bitmap[4];
        int found = 0;
        for (long albumId : artworkIds(id)) {
            if (found == arts.length || exitTasksEarly) {
                break;
            }
            final Bitmap bitmap = albumArt.getAlbumArt(albumId, context);
            if (bitmap != null) {
                arts[found++] = bitmap;
            }
        }
        if (found == 0) {
            return null;
        }
        if (exitTasksEarly) {
            for (int i = 0; i < found; i++) {
                arts[i].recycle();
            }
            return null;
        }
        return BitmapUtils.makeCollage(arts[0], arts[1], arts[2], arts[3], width, height);
    }

    private static CoverTask taskOf(ImageView view) {
        final Drawable drawable = view.getDrawable();
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).taskRef.get() : null;
    }

    private static void cancelTask(ImageView view) {
        final CoverTask task = taskOf(view);
        if (task != null) {
            task.cancel(true);
        }
    }

    /** False when the view already waits for this id; another id's work for the view is cancelled. */
    private static boolean cancelOtherWork(ImageView view, long id) {
        final CoverTask task = taskOf(view);
        if (task != null) {
            if (task.id == id) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private class CoverTask extends BaseTask<Void, Void, BitmapDrawable> {
        private final WeakReference<ImageView> viewRef;
        private final long id;

        CoverTask(ImageView view, long id) {
            this.viewRef = new WeakReference<>(view);
            this.id = id;
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            synchronized (pauseLock) {
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (isCancelled() || exitTasksEarly || viewRef.get() == null) {
                return null;
            }
            final Bitmap cover = makeCover(id);
            if (cover == null) {
                return null;
            }
            final BitmapDrawable drawable = new BitmapDrawable(resources, cover);
            final LruCache<String, BitmapDrawable> cache = memoryCache;
            if (cache != null) {
                cache.put(key(id), drawable);
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable drawable) {
            final ImageView view = viewRef.get();
            if (drawable == null || exitTasksEarly || view == null || taskOf(view) != this) {
                return;
            }
            if (fadeIn) {
                final TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                        new ColorDrawable(Color.TRANSPARENT), drawable});
                view.setImageDrawable(transition);
                transition.startTransition(FADE_IN_TIME);
            } else {
                view.setImageDrawable(drawable);
            }
        }
    }

    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<CoverTask> taskRef;

        AsyncDrawable(Resources res, Bitmap bitmap, CoverTask task) {
            super(res, bitmap);
            this.taskRef = new WeakReference<>(task);
        }
    }
}
