/*
 * Declares an async hand-off of a scene code and string map, plus the map keys and scene codes
 * used with it.
 */
package com.netease.mpay.aas.origin;

import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;

import java.util.Map;

public interface OnAASHandleExtraDataListener {
    String SCENE = "scene";
    String URL = "url";

    int KEY_GET_APPEAL_URL = 1;

    int KEY_OPEN_WEBVIEW_WITH_URL = 2;

    void onHandleExtraDataAsync(int scene, Map<String, String> data, NtSdkTagParser.OnHandleExtraDataCallback onHandleExtraDataCallback);
}
