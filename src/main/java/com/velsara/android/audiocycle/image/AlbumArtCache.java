package com.velsara.android.audiocycle.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.LruCache;
import android.widget.ImageView;

import com.velsara.android.audiocycle.core.BaseTask;
import com.velsara.android.audiocycle.util.DisplayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Album art by album id: a memory cache in front of the media store's album art, fetched in the
 * background for list rows and read directly by the bitmap loaders.
 */
public class AlbumArtCache {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private final Context context;
    private final Resources resources;
    private final int artSize;
    private LruCache<String, BitmapDrawable> memoryCache;
    private Bitmap defaultArtwork;
    private final Object pauseLock = new Object();
    private boolean paused = false;
    private volatile boolean stopped = false;
    private volatile boolean readOnly = false;

    public AlbumArtCache(Context context) {
        this.context = context.getApplicationContext();
        this.resources = context.getResources();
        this.artSize = DisplayUtils.getAlbumArtSize(context);
    }

    /** Creates the memory cache, an eighth of the heap, counted in kilobytes. */
    public void init(Context context) {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, BitmapDrawable>(maxKb) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                return bitmap == null || bitmap.isRecycled() ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public void setup(Context context) {
        init(context);
    }

    /** Shows the album's art in the view: from the cache at once, otherwise the default artwork until it is fetched. */
    public void loadArtwork(ImageView view, long albumId) {
        if (view == null) {
            return;
        }
        BitmapDrawable cached = getCached(String.valueOf(albumId));
        if (cached != null) {
            cancelTask(view);
            view.setImageDrawable(cached);
        } else if (cancelOtherWork(view, albumId)) {
            ArtTask task = new ArtTask(view, albumId);
            view.setImageDrawable(new AsyncDrawable(resources, defaultArtwork, task));
            task.start();
        }
    }

    public void loadImage(ImageView view, long albumId) {
        loadArtwork(view, albumId);
    }

    public void setDefaultArtwork(Bitmap bitmap) {
        defaultArtwork = bitmap;
    }

    public void setLoadingImage(Bitmap bitmap) {
        setDefaultArtwork(bitmap);
    }

    /** While paused (a list being dragged) fetches wait; unpausing lets them go on. */
    public void setPaused(boolean pause) {
        synchronized (pauseLock) {
            paused = pause;
            if (!paused) {
                pauseLock.notifyAll();
            }
        }
    }

    public void setCachePaused(boolean pause) {
        setPaused(pause);
    }

    /** While stopped (the screen is not shown) fetches end without loading and nothing is set on the views. */
    public void setStopped(boolean stop) {
        stopped = stop;
        setPaused(false);
    }

    public void setActive(boolean active) {
        setStopped(!active);
    }

    /** A read-only cache serves what it holds and stores nothing new. */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Drops the entries whose bitmaps were recycled by their users. */
    public void flush() {
        if (memoryCache != null) {
            for (String key : memoryCache.snapshot().keySet()) {
                BitmapDrawable drawable = memoryCache.get(key);
                if (drawable != null && (drawable.getBitmap() == null || drawable.getBitmap().isRecycled())) {
                    memoryCache.remove(key);
                }
            }
        }
    }

    public void refresh() {
        flush();
    }

    public void resume() {
        flush();
    }

    /** Ends waiting fetches and empties the cache. */
    public void release() {
        stopped = true;
        setPaused(false);
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    public void close() {
        release();
    }

    /** The album's art, from the cache or else decoded from the media store (downsampled) and cached; null if it has none. */
    public Bitmap getAlbumArt(long albumId, Context context) {
        String key = String.valueOf(albumId);
        BitmapDrawable cached = getCached(key);
        if (cached != null) {
            return cached.getBitmap();
        }
        Bitmap bitmap = decodeAlbumArt(context.getContentResolver(), albumId);
        if (bitmap != null) {
            putDrawable(key, new BitmapDrawable(resources, bitmap));
        }
        return bitmap;
    }

    public void putDrawable(String key, BitmapDrawable drawable) {
        if (memoryCache != null && !readOnly && key != null && drawable != null) {
            memoryCache.put(key, drawable);
        }
    }

    private BitmapDrawable getCached(String key) {
        BitmapDrawable drawable = memoryCache != null ? memoryCache.get(key) : null;
        if (drawable != null && (drawable.getBitmap() == null || drawable.getBitmap().isRecycled())) {
            memoryCache.remove(key);
            drawable = null;
        }
        return drawable;
    }

    private Bitmap decodeAlbumArt(ContentResolver resolver, long albumId) {
        Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(resolver, uri, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, artSize);
            options.inJustDecodeBounds = false;
            return decode(resolver, uri, options);
        } catch (IOException | SecurityException e) {
            // no art for this album
            return null;
        }
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** The largest power of two that keeps both sides at least the requested size. */
    static int sampleSize(int width, int height, int reqSize) {
        int sample = 1;
        if (reqSize > 0) {
            while (width / (sample * 2) >= reqSize && height / (sample * 2) >= reqSize) {
                sample *= 2;
            }
        }
        return sample;
    }

    private static ArtTask taskOf(ImageView view) {
        Drawable drawable = view != null ? view.getDrawable() : null;
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).taskRef.get() : null;
    }

    private static void cancelTask(ImageView view) {
        ArtTask task = taskOf(view);
        if (task != null) {
            task.cancel(true);
        }
    }

    /** False when the view already waits for this album; another album's fetch for the view is cancelled. */
    private static boolean cancelOtherWork(ImageView view, long albumId) {
        ArtTask task = taskOf(view);
        if (task != null) {
            if (task.albumId == albumId) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private class ArtTask extends BaseTask<Void, Void, BitmapDrawable> {
        private final WeakReference<ImageView> viewRef;
        private final long albumId;

        ArtTask(ImageView view, long albumId) {
            this.viewRef = new WeakReference<ImageView>(view);
            this.albumId = albumId;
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
            if (isCancelled() || stopped || viewRef.get() == null) {
                return null;
            }
            Bitmap bitmap = getAlbumArt(albumId, context);
            return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
        }

        @Override
        protected void onPostExecute(BitmapDrawable drawable) {
            ImageView view = viewRef.get();
            if (drawable != null && !stopped && view != null && taskOf(view) == this) {
                view.setImageDrawable(drawable);
            }
        }
    }

    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ArtTask> taskRef;

        AsyncDrawable(Resources res, Bitmap bitmap, ArtTask task) {
            super(res, bitmap);
            this.taskRef = new WeakReference<ArtTask>(task);
        }
    }
}
