/*
 * Stand-in for Firebase Realtime Database (not served here): one in-memory tree for the app's
 * process. Inner nodes are sorted maps, leaves are Strings, numbers or Booleans; a write copies the
 * maps on its path, so a snapshot never changes. A value listener gets the node's current snapshot
 * on the main thread, once when added and then after writes, only when it differs from the one
 * that listener last got, until it is removed; a single-value listener gets it once.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static Object application;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    /** One tree per process: a new application instance starts an empty one. */
    public static synchronized FirebaseDatabase getInstance() {
        Object current = ActivityThread.currentApplication();
        if (instance == null || application != current) {
            instance = new FirebaseDatabase();
            application = current;
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    void set(List<String> path, Object node) {
        root = put(root, path, 0, node);
        for (Registration registration : registrations) {
            deliver(registration);
        }
    }

    void listen(List<String> path, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(path, listener);
        if (!once) {
            registrations.add(registration);
        }
        deliver(registration);
    }

    void unlisten(List<String> path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.path.equals(path)) {
                registration.removed = true;
                registrations.remove(registration);
            }
        }
    }

    private void deliver(final Registration registration) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Object now = get(registration.path);
                if (!registration.removed && (!registration.delivered || !Objects.equals(now, registration.last))) {
                    registration.delivered = true;
                    registration.last = now;
                    registration.listener.onDataChange(new DataSnapshot(now));
                }
            }
        });
    }

    /** Returns node with value at path from index i, copying the maps on the way; empty maps go. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        boolean delivered;
        boolean removed;
        Object last;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
