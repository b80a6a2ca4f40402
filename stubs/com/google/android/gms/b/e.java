// Stand-in for Google Play services (obfuscated name `e` = Task): the outcome of an asynchronous call.
// The stand-in services answer at once, so a task is created already complete; its listeners still run
// asynchronously on the main looper, as Play services delivers them.
package com.google.android.gms.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class e<T> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean successful;
    private final T result;

    private e(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    /** A completed, successful task holding the result. */
    public static <T> e<T> forResult(T result) {
        return new e<T>(true, result);
    }

    /** A completed, failed task. */
    public static <T> e<T> forFailure() {
        return new e<T>(false, null);
    }

    /** isSuccessful */
    public boolean b() {
        return successful;
    }

    /** addOnCompleteListener */
    public e<T> a(final a<T> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(e.this);
            }
        });
        return this;
    }

    /** addOnSuccessListener, scoped to the activity: it is not called once the activity is finishing. */
    public e<T> a(final Activity activity, final c<T> listener) {
        if (successful) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        listener.a(result);
                    }
                }
            });
        }
        return this;
    }
}
