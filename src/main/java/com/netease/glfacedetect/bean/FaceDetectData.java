/*
 * Carries a token and an ext map, built through Builder or copied from another instance with from.
 * from replaces both fields: a null source clears them, otherwise it copies the token and copies
 * the ext entries into this instance's own map. Later puts or removals on the source map therefore
 * do not show here, though the entry values themselves are shared.
 */
package com.netease.glfacedetect.bean;

import com.netease.glfacedetect.http.result.JsonOrgUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FaceDetectData {

    public String token;
    public Map<String, Object> ext = new HashMap<>();

    public void from(FaceDetectData faceDetectData) {
        if (null == faceDetectData) {
            token = null;
            if (null != ext) {
                ext.clear();
            }
            return;
        }
        token = faceDetectData.token;
        // ext is public and may have been set to null, so it is recreated before the copy.
        if (null == ext) {
            ext = new HashMap<>();
        }
        ext.clear();
        if (null != faceDetectData.ext) {
            try {
                ext.putAll(faceDetectData.ext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class Builder {
        private FaceDetectData data;

        public Builder() {
            data = new FaceDetectData();
        }

        public Builder setToken(String token) {
            data.token = token;
            return this;
        }

        public Builder setExt(JSONObject ext) {
            // A null argument leaves the current ext untouched; otherwise ext is cleared first, so
            // a failed conversion leaves it empty rather than holding old entries.
            if (null == ext) {
                return this;
            }
            if (null == data.ext) {
                data.ext = new HashMap<>();
            }
            data.ext.clear();
            try {
                Map<String, Object> map = JsonOrgUtils.jsonObject2Map(ext);
                if (null != map) {
                    data.ext.putAll(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Returns the same instance on every call, so setters used after build still change the
         * returned object.
         */
        public FaceDetectData build() {
            return data;
        }
    }
}
