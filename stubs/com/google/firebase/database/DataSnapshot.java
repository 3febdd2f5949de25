package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database snapshot (see FirebaseDatabase): one value of the
 * JSON tree, as the asked class (a number as Integer, text as String).
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Number && valueType == Integer.class) {
            return valueType.cast(((Number) value).intValue());
        }
        // A mismatched class throws ClassCastException here, not DatabaseException.
        return valueType.cast(value);
    }
}
