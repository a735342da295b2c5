/*
 * Holds one ordered list of session uids in memory, filled from preferences on first use and
 * written back as one comma-joined string after each change. Every public read and write runs
 * under the instance lock, and readers get copies or single values, never the live list. Duplicate
 * and empty uids are not added.
 */
package com.valtetor.cloud.game.utils;

import com.blankj.utilcode.util.SPUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game sessions opened side by side ("multi-open"), by uid, in the order they were opened;
 * kept across starts.
 */
public final class MultiOpenManager {

    private static final String KEY = "sp_multi_open_uid_list";
    private static final MultiOpenManager INSTANCE = new MultiOpenManager();
    private final List<String> uids = new ArrayList<>();
    /**
     * Set on the first list() call so the stored string is parsed only once per process.
     */
    private boolean loaded;

    public static MultiOpenManager getInstance() {
        return INSTANCE;
    }

    private synchronized List<String> list() {
        if (!loaded) {
            loaded = true;
            String saved = SPUtils.getInstance().getString(KEY, "");
            // Empty pieces are dropped, so an empty stored string gives an empty list; e.g. "a,b"
            // gives [a, b].
            for (String uid : saved.split(",")) {
                if (!uid.isEmpty()) {
                    uids.add(uid);
                }
            }
        }
        return uids;
    }

    /**
     * Called only from synchronized methods after a change; it takes no lock itself.
     */
    private void save() {
        SPUtils.getInstance().put(KEY, android.text.TextUtils.join(",", uids));
    }

    public synchronized List<String> getUidList() {
        return Collections.unmodifiableList(new ArrayList<>(list()));
    }

    public synchronized String getUid(int index) {
        List<String> l = list();
        // An out-of-range index gives an empty string rather than throwing.
        return index >= 0 && index < l.size() ? l.get(index) : "";
    }

    /**
     * A session of this uid reached play on cloud instance cid.
     */
    public synchronized void record(String uid, String cid) {
        if (uid == null || uid.isEmpty() || list().contains(uid)) {
            return;
        }
        uids.add(uid);
        save();
    }

    public synchronized void remove(String uid) {
        if (list().remove(uid)) {
            save();
        }
    }

    public void removeUid(String uid) {
        remove(uid);
    }

    public synchronized void removeAt(int index) {
        if (index >= 0 && index < list().size()) {
            uids.remove(index);
            save();
        }
    }

    public void removeUidAt(int index) {
        removeAt(index);
    }
}
