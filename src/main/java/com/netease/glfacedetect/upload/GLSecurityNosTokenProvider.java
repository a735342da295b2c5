/*
 * Supplies upload tokens by posting a one-item token request with the file's size, MIME type and
 * derived suffix to the token endpoint. The reply is parsed into NosTokenInfo and passed to the
 * caller's getter. The class also builds the public URL of an uploaded object from its bucket and
 * name.
 */
package com.netease.glfacedetect.upload;

import android.text.TextUtils;

import com.netease.glfacedetect.http.HttpConstant;
import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.http.result.GLProtoResult;
import com.netease.glfacedetect.http.result.GLResp;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.http.result.JsonOrgUtils;
import com.netease.glfacedetect.upload.nos.NosTokenInfo;
import com.netease.glfacedetect.upload.nos.SecurityNosTokenProvider;
import com.netease.glfacedetect.utils.FileUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GLSecurityNosTokenProvider extends SecurityNosTokenProvider {

    private static final String TAG = "GLSecurityNosTokenProvider";

    @Override
    public String toNosUrl(NosTokenInfo nosTokenInfo) {
        // The URL is a fixed CDN base followed by the bucket, then the object name.
        return String.format("https://cdn.example/%s/%s", nosTokenInfo.getBucket(), nosTokenInfo.getName());
    }

    @Override
    public void pickNewApiToken(final UploadInfo uploadInfo, final AsyncTokenGetter tokenGetter) {
        // With no getter there is no one to notify, so no request is made. A null UploadInfo is
        // answered at once with an UNKNOWN result and a null UploadInfo.
        if (tokenGetter == null) {
            return;
        }
        if (uploadInfo == null) {
            GLResult<NosTokenInfo> error = new GLResult<>(GLProtoResult.UNKNOWN);
            tokenGetter.onToken(null, error);
            return;
        }
        JSONArray tokenRequestList = new JSONArray();
        JSONObject item = new JSONObject();
        // The size is sent as a decimal string; for example, a 1048576-byte file becomes
        // "1048576".
        long size = FileUtil.getFileSize(uploadInfo.getFilePath());
        JsonOrgUtils.putString(item, "fileSize", "" + size);
        JsonOrgUtils.putString(item, "contentType", uploadInfo.getMimeType());
        // suffix is sent only when getSuffix yields a non-empty value.
        String suffix = getSuffix(uploadInfo.getMimeType());
        if (!TextUtils.isEmpty(suffix)) {
            JsonOrgUtils.putString(item, "suffix", suffix);
        }

        tokenRequestList.put(item);
        JSONObject data = new JSONObject();
        JsonOrgUtils.putObject(data, "tokenRequestList", tokenRequestList);
        JsonOrgUtils.putString(data, "usageType", "FACE_VIDEO_UPLOAD");
        HttpUtils.postHttps(HttpConstant.getUrlNosToken(), data.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onResult(GLResp resp) {
                // HttpUtils.transform runs the reply body through NosTokenInfo.build into a
                // GLResult. The original UploadInfo is passed back so the caller can match the
                // token to its file.
                GLResult<NosTokenInfo> result = HttpUtils.transform(resp, new HttpUtils.Processor<NosTokenInfo>() {
                    @Override
                    public NosTokenInfo handle(String result) {
                        return NosTokenInfo.build(result);
                    }
                });
                if (tokenGetter != null) {
                    tokenGetter.onToken(uploadInfo, result);
                }
            }
        });
    }

    private static Map<String, String> sMimeTypeToSuffixMap;

    static {
        sMimeTypeToSuffixMap = new HashMap<>();
        // Explicit suffixes for types whose subtype is not the file extension; any other type
        // falls back to its subtype.
        sMimeTypeToSuffixMap.put("audio/mpeg", "mp3");
    }

    /**
     * Examples: "audio/mpeg" gives "mp3" from the table and "video/mp4" gives "mp4" from the
     * split. "video" or "a/b/c" give "" because the split does not yield exactly two parts.
     */
    private String getSuffix(String mimeType) {
        try {
            if (TextUtils.isEmpty(mimeType)) {
                return "";
            }
            if (sMimeTypeToSuffixMap.containsKey(mimeType)) {
                return sMimeTypeToSuffixMap.get(mimeType);
            }
            String[] split = mimeType.split("/");
            if (split == null || split.length != 2) {
                return "";
            }
            return split[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
