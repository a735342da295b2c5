package com.valtetor.cloud.game.utils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Uids whose sessions were left running in the background when the user switched game.
 */
public final class UidStore {

    private static final UidStore INSTANCE = new UidStore();
    private final Set<String> uids = new LinkedHashSet<>();

    public static UidStore getInstance() {
        return INSTANCE;
    }

    public synchronized void add(String uid) {
        uids.add(uid);
    }

    public synchronized void remove(String uid) {
        uids.remove(uid);
    }

    public synchronized void clear() {
        uids.clear();
    }
}
