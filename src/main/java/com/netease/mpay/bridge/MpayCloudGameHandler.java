package com.netease.mpay.bridge;

/**
 * What the cloud-play host registers with MPayBridge to tell the SDK about the player's session
 * (client ip, cloud id, source, uid, device id, extra data), value by key.
 */
public interface MpayCloudGameHandler {
    String getValue(String key);
}
