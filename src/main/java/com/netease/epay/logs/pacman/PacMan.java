package com.netease.epay.logs.pacman;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Collects log events by key and hands them to the key's action in batches (when a batch is
 * full, or when the key's flow is over); a batch the action did not take is kept for the next.
 */
public class PacMan {
    private static PacMan instance;
    private static Factory factory;
    private static final Map<String, PacManAction> actions = new HashMap<>();
    private final Map<String, LinkedList<String>> queues = new HashMap<>();
    private Config config;

    public interface Factory {
        void run();
    }

    /** Sets how the instance is made once it is first needed. */
    public static void setupFactory(Factory f) {
        factory = f;
    }

    public static synchronized void init(Context context, Config config) {
        if (instance == null) {
            instance = new PacMan();
        }
        instance.config = config;
    }

    public static synchronized PacMan inst() {
        if (instance == null && factory != null) {
            factory.run();
        }
        if (instance == null) {
            instance = new PacMan();
        }
        return instance;
    }

    public static synchronized void registerActions(String key, PacManAction action) {
        actions.put(key, action);
    }

    public synchronized void eat(String key, String event) {
        LinkedList<String> queue = queues.get(key);
        if (queue == null) {
            queue = new LinkedList<>();
            queues.put(key, queue);
        }
        queue.add(event);
        long size = 0;
        for (String e : queue) {
            size += e.length();
        }
        while (config != null && size > config.maxSize() && !queue.isEmpty()) {
            size -= queue.removeFirst().length();
        }
        PacManAction action = actions.get(key);
        int batch = config == null ? 1 : config.batchSize();
        if (action != null && action.actionMode() == PacManAction.MODE_SIZE && queue.size() >= batch) {
            send(key);
        }
    }

    /** The flow under the key is over: what it collected is sent now. */
    public synchronized void gameOver(String key) {
        send(key);
    }

    private void send(String key) {
        LinkedList<String> queue = queues.get(key);
        PacManAction action = actions.get(key);
        if (queue == null || queue.isEmpty() || action == null) {
            return;
        }
        LinkedList<String> batch = new LinkedList<>(queue);
        try {
            if (action.execute(batch)) {
                queue.removeAll(batch);
            }
        } catch (RuntimeException e) {
            if (config != null) {
                config.handleException(e);
            }
        }
    }
}
