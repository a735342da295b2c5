/*
 * Holds what a game's exit screen shows plus an account name and the accounts a login reported as
 * bound, kept as a string map. save writes each field under a fixed key "0" to "3" and load reads
 * the same keys back. copy returns a clone whose two lists are new ArrayLists holding the original
 * records. After a load, entries is never null, but bindList may be.
 */
package com.netease.mpay.config.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the exit screen of a game product shows (its image entries) and the accounts a login
 * reported as bound elsewhere.
 */
public class ExitInfo extends ConfigBase {

    /**
     * An account the server reported in a login's bind list.
     */
    public static class BindItem extends BaseRecord {
        public String name;

        @Override
        void save(HashMap<String, String> map) {
            putString(map, "0", name);
        }

        @Override
        void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
            name = getString(map, "0");
        }
    }

    /**
     * One image of the exit screen.
     */
    public static class Entry extends BaseRecord {
        public String imageUrl;

        @Override
        void save(HashMap<String, String> map) {
            putString(map, "0", imageUrl);
        }

        @Override
        void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
            imageUrl = getString(map, "0");
        }
    }

    public String key;
    public String accountName;
    public ArrayList<BindItem> bindList;
    public ArrayList<Entry> entries = new ArrayList<Entry>();

    @Override
    void save(HashMap<String, String> map) {
        putString(map, "0", key);
        putString(map, "1", accountName);
        putList(map, "2", bindList, ListKind.DEFAULT);
        putList(map, "3", entries, ListKind.DEFAULT);
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        key = getString(map, "0");
        accountName = getString(map, "1");
        // bindList keeps whatever getRecordList returns, null included; entries below does not.
        bindList = getRecordList(map, "2", ListKind.DEFAULT, new ConfigLoader<BindItem>() {
            @Override
            public BindItem create(LoadParams params) {
                return new BindItem();
            }
        }, params);
        ArrayList<Entry> loaded = getRecordList(map, "3", ListKind.DEFAULT, new ConfigLoader<Entry>() {
            @Override
            public Entry create(LoadParams params) {
                return new Entry();
            }
        }, params);
        // A null result from getRecordList becomes an empty list, so code reading entries after a
        // load needs no null check.
        entries = loaded == null ? new ArrayList<Entry>() : loaded;
    }

    @Override
    public ConfigBase copy() {
        ExitInfo copy = (ExitInfo) cloneConfig();
        if (copy != null) {
            // Only the lists are new; the BindItem and Entry records inside them are the same
            // objects as the original's, so editing a record changes both copies.
            copy.bindList = bindList == null ? null : new ArrayList<BindItem>(bindList);
            copy.entries = entries == null ? null : new ArrayList<Entry>(entries);
        }
        return copy;
    }
}
