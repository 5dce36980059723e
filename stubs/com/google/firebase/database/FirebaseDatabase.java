// Stand-in for the Firebase Realtime Database client (not served here): a small working
// replacement of the database server, one process-wide tree of values. See DatabaseReference.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Addresses the node at a slash-separated path; an empty path is the root. */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(new String[0]).child(path);
    }
}
