package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPIBuilder;

/**
 * Works on a call's result before the caller gets it (saves accounts, builds ticket URLs); true
 * stops the later handlers.
 */
public abstract class ResultHandler {
    public abstract boolean handle(Object result, URSAPIBuilder builder, int count, Object meta);
}
