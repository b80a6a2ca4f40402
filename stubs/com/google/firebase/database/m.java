// Stand-in for the Firebase Realtime Database (obfuscated name `m` = ValueEventListener).
package com.google.firebase.database;

public interface m {

    /** onDataChange */
    void a(a snapshot);

    /** onCancelled: never, the in-memory store refuses no one. */
    void a(b error);
}
