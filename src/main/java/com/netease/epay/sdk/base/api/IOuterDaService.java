package com.netease.epay.sdk.base.api;

/**
 * The host's event tracking, used when the SDK runs as a plug-in of the wallet app.
 */
public interface IOuterDaService {
    void trackEvent(String eventId, String orderId, String value);
}
