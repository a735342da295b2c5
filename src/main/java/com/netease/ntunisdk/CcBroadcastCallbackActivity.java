/*
 * Receives an incoming link, either on first launch or through onNewIntent when an existing
 * instance is reused. It packs the link's data URL into a JSON request for the CC record-live SDK,
 * logs the SDK's reply and closes itself.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CcBroadcastCallbackActivity extends Activity {

    private static final String TAG = "Unisdk CcBroadcastCallbackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        UniSdkUtils.i(TAG, "onCreate: " + savedInstanceState + "/" + intent);
        handleAndFinish(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UniSdkUtils.i(TAG, "onNewIntent: " + intent);
        handleAndFinish(intent);
    }

    /**
     * Shared by both entry points. finish() runs after the try block, so the activity closes even
     * when building the JSON fails and the SDK is never called.
     */
    private void handleAndFinish(Intent data) {

        UniSdkUtils.i(TAG, "handleAndFinish");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("func", "intentWithOpenUrl");
            // putOpt skips the key when the intent has no data URI, since getDataString then
            // returns null.
            jsonObject.putOpt("url", data.getDataString());
            jsonObject.putOpt("methodId", "ccVideoLiveConvertor");
            jsonObject.putOpt("channel", "cc_broadcast_live");
            String result = CCRecordLiveSDKMgr.getInstance().controllSDK(jsonObject.toString());
            UniSdkUtils.i(TAG, "handleAndFinish result = " + result);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "handleAndFinish JSONException : " + e.getMessage());
        }
        finish();
    }
}
