// Stand-in for the Firebase Realtime Database (obfuscated name `a` = DataSnapshot): the value at a path
// when a listener is told of it (null when the path holds none).
package com.google.firebase.database;

public class a {

    private final String key;
    private final Object value;

    a(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + " = " + value;
    }
}
