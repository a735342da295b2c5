package com.netease.mpay.config.model;

import java.util.HashMap;

/**
 * Failed config reads counted toward offering the network test, within an interval (milliseconds)
 * that starts at the first of them.
 */
public class NetTestRecord extends BaseRecord {
    public int attempts;
    public long firstAttemptTime;

    public void recordAttempt(long now, long interval) {
        if (attempts == 0 || now - firstAttemptTime > interval) {
            attempts = 0;
            firstAttemptTime = now;
        }
        attempts++;
    }

    @Override
    void save(HashMap<String, String> map) {
        putInt(map, "0", attempts);
        putLong(map, "1", firstAttemptTime);
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        attempts = optInt(map, "0", 0);
        firstAttemptTime = optLong(map, "1", 0);
    }
}
