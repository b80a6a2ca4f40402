// Stand-in for the Firebase Realtime Database's FirebaseDatabase. No database
// server is bundled: this keeps the values in memory, for the life of the process, keyed by their
// slash-separated path, and tells the value listeners of a path when its value changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> values = new HashMap<String, Object>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<String, List<ValueEventListener>>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The root. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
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
        List<ValueEventListener> pathListeners = listeners.get(path);
        if (pathListeners != null) {
            for (ValueEventListener listener : new ArrayList<ValueEventListener>(pathListeners)) {
                deliver(path, listener);
            }
        }
    }

    void listen(String path, ValueEventListener listener) {
        List<ValueEventListener> pathListeners = listeners.get(path);
        if (pathListeners == null) {
            pathListeners = new ArrayList<ValueEventListener>();
            listeners.put(path, pathListeners);
        }
        pathListeners.add(listener);
        deliver(path, listener);
    }

    void unlisten(String path, ValueEventListener listener) {
        List<ValueEventListener> pathListeners = listeners.get(path);
        if (pathListeners != null) {
            pathListeners.remove(listener);
        }
    }

    /** Posts the path's current value to a listener that is still registered when it runs. */
    private void deliver(final String path, final ValueEventListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<ValueEventListener> pathListeners = listeners.get(path);
                if (pathListeners != null && pathListeners.contains(listener)) {
                    String key = path.substring(path.lastIndexOf('/') + 1);
                    listener.onDataChange(new DataSnapshot(key, values.get(path)));
                }
            }
        });
    }
}
