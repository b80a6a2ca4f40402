// Stand-in for the Firebase Realtime Database (obfuscated name `f` = FirebaseDatabase). No database
// server is bundled: this keeps the values in memory, for the life of the process, keyed by their
// slash-separated path, and tells the value listeners of a path when its value changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class f {

    private static f instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> values = new HashMap<String, Object>();
    private final Map<String, List<m>> listeners = new HashMap<String, List<m>>();

    private f() {
    }

    /** getInstance */
    public static f a() {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    /** getReference: the root. */
    public d b() {
        return new d(this, "");
    }

    Object get(String path) {
        return values.get(path);
    }

    void put(String path, Object value) {
        if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
        List<m> pathListeners = listeners.get(path);
        if (pathListeners != null) {
            for (m listener : new ArrayList<m>(pathListeners)) {
                deliver(path, listener);
            }
        }
    }

    void listen(String path, m listener) {
        List<m> pathListeners = listeners.get(path);
        if (pathListeners == null) {
            pathListeners = new ArrayList<m>();
            listeners.put(path, pathListeners);
        }
        pathListeners.add(listener);
        deliver(path, listener);
    }

    void unlisten(String path, m listener) {
        List<m> pathListeners = listeners.get(path);
        if (pathListeners != null) {
            pathListeners.remove(listener);
        }
    }

    /** Posts the path's current value to a listener that is still registered when it runs. */
    private void deliver(final String path, final m listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<m> pathListeners = listeners.get(path);
                if (pathListeners != null && pathListeners.contains(listener)) {
                    String key = path.substring(path.lastIndexOf('/') + 1);
                    listener.a(new a(key, values.get(path)));
                }
            }
        });
    }
}
