/*
 * Contract shared by the audio and video bridges for JSON commands and for opening the SDK.
 */
package com.netease.ccrlsdk.utils.sdkbridge;

import org.json.JSONException;
import org.json.JSONObject;

public interface SDKController {

    String controllSDK(JSONObject jsonObject) throws JSONException;

    void openMainActivity();

    void openSDK(boolean isOpenedMainActivity);

}
