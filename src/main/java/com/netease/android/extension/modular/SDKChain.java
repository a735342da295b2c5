/*
 * Runs a list of modules in order. Each proceed call launches the module at index and hands it a
 * new chain pointing at index + 1, so the next module launches only if that chain's proceed is
 * called. Once index reaches the list size, proceed returns without doing anything.
 */
package com.netease.android.extension.modular;

import java.util.List;

public class SDKChain<Config> implements SDKModule.Chain<Config> {

    private List<SDKModule<Config>> modules;
    private int index;
    private Config config;

    public SDKChain(List<SDKModule<Config>> modules,
                    int index,
                    Config config) {
        this.modules = modules;
        this.index = index;
        this.config = config;
    }

    @Override
    public Config config() {
        return config;
    }

    @Override
    public void proceed(SDKLaunchMode launchMode, Config config) throws Exception {
        if (index >= modules.size()) {
            return;
        }
        // The config passed to proceed, not this chain's own, goes into the next chain, so later
        // modules see whatever config is handed down.
        SDKChain<Config> next = new SDKChain<Config>(modules, index + 1, config);
        SDKModule<Config> module = modules.get(index);
        module.onLaunch(launchMode, next);
    }
}
