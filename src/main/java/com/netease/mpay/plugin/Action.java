package com.netease.mpay.plugin;

/**
 * What a cloud-play executor does for the SDK.
 */
public enum Action {
    LOGIN,
    PAY
}
