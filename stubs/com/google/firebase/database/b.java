// Stand-in for the Firebase Realtime Database (obfuscated name `b` = DatabaseError): a refused read.
// The in-memory store refuses none, so no instance is ever made.
package com.google.firebase.database;

public class b {

    private b() {
    }
}
