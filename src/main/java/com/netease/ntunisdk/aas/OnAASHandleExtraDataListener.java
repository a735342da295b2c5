/*
 * Declares an asynchronous hook that receives an integer scene key, such as the two KEY_
 * constants, with a string map, and replies through the given callback.
 */
package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;

import java.util.Map;

public interface OnAASHandleExtraDataListener {
    String SCENE = "scene";
    String URL = "url";
    int KEY_GET_APPEAL_URL = 1;
    int KEY_OPEN_WEBVIEW_WITH_URL = 2;

    void onHandleExtraDataAsync(int sceneKey, Map<String, String> extraMsg, NtSdkTagParser.OnHandleExtraDataCallback callback);
}
