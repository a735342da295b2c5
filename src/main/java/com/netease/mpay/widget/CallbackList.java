package com.netease.mpay.widget;

import java.util.HashMap;

/**
 * Keeps the game's callbacks while an SDK screen runs: a callback is registered under a number
 * that travels in the screen's intent, and the screen gets the callback back by that number.
 */
public class CallbackList<T> {
    private final HashMap<Long, T> callbacks = new HashMap<Long, T>();
    private long nextId = 1;

    public synchronized long register(T callback) {
        long id = nextId++;
        callbacks.put(id, callback);
        return id;
    }

    public synchronized T get(long id) {
        return callbacks.get(id);
    }

    public synchronized void removeCallback(long id) {
        callbacks.remove(id);
    }

    public synchronized void clear() {
        callbacks.clear();
    }
}
