package com.netease.loginapi;

/** A call made for the product's config. */
public abstract class BaseTask implements ApiCall {
    public final NEConfig config;

    public BaseTask(NEConfig config) {
        this.config = config;
    }
}
