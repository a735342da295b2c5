package com.netease.mpay.config.model;

import java.util.HashMap;

/**
 * The guest's save-picture guide: whether the picture was saved, whether the guide was shown or
 * dismissed, and when it was last shown.
 */
public class GuideRecord extends BaseRecord {
    public boolean saved;
    public boolean shown;
    public boolean dismissed;
    public long lastShownTime;

    @Override
    void save(HashMap<String, String> map) {
        putBoolean(map, "0", saved);
        putBoolean(map, "1", shown);
        putBoolean(map, "2", dismissed);
        putLong(map, "3", lastShownTime);
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        saved = getBoolean(map, "0");
        shown = getBoolean(map, "1");
        dismissed = getBoolean(map, "2");
        lastShownTime = optLong(map, "3", 0);
    }
}
