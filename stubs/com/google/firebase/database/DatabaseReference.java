// Stand-in for Firebase Realtime Database's reference (see FirebaseDatabase).
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public Query orderByChild(String pathString) {
        return new Query(this, pathString, null);
    }

    /** Stores the value here, in place of what was here, creating the nodes above it. */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        // Applies the write at once and returns nothing, whereas Firebase's setValue returns a
        // Task that completes once the server has the write.
        Map<String, Object> node = database.root;
        String[] names = path.split("/");
        for (int i = 0; i < names.length - 1; i++) {
            Object next = node.get(names[i]);
            if (!(next instanceof Map)) {
                next = new TreeMap<String, Object>();
                node.put(names[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) {
            node.remove(getKey());
        } else {
            node.put(getKey(), toStored(value));
        }
        for (Runnable watcher : new ArrayList<>(database.watchers.values())) {
            watcher.run();
        }
    }

    /** The children stored here, by key; none when nothing or a plain value is stored here. */
    @SuppressWarnings("unchecked")
    Map<String, Object> children() {
        Object node = database.root;
        for (String name : path.split("/")) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(name) : null;
        }
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    /**
     * Reads only public get-prefixed getters, not is-getters or public fields as Firebase does,
     * and honours no Firebase annotations such as Exclude.
     */
    private static Object toStored(Object value) {
        if (value instanceof Number || value instanceof String || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> properties = new TreeMap<>();
        for (Method getter : value.getClass().getMethods()) {
            String name = getter.getName();
            if (name.startsWith("get") && getter.getParameterCount() == 0 && getter.getDeclaringClass() != Object.class) {
                try {
                    getter.setAccessible(true);
                    Object property = getter.invoke(value);
                    if (property != null) {
                        properties.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), toStored(property));
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Can't read " + name + " of " + value.getClass(), e);
                }
            }
        }
        return properties;
    }
}
