// Stand-in for the Firebase Realtime Database's DataSnapshot: the value at a path
// when a listener is told of it (null when the path holds none).
package com.google.firebase.database;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + " = " + value;
    }
}
