/*
 * Shared process-wide ping state, created lazily under a class lock: the current target session,
 * last round-trip time, notification window start and the formatted time of each response.
 */
package com.draletro.impl.ping;

import java.util.concurrent.CopyOnWriteArrayList;

public final class PingManager {
    public static PingManager instance;

    public long startTime;
    public PingSession target;
    public float lastRtt;
    public final CopyOnWriteArrayList<String> results = new CopyOnWriteArrayList<>();

    public static synchronized PingManager getInstance() {
        if (instance == null) {
            instance = new PingManager();
        }
        return instance;
    }

    public interface PingListener {
    }
}
