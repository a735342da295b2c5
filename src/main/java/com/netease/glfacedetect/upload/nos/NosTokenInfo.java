package com.netease.glfacedetect.upload.nos;

import android.text.TextUtils;

import com.netease.glfacedetect.http.result.JsonOrgUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The upload token the server hands out for one file: the bucket and object name to upload to,
 * the token that allows it and the address the file can be read from.
 */
public class NosTokenInfo {
    private String bucket;
    private String name;
    private String token;
    private String previewUrl;

    /**
     * The server answers the token request list with a list of tokens; the first is this file's.
     * Returns null when there is none.
     */
    public static NosTokenInfo build(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            JSONArray list = new JSONArray(value);
            JSONObject item = list.optJSONObject(0);
            if (item == null) {
                return null;
            }
            NosTokenInfo info = new NosTokenInfo();
            info.bucket = JsonOrgUtils.getString(item, "bucket");
            info.name = JsonOrgUtils.getString(item, "objectName");
            info.token = JsonOrgUtils.getString(item, "token");
            info.previewUrl = JsonOrgUtils.getString(item, "previewUrl");
            return TextUtils.isEmpty(info.token) ? null : info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getBucket() {
        return bucket;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }
}
