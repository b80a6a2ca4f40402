package com.velsara.android.audiocycle.core;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Base of the app's background tasks: an AsyncTask that {@link #start} runs on the shared {@link #executor}
 * (a thread pool, so several art loads may run side by side).
 */
public abstract class BaseTask<P, Pr, R> extends AsyncTask<P, Pr, R> {

    public static final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    @SafeVarargs
    public final BaseTask<P, Pr, R> start(P... params) {
        executeOnExecutor(executor, params);
        return this;
    }
}
