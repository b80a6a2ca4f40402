package com.velsara.android.audiocycle.artwork;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.velsara.android.audiocycle.core.BaseTask;
import com.velsara.android.audiocycle.image.AlbumArtCache;
import com.velsara.android.audiocycle.util.MusicUtils;

import java.lang.ref.WeakReference;

/**
 * Folder icons by folder path: the art of the first album among the folder's tracks that has art,
 * fetched in the background and kept in a memory cache by path; the placeholder stays when none has art.
 * Lifecycle as the list fragments drive it: {@link #setPaused} pauses the fetches (true) or lets
 * them go on (false), {@link #setCancelled} makes waiting fetches end early, {@link #flushCache} drops
 * the cached icons (the next binds fetch fresh ones) and {@link #close} ends everything.
 */
public class ArtworkLoader {

    private static final int CACHE_SIZE = 64;

    private Context context;
    private Resources resources;
    private Bitmap placeholder;
    private final LruCache<String, BitmapDrawable> cache = new LruCache<>(CACHE_SIZE);
    private final AlbumArtCache albumArt;
    private final Object pauseLock = new Object();
    private boolean paused = false;
    private volatile boolean cancelled = false;

    public ArtworkLoader(Context context) {
        setContext(context);
        // not set up: no cache of its own, every album art is decoded for the folder that asks
        this.albumArt = new AlbumArtCache(context);
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
        this.resources = context.getResources();
    }

    public void setPlaceholder(Bitmap bitmap) {
        placeholder = bitmap;
    }

    /** Shows the folder's icon: from the cache at once, otherwise the placeholder until it is fetched. */
    public void loadImage(ImageView view, String path) {
        if (view == null || path == null) {
            return;
        }
        final BitmapDrawable cached = cache.get(path);
        if (cached != null) {
            cancelTask(view);
            view.setImageDrawable(cached);
        } else if (cancelOtherWork(view, path)) {
            final IconTask task = new IconTask(view, path);
            view.setImageDrawable(new AsyncDrawable(resources, placeholder, task));
            task.start();
        }
    }

    public void setPaused(boolean pause) {
        synchronized (pauseLock) {
            paused = pause;
            if (!paused) {
                pauseLock.notifyAll();
            }
        }
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
        setPaused(false);
    }

    public void flushCache() {
        cache.evictAll();
    }

    public void close() {
        setCancelled(true);
        cache.evictAll();
    }

    private Bitmap fetchIcon(String path) {
        for (long albumId : MusicUtils.getFolderArtworkIds(context, path)) {
            if (cancelled) {
                return null;
            }
            final Bitmap bitmap = albumArt.getAlbumArt(albumId, context);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    private static IconTask taskOf(ImageView view) {
        final Drawable drawable = view.getDrawable();
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).taskRef.get() : null;
    }

    private static void cancelTask(ImageView view) {
        final IconTask task = taskOf(view);
        if (task != null) {
            task.cancel(true);
        }
    }

    /** False when the view already waits for this path; another path's fetch for the view is cancelled. */
    private static boolean cancelOtherWork(ImageView view, String path) {
        final IconTask task = taskOf(view);
        if (task != null) {
            if (path.equals(task.path)) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private class IconTask extends BaseTask<Void, Void, BitmapDrawable> {
        private final WeakReference<ImageView> viewRef;
        private final String path;

        IconTask(ImageView view, String path) {
            this.viewRef = new WeakReference<>(view);
            this.path = path;
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            synchronized (pauseLock) {
                while (paused && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (isCancelled() || cancelled || viewRef.get() == null) {
                return null;
            }
            final Bitmap bitmap = fetchIcon(path);
            if (bitmap == null) {
                return null;
            }
            final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            cache.put(path, drawable);
            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable drawable) {
            final ImageView view = viewRef.get();
            if (drawable != null && !cancelled && view != null && taskOf(view) == this) {
                view.setImageDrawable(drawable);
            }
        }
    }

    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<IconTask> taskRef;

        AsyncDrawable(Resources res, Bitmap bitmap, IconTask task) {
            super(res, bitmap);
            this.taskRef = new WeakReference<>(task);
        }
    }
}
