// Stand-in for the Firebase Realtime Database (obfuscated name `d` = DatabaseReference): a path in the
// in-memory store kept by `f`.
package com.google.firebase.database;

public class d {

    private final f database;
    private final String path;

    d(f database, String path) {
        this.database = database;
        this.path = path;
    }

    /** child */
    public d a(String child) {
        return new d(database, path.isEmpty() ? child : path + "/" + child);
    }

    /** setValue */
    public void a(Object value) {
        database.put(path, value);
    }

    /** removeValue */
    public void a() {
        database.put(path, null);
    }

    /** addValueEventListener: told the current value now and every change after. */
    public void a(m listener) {
        database.listen(path, listener);
    }

    /** removeEventListener */
    public void b(m listener) {
        database.unlisten(path, listener);
    }
}
