/*
 * Base for configs that can copy themselves. cloneConfig makes a shallow field-by-field copy
 * through Object.clone, and a subclass's copy then replaces its mutable members with fresh
 * containers. The static helpers make such container copies.
 */
package com.netease.mpay.config.model;

import com.netease.mpay.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ConfigBase extends BaseRecord implements Cloneable {

    public abstract ConfigBase copy();

    /**
     * Returns null if cloning fails, so every copy method's result can be null.
     */
    protected ConfigBase cloneConfig() {
        try {
            return (ConfigBase) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger2.logException(e);
            return null;
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Each helper returns null for null input. Otherwise it returns a new container that holds the
     * same element references, or for bytes, a clone of the array.
     */
    static HashMap<String, String> copyMap(HashMap<String, String> map) {
        if (map != null) {
            return new HashMap<>(map);
        } else {
            return null;
        }
    }

    static ArrayList<String> copyList(ArrayList<String> list) {
        if (list != null) {
            return new ArrayList<>(list);
        } else {
            return null;
        }
    }

    static byte[] copyBytes(byte[] data) {
        if (data != null) {
            return data.clone();
        } else {
            return null;
        }
    }
}
