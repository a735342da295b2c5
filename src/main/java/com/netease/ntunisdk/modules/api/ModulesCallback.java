package com.netease.ntunisdk.modules.api;

/**
 * Receives what a module sends back on its own.
 */
public interface ModulesCallback {
    void extendFuncCallback(String moduleName, String command, String param);
}
