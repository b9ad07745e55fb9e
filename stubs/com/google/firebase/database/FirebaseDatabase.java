// Stand-in for Firebase Realtime Database (its server can't be had here): a small working database
// that keeps one JSON-like tree of this process in memory. Records are stored as their properties,
// named after their public getters, and read back into their fields; queries report their children
// on the main thread, as the real client does once the server answers, and then each change to
// them, until its listener is removed.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Map<String, Object> root = new TreeMap<>();
    /** The listeners' queries, each asked after every write to report what it changed. */
    final Map<ChildEventListener, Runnable> watchers = new LinkedHashMap<>();
    private long pushCount;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Push keys sort in the order they were made. */
    String nextPushKey() {
        return String.format(Locale.ROOT, "-K%012d", ++pushCount);
    }
}
