package com.netease.ntunisdk.ngplugin.common;

/**
 * Names the plugin whose skin and texts a screen or dialog takes.
 */
public class PluginHandler {
    private final String name;

    public PluginHandler(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
