// Stand-in for Firebase Realtime Database's query (see FirebaseDatabase).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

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

    /** Reports each matching child, in key order, on the main thread after this call returns. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String previousKey = null;
            for (Map.Entry<String, Object> child : new ArrayList<>(reference.children().entrySet())) {
                if (child.getValue() instanceof Map
                        && Objects.equals(((Map<?, ?>) child.getValue()).get(orderByChild), equalTo)) {
                    listener.onChildAdded(new DataSnapshot(child.getKey(), (Map<?, ?>) child.getValue()), previousKey);
                    previousKey = child.getKey();
                }
            }
        });
        return listener;
    }
}
