// Stand-in for the Firebase Realtime Database client (not served here): a reference to one node
// of the process-wide tree that this replacement keeps in memory as JSON.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference {

    private static JsonObject root = new JsonObject();

    private final String[] path;

    DatabaseReference(String[] path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        List<String> parts = new ArrayList<>(Arrays.asList(path));
        for (String part : name.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return new DatabaseReference(parts.toArray(new String[0]));
    }

    /** Stores the object as the tree of its fields; null removes the node. */
    public void setValue(Object value) {
        JsonElement element = value == null ? null : new Gson().toJsonTree(value);
        synchronized (DatabaseReference.class) {
            if (path.length == 0) {
                root = element instanceof JsonObject ? (JsonObject) element : new JsonObject();
                return;
            }
            JsonObject parent = root;
            for (int i = 0; i < path.length - 1; i++) {
                JsonElement next = parent.get(path[i]);
                if (!(next instanceof JsonObject)) {
                    next = new JsonObject();
                    parent.add(path[i], next);
                }
                parent = (JsonObject) next;
            }
            if (element == null) {
                parent.remove(path[path.length - 1]);
            } else {
                parent.add(path[path.length - 1], element);
            }
        }
    }

    /** Delivers the node as it is then, once, on the main looper. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(read()));
            }
        });
    }

    private JsonElement read() {
        synchronized (DatabaseReference.class) {
            JsonElement node = root;
            for (String part : path) {
                if (!(node instanceof JsonObject)) {
                    return null;
                }
                node = ((JsonObject) node).get(part);
            }
            return node == null ? null : node.deepCopy();
        }
    }
}
