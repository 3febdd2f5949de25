/*
 * The real client keeps a listener and calls it again on every change; this one reads the file
 * once per added listener, so later edits to the file reach no listener.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Firebase Realtime Database reference (see FirebaseDatabase): answers each
 * listener once with the value under its path in the JSON file, on the main thread after the call
 * returns, unless it has been removed by then. A path with no value answers a null value; an
 * unreadable file answers onCancelled.
 */
public class DatabaseReference {
    private final String path;
    private final Set<ValueEventListener> listeners = new HashSet<>();

    DatabaseReference(String path) {
        this.path = path;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        String fileName = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
        if (fileName == null || !new File(fileName).isFile()) {
            return listener;
        }
        listeners.add(listener);
        Runnable answer;
        try {
            final Object value = valueAt(new String(Files.readAllBytes(new File(fileName).toPath()),
                    StandardCharsets.UTF_8));
            answer = new Runnable() {
                @Override
                public void run() {
                    if (listeners.contains(listener)) listener.onDataChange(new DataSnapshot(value));
                }
            };
        } catch (IOException | JSONException e) {
            final DatabaseError error = new DatabaseError();
            answer = new Runnable() {
                @Override
                public void run() {
                    if (listeners.contains(listener)) listener.onCancelled(error);
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(answer);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private Object valueAt(String json) throws JSONException {
        Object node = new JSONTokener(json).nextValue();
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node == JSONObject.NULL ? null : node;
    }
}
