package com.telderex.message.task;

import android.app.Activity;
import android.content.Intent;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.sdk.YiKeManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageTaskAdapter implements MessageTask {

    public int retryCount = 0;

    @Override
    public void handle(Activity activity, String json) throws JSONException {
        // no implement
    }

    @Override
    public void handle(Activity activity, JSONObject json) throws JSONException {
        // no implement
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    public void sendWithRetry(String content) {
        String tag = "YIKE.MessageTaskAdapter";
        LogUtil.d(tag, "Before sending: " + content);
        YiKeManager.getYiKeMessenger().sendMessage(content, (bSuccess, mid) -> {
            LogUtil.d(tag, "bSuccess: " + bSuccess + " mid: " + mid);
            if (bSuccess) {
                LogUtil.d(tag, "Sending Succeeded: " + content);
            } else {
                if (retryCount < 3) {
                    LogUtil.d(tag, "try retry count: " + retryCount);
                    sendWithRetry(content);
                    retryCount++;
                    return;
                } else {
                    LogUtil.d(tag, "Exceed RetryMax is 3, Sending Fail");
                }
            }
            retryCount = 0;
        });
    }
}
