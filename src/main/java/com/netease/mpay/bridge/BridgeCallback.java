/*
 * Receives one JSON result object from a bridge call; the object may be null.
 */
package com.netease.mpay.bridge;

import org.json.JSONObject;

public interface BridgeCallback {
    void onResult(JSONObject data);
}
