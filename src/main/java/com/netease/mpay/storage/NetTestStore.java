/*
 * Keeps one NetTestRecord per store key in a static map. Every instance with the same key sees the
 * same record for the life of the process, and nothing is written to disk.
 */
package com.netease.mpay.storage;

import com.netease.mpay.config.model.NetTestRecord;

import java.util.HashMap;

/**
 * A game's failed config reads of this run, counted toward offering the network test.
 */
public class NetTestStore {
    private static final HashMap<String, NetTestRecord> records = new HashMap<String, NetTestRecord>();
    private final String storeKey;

    public NetTestStore(String storeKey) {
        this.storeKey = storeKey;
    }

    public NetTestRecord getRecord() {
        synchronized (records) {
            NetTestRecord record = records.get(storeKey);
            // The first request creates and registers the record, so changes made to the returned
            // object stick without calling save; clear makes the next request start fresh.
            if (record == null) {
                record = new NetTestRecord();
                records.put(storeKey, record);
            }
            return record;
        }
    }

    public void save(NetTestRecord record) {
        synchronized (records) {
            records.put(storeKey, record);
        }
    }

    public void clear() {
        synchronized (records) {
            records.remove(storeKey);
        }
    }
}
