package com.netease.loginapi;

/** A product's config together with the app context reports are made in. */
public final class ProductSession {
    public static android.content.Context context;
    public final NEConfig config;

    private ProductSession(NEConfig config) {
        this.config = config;
    }

    public static ProductSession of(String product) {
        return new ProductSession(URSdk.getConfig(product));
    }
}
