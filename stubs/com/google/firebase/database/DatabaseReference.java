// Stand-in for the Firebase Realtime Database's DatabaseReference: a path in the
// in-memory store kept by FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    public void setValue(Object value) {
        database.put(path, value);
    }

    public void removeValue() {
        database.put(path, null);
    }

    /** The listener is told the current value now and every change after. */
    public void addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }
}
