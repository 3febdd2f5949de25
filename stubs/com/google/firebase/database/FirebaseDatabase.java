package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client, which no registry serves. It reads the
 * database's JSON tree from the file that the system property "firebase.database.file" names;
 * with no such property or file it answers nothing, like a client that is offline.
 */
public class FirebaseDatabase {
    public static final String FILE_PROPERTY = "firebase.database.file";
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /**
     * getInstance needs no FirebaseApp setup here, unlike the real client.
     */
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
