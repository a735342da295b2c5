package com.netease.mpay.config.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user centre the server gives an account: its entries in order, each named by an id. The
 * user centre page handles some ids itself ("forum", "deposit", "guest_bind", "mail", "logout",
 * "qrcode") and opens any other id as a web address; a game's user-centre entry key is matched
 * against the same ids.
 */
public class UserCenterInfo extends ConfigBase {

    /**
     * One entry: its id, the title shown under its icon, and the icon's address.
     */
    public static class Entry extends BaseRecord {
        public String id;
        public String title;
        public String iconUrl;

        @Override
        void save(HashMap<String, String> map) {
            putString(map, "0", id);
            putString(map, "1", title);
            putString(map, "2", iconUrl);
        }

        @Override
        void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
            id = getString(map, "0");
            title = getString(map, "1");
            iconUrl = getString(map, "2");
        }
    }

    public ArrayList<Entry> entries = new ArrayList<Entry>();

    @Override
    void save(HashMap<String, String> map) {
        putList(map, "0", entries, ListKind.DEFAULT);
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        ArrayList<Entry> loaded = getRecordList(map, "0", ListKind.DEFAULT, new ConfigLoader<Entry>() {
            @Override
            public Entry create(LoadParams params) {
                return new Entry();
            }
        }, params);
        entries = loaded == null ? new ArrayList<Entry>() : loaded;
    }

    @Override
    public ConfigBase copy() {
        UserCenterInfo copy = (UserCenterInfo) cloneConfig();
        if (copy != null) {
            copy.entries = entries == null ? null : new ArrayList<Entry>(entries);
        }
        return copy;
    }
}
