package com.velsara.android.audiocycle.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.velsara.android.audiocycle.core.BaseTask;
import com.velsara.android.audiocycle.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Images by URL (or file path): a memory cache in front of downloads, fetched in the background for grid and
 * list rows (album art search results, video thumbnails). Two callers name the same controls differently:
 * refresh = flushCache, close = closeCache, start = setReleased(false), initCache(Context) = setContext + initCache.
 */
public class ImageLoader {

    private Context context;
    private Resources resources;
    private LruCache<String, BitmapDrawable> memoryCache;
    private Bitmap loadingImage;
    private final Object pauseLock = new Object();
    private boolean pauseWork = false;
    private volatile boolean exitEarly = false;
    private volatile boolean released = false;

    public ImageLoader(Context context) {
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
        this.resources = context.getResources();
    }

    /** Creates the memory cache, an eighth of the heap, counted in kilobytes. */
    public void initCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, BitmapDrawable>(maxKb) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                return bitmap == null || bitmap.isRecycled() ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public void initCache(Context context) {
        setContext(context);
        initCache();
    }

    public void setLoadingImage(Bitmap bitmap) {
        loadingImage = bitmap;
    }

    /** Shows the image in the view: from the cache at once, otherwise the loading image until it is fetched. */
    public void loadImage(ImageView view, String url) {
        if (view == null || url == null) {
            return;
        }
        BitmapDrawable cached = getCached(url);
        if (cached != null) {
            cancelTask(view);
            view.setImageDrawable(cached);
        } else if (cancelOtherWork(view, url)) {
            ImageTask task = new ImageTask(view, url);
            view.setImageDrawable(new AsyncDrawable(resources, loadingImage, task));
            task.start();
        }
    }

    /** The image already fetched for this URL, or null. */
    public BitmapDrawable getCached(String url) {
        BitmapDrawable drawable = memoryCache != null && url != null ? memoryCache.get(url) : null;
        if (drawable != null && (drawable.getBitmap() == null || drawable.getBitmap().isRecycled())) {
            memoryCache.remove(url);
            drawable = null;
        }
        return drawable;
    }

    /** While paused (a list being dragged) fetches wait; unpausing lets them go on. */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pauseWork) {
                pauseLock.notifyAll();
            }
        }
    }

    /** While set (the screen is not shown) fetches end without loading and nothing is set on the views. */
    public void setExitEarly(boolean exit) {
        exitEarly = exit;
        setPauseWork(false);
    }

    /** A released loader fetches nothing more. */
    public void setReleased(boolean released) {
        this.released = released;
        setPauseWork(false);
    }

    public void start() {
        setReleased(false);
    }

    /** Drops the entries whose bitmaps were recycled by their users. */
    public void flushCache() {
        if (memoryCache != null) {
            for (String key : memoryCache.snapshot().keySet()) {
                getCached(key);
            }
        }
    }

    public void refresh() {
        flushCache();
    }

    /** Empties the cache. */
    public void closeCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    public void close() {
        closeCache();
    }

    /** Downloads (http/https) or reads (a file path) the image; null if it cannot be had. */
    protected Bitmap fetch(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapFactory.decodeFile(url);
        }
        try {
            InputStream in = NetworkUtils.openStream(url);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static ImageTask taskOf(ImageView view) {
        Drawable drawable = view != null ? view.getDrawable() : null;
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).taskRef.get() : null;
    }

    private static void cancelTask(ImageView view) {
        ImageTask task = taskOf(view);
        if (task != null) {
            task.cancel(true);
        }
    }

    /** False when the view already waits for this URL; another URL's fetch for the view is cancelled. */
    private static boolean cancelOtherWork(ImageView view, String url) {
        ImageTask task = taskOf(view);
        if (task != null) {
            if (task.url.equals(url)) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private class ImageTask extends BaseTask<Void, Void, BitmapDrawable> {
        private final WeakReference<ImageView> viewRef;
        private final String url;

        ImageTask(ImageView view, String url) {
            this.viewRef = new WeakReference<ImageView>(view);
            this.url = url;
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
            if (isCancelled() || exitEarly || released || viewRef.get() == null) {
                return null;
            }
            Bitmap bitmap = fetch(url);
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            if (memoryCache != null) {
                memoryCache.put(url, drawable);
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable drawable) {
            ImageView view = viewRef.get();
            if (drawable != null && !exitEarly && view != null && taskOf(view) == this) {
                view.setImageDrawable(drawable);
            }
        }
    }

    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ImageTask> taskRef;

        AsyncDrawable(Resources res, Bitmap bitmap, ImageTask task) {
            super(res, bitmap);
            this.taskRef = new WeakReference<ImageTask>(task);
        }
    }
}
