/*
 * Mutable holder for one configuration entry; the key-only constructor sets nameOnly to true, the
 * key-value constructor stores the value and sets it false.
 */
package com.netease.ntunisdk.unifix.view;

public final class ConfigEntry {
    public String label;
    public String name;
    public boolean nameOnly;
    public boolean selected;
    public String subtitle;
    public String value;
    public boolean visible;

    public ConfigEntry(String key) {
        this.name = key;
        this.nameOnly = true;
    }

    public ConfigEntry(String key, String value) {
        this.name = key;
        this.value = value;
        this.nameOnly = false;
    }
}
