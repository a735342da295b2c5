package com.telderex.message.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.draletro.play.sdk.APIFactory;
import com.draletro.play.sdk.OnFileDataCallBack;
import com.ralmevex.common.utils.LogUtil;
import com.telderex.message.task.MessageTaskAdapter;

import java.io.File;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchronizationFileTask extends MessageTaskAdapter {

    @Override
    public void handle(Activity activity, String json) throws JSONException {
        JSONObject message = new JSONObject(json);
        JSONObject operationData = message.optJSONObject("operationData");
        if (operationData == null) {
            return;
        }

        JSONArray file_paths = operationData.optJSONArray("file_paths");
        if (file_paths == null) {
            return;
        }

        for (int i = 0; i < file_paths.length(); i++) {
            String filePath = file_paths.optString(i);
            LogUtil.d("YIKE.MessageTaskAdapter", "SynchronizationFileMessageTask filePath : " + filePath);
            if (TextUtils.isEmpty(filePath)) {
                continue;
            }

            File file = new File(filePath);
            APIFactory.createILightPlay().getFileData(file.getName(), filePath, new OnFileDataCallBack() {
                @Override
                public void onDownloadResult(InputStream inputStream) {
                    LogUtil.d("YIKE.MessageTaskAdapter", "SynchronizationFileMessageTask download success");
                }

                @Override
                public void onFailed(String error) {
                    LogUtil.d("YIKE.MessageTaskAdapter", "SynchronizationFileMessageTask onFailed: " + error);
                }

                @Override
                public void onSuccess(String url) {
                    LogUtil.d("YIKE.MessageTaskAdapter", "SynchronizationFileMessageTask File saved successfully: " + url);
                }
            });
        }
    }
}
