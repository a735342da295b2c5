package com.netease.epay.sdk.controller;

/**
 * Receives a controller's result when it was started with a callback instead of exiting the SDK.
 */
public interface ControllerCallback {
    void dealResult(ControllerResult result);
}
