// Stand-in for Firebase Realtime Database's snapshot (see FirebaseDatabase): a copy of a stored
// record, read back into a record class's fields through its no-argument constructor.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class DataSnapshot {

    final String key;
    final Map<?, ?> properties;

    DataSnapshot(String key, Map<?, ?> properties) {
        this.key = key;
        this.properties = new HashMap<>(properties);
    }

    /**
     * Fills only the class's own declared fields, private ones included, and calls no setters;
     * Firebase's mapper also uses setters and inherited fields, and throws DatabaseException
     * rather than IllegalArgumentException.
     */
    public <T> T getValue(Class<T> valueType) {
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T record = constructor.newInstance();
            for (Field field : valueType.getDeclaredFields()) {
                Object property = properties.get(field.getName());
                if (property != null) {
                    field.setAccessible(true);
                    field.set(record, convert(property, field.getType()));
                }
            }
            return record;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't read " + key + " as " + valueType, e);
        }
    }

    private static Object convert(Object property, Class<?> type) {
        if (property instanceof Number) {
            Number number = (Number) property;
            if (type == Integer.class || type == int.class) {
                return number.intValue();
            }
            if (type == Long.class || type == long.class) {
                return number.longValue();
            }
        }
        return property;
    }
}
