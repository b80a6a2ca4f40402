// Stand-in for Google Play services' Task: the outcome of an asynchronous call.
// The stand-in services answer at once, so a task is created already complete; its listeners still run
// asynchronously on the main looper, as Play services delivers them.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean successful;
    private final T result;

    private Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    /** A completed, successful task holding the result. */
    public static <T> Task<T> forResult(T result) {
        return new Task<T>(true, result);
    }

    /** A completed, failed task. */
    public static <T> Task<T> forFailure() {
        return new Task<T>(false, null);
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /** Scoped to the activity: the listener is not called once the activity is finishing. */
    public Task<T> addOnSuccessListener(final Activity activity, final OnSuccessListener<T> listener) {
        if (successful) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        listener.onSuccess(result);
                    }
                }
            });
        }
        return this;
    }
}
