// Stand-in for Firebase Realtime Database's query (see FirebaseDatabase).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {

    private final DatabaseReference reference;
    private final String orderByChild;
    private final Object equalTo;

    Query(DatabaseReference reference, String orderByChild, Object equalTo) {
        this.reference = reference;
        this.orderByChild = orderByChild;
        this.equalTo = equalTo;
    }

    public Query equalTo(String value) {
        return new Query(reference, orderByChild, value);
    }

    /**
     * Reports each matching child as it is now, in key order, on the main thread after this call
     * returns; then, after each write, each child that came to match, changed or stopped matching,
     * until the listener is removed.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Map<String, DataSnapshot> reported = new TreeMap<>();
        reference.database.watchers.put(listener, () -> report(listener, reported));
        report(listener, reported);
        return listener;
    }

    /** Stops the listener's reports, those already on their way included. */
    public void removeEventListener(ChildEventListener listener) {
        reference.database.watchers.remove(listener);
    }

    private void report(ChildEventListener listener, Map<String, DataSnapshot> reported) {
        Map<String, DataSnapshot> matching = new TreeMap<>();
        for (Map.Entry<String, Object> child : reference.children().entrySet()) {
            if (child.getValue() instanceof Map
                    && Objects.equals(((Map<?, ?>) child.getValue()).get(orderByChild), equalTo)) {
                matching.put(child.getKey(), new DataSnapshot(child.getKey(), (Map<?, ?>) child.getValue()));
            }
        }
        List<Runnable> events = new ArrayList<>();
        String previousKey = null;
        for (DataSnapshot child : matching.values()) {
            DataSnapshot before = reported.get(child.key);
            String previous = previousKey;
            if (before == null) {
                events.add(() -> listener.onChildAdded(child, previous));
            } else if (!before.properties.equals(child.properties)) {
                events.add(() -> listener.onChildChanged(child, previous));
            }
            previousKey = child.key;
        }
        for (DataSnapshot child : reported.values()) {
            if (!matching.containsKey(child.key)) {
                events.add(() -> listener.onChildRemoved(child));
            }
        }
        reported.clear();
        reported.putAll(matching);
        if (!events.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> events.forEach(event -> {
                if (reference.database.watchers.containsKey(listener)) {
                    event.run();
                }
            }));
        }
    }
}
