// Stand-in for the Firebase Realtime Database's DatabaseError: a refused read.
// The in-memory store refuses none, so no instance is ever made.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
