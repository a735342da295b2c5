package com.netease.loginapi.expose;

/**
 * Marks the login SDK's public types, whose names must be kept when the SDK is shrunk.
 */
public interface Reserved {
}
