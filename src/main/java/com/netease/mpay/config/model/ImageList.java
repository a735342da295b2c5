/*
 * Keeps the image cache's list of key and fingerprint pairs as flat map entries: a count under
 * "n", then "k0", "f0", "k1", "f1" and so on.
 */
package com.netease.mpay.config.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The images the image cache holds.
 */
public class ImageList extends BaseRecord {
    public ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();

    @Override
    void save(HashMap<String, String> map) {
        // A null list saves as count 0.
        int count = images == null ? 0 : images.size();
        putInt(map, "n", count);
        for (int i = 0; i < count; i++) {
            putString(map, "k" + i, images.get(i).key);
            putString(map, "f" + i, images.get(i).fingerprint);
        }
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        images = new ArrayList<ImageInfo>();
        // The stored count decides how many pairs are read; a missing "n" gives 0 and an empty
        // list. For example, n=2 reads k0, f0, k1 and f1.
        int count = getInt(map, "n", 0);
        for (int i = 0; i < count; i++) {
            ImageInfo info = new ImageInfo();
            info.key = getString(map, "k" + i);
            info.fingerprint = getString(map, "f" + i);
            images.add(info);
        }
    }
}
