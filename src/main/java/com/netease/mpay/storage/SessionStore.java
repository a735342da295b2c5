/*
 * Keeps sessions in a static map from store key to a map from uid to session. The sessions are
 * held in memory only and shared by all instances, and the lock on the outer map guards both
 * levels.
 */
package com.netease.mpay.storage;

import com.netease.mpay.storage.model.Session;

import java.util.HashMap;

/**
 * The channel sessions of a game's accounts in this run, by uid.
 */
public class SessionStore {
    private static final HashMap<String, HashMap<String, Session>> sessions = new HashMap<String, HashMap<String, Session>>();
    private final String storeKey;

    public SessionStore(String storeKey) {
        this.storeKey = storeKey;
    }

    public Session get(String uid) {
        synchronized (sessions) {
            HashMap<String, Session> map = sessions.get(storeKey);
            // Null when this game has no sessions yet or the uid has none.
            return map == null ? null : map.get(uid);
        }
    }

    public void put(String uid, Session session) {
        synchronized (sessions) {
            HashMap<String, Session> map = sessions.get(storeKey);
            if (map == null) {
                map = new HashMap<String, Session>();
                sessions.put(storeKey, map);
            }
            // A second put for the same uid replaces the earlier session; nothing here ever
            // removes entries.
            map.put(uid, session);
        }
    }
}
