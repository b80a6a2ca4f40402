// Stand-in for the Firebase Realtime Database's ValueEventListener.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    /** Never called, the in-memory store refuses no one. */
    void onCancelled(DatabaseError error);
}
