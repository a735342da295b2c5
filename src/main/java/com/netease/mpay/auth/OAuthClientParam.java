package com.netease.mpay.auth;

/**
 * The client settings a third-party login channel needs (app key and the like).
 */
public interface OAuthClientParam {
    boolean isValid();
}
