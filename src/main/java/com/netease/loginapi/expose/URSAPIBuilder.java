/*
 * Holds one SDK call's settings and hands them to URSAPIImpl through build(). A config passed to
 * config() is used as given; otherwise getConfig looks one up from the product name the first time
 * it is asked and keeps it.
 */
package com.netease.loginapi.expose;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSAPIImpl;
import com.netease.loginapi.URSdk;

/** One call's settings: the product (or its config), the callback and the progress listener. */
public class URSAPIBuilder {
    private final String product;
    private final URSAPICallback callback;
    private NEConfig config;
    private Progress progress;

    public URSAPIBuilder(String product, URSAPICallback callback) {
        this.product = product;
        this.callback = callback;
    }

    public URSAPIBuilder config(NEConfig config) {
        this.config = config;
        return this;
    }

    public URSAPIBuilder setProgress(Progress progress) {
        this.progress = progress;
        return this;
    }

    public NEConfig getConfig() {
        // With neither a config nor a product, this returns null.
        if (config == null && product != null) {
            config = URSdk.getConfig(product);
        }
        return config;
    }

    public URSAPICallback getCallback() {
        return callback;
    }

    public Progress getProgress() {
        return progress;
    }

    public URSAPIImpl build() {
        return new URSAPIImpl(this);
    }
}
