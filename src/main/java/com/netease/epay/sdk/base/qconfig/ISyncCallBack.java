package com.netease.epay.sdk.base.qconfig;

/** Told when a config sync has answered. */
public interface ISyncCallBack {
    void success(SdkDmConfigs response);
}
