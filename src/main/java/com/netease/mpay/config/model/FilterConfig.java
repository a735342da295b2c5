/*
 * Stores a level, two flags, a label, and allowed and blocked string lists under keys "0" to "5",
 * and offers membership checks and additions on both lists. copy gives a config whose lists change
 * independently of the original.
 */
package com.netease.mpay.config.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterConfig extends ConfigBase {

    public int level = 0;
    public boolean flagB = false;
    public String label = null;
    public boolean flagD = false;
    private ArrayList<String> allowed = new ArrayList<String>();
    private ArrayList<String> blocked = new ArrayList<String>();

    public FilterConfig() {
    }

    @Override
    void save(HashMap<String, String> map) {
        // A null list is skipped, so its key is left out of the map.
        if (allowed != null) {
            putList(map, "0", allowed, ListKind.DEFAULT);
        }

        if (blocked != null) {
            putList(map, "5", blocked, ListKind.DEFAULT);
        }

        putBoolean(map, "1", flagB);
        putBoolean(map, "2", flagD);
        putString(map, "3", label);
        putInt(map, "4", level);
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        allowed = getStringList(map, "0", ListKind.DEFAULT);
        flagB = getBoolean(map, "1");
        flagD = getBoolean(map, "2");
        label = getString(map, "3");
        level = optInt(map, "4", 0);
        blocked = getStringList(map, "5", ListKind.DEFAULT);
    }

    /**
     * Linear scan using TextUtils.equals, so a null value matches a null entry.
     */
    public boolean containsAllowed(String value) {
        for (String i : allowed) {
            if (TextUtils.equals(i, value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ConfigBase copy() {

        // The clone shares both lists with this object; replacing them with new lists keeps edits
        // to the copy apart. Returns null if cloning fails.
        FilterConfig copy = (FilterConfig) cloneConfig();
        if(copy!=null){
            if(allowed!=null){
                copy.allowed = new ArrayList<>(allowed);
            }
            if(blocked!=null){
                copy.blocked = new ArrayList<>(blocked);
            }
        }
        return copy;
    }

    public void addAllowed(String value) {
        allowed.add(value);
    }

    public boolean containsBlocked(String value) {
        for (String i : blocked) {
            if (TextUtils.equals(i, value)) {
                return true;
            }
        }
        return false;
    }

    public void addBlocked(String value) {
        blocked.add(value);
    }

}
