package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.AsyncTaskLoader;

/**
 * An AsyncTaskLoader that keeps its last result: a started loader delivers it again at once and loads anew
 * only when it has none or its content changed. From its start until reset it observes the media provider
 * (content://media and below): a change there is a content change.
 */
public abstract class ContextLoader<D> extends AsyncTaskLoader<D> {

    private D data;
    private ForceLoadContentObserver observer;

    public ContextLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D result) {
        if (isReset()) {
            return;
        }
        data = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(Uri.parse("content://media"), true, observer);
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        data = null;
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /**
     * The sort order kept under a key such as {@code tracks_sort_order_key} (default preferences): an ORDER BY
     * clause over the columns of the MediaStore table the loader reads, e.g. {@code title_key} or
     * {@code date_added DESC}.
     */
    static String getSortOrder(Context context, String key, String defaultOrder) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultOrder);
    }
}
