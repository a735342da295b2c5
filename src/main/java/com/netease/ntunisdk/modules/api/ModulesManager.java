package com.netease.ntunisdk.modules.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of SDK modules (such as "deviceInfo") that callers reach by name. This build
 * carries no module, so a call to one answers "" and callers use the system APIs instead.
 */
public final class ModulesManager {
    private static final ModulesManager INSTANCE = new ModulesManager();

    private final Map<String, List<ModulesCallback>> callbacks = new HashMap<String, List<ModulesCallback>>();
    private Context context;

    public static ModulesManager getInst() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public String extendFunc(String caller, String moduleName, String json) {
        return "";
    }

    public synchronized void addModuleCallback(String caller, boolean keep, String moduleName, ModulesCallback callback) {
        List<ModulesCallback> list = callbacks.get(moduleName);
        if (list == null) {
            list = new ArrayList<ModulesCallback>();
            callbacks.put(moduleName, list);
        }
        list.add(callback);
    }
}
