/*
 * Handles a cloud-game message by opening operationData.url with a browsable view intent from the
 * given activity. A missing operationData or an empty url does nothing, and only the empty url is
 * logged.
 */
package com.telderex.message.handler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.message.task.MessageTaskAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the link the cloud game sends (operationData.url) in the phone's browser.
 */
public class JumpBrowserTask extends MessageTaskAdapter {

    @Override
    public void handle(Activity activity, String json) throws JSONException {
        // Malformed JSON throws JSONException to the caller, while the fields below are read
        // leniently.
        JSONObject message = new JSONObject(json);
        JSONObject operationData = message.optJSONObject("operationData");
        if (operationData == null) {
            return;
        }

        String url = operationData.optString("url");
        if (TextUtils.isEmpty(url)) {
            LogUtil.d("YIKE.MessageTaskAdapter", "JumpBrowserTask url is empty");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // CATEGORY_BROWSABLE restricts matching to activities that accept links from a browser;
        // when none match, the failure is logged instead of escaping the handler.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.d("YIKE.MessageTaskAdapter", "JumpBrowserTask no browser: " + url);
        }
    }
}
