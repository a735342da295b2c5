/*
 * Asks the server about a recording stored under given NOS keys, in two requests that share no
 * state. check posts the bucket, video key and face-info key to the check URL and reduces the
 * response body to one Boolean. match posts the face-info key and video key to the validate URL
 * and parses the body into a ServerVerifyResult. Each result is wrapped in a GLResult by
 * HttpUtils.transform and passed to the callback if one was given.
 */
package com.netease.glfacedetect.activity.viewmodel;

import android.text.TextUtils;

import com.netease.glfacedetect.bean.ServerVerifyResult;
import com.netease.glfacedetect.callback.ResultCallback;
import com.netease.glfacedetect.http.HttpConstant;
import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.http.result.GLResp;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.http.result.JsonOrgUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoopUploadViewModel {

    /**
     * 查询NOS的检测结果
     *
     * @param nosBucket   NOS 桶名
     * @param videoNosKey 视频在NOS上的key
     * @param faceInfoKey 人脸关键信息在NOS上的key
     * @param callback    回调
     */
    public void check(String nosBucket, String videoNosKey, String faceInfoKey, final ResultCallback<GLResult<Boolean>> callback) {
        Map<String, Object> checkMap = new HashMap<>();
        // These keys are the parameter names sent to the server; the three values go in as given,
        // nulls included.
        checkMap.put("nosBucket", nosBucket);
        checkMap.put("videoNosKey", videoNosKey);
        checkMap.put("faceInfoKey", faceInfoKey);
        HttpUtils.postHttps(HttpConstant.getUrlCheck(), checkMap, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(GLResp result) {
                GLResult<Boolean> checkResult = HttpUtils.transform(result, new HttpUtils.Processor<Boolean>() {
                    @Override
                    public Boolean handle(String result) {
                        // An empty or null body, a body that is not a JSON object, and an object
                        // without checkResult all give false. The Boolean alone therefore cannot
                        // tell a missing answer from a negative one.
                        if (TextUtils.isEmpty(result)) {
                            return false;
                        }
                        JSONObject jsonObject = JsonOrgUtils.createJsonObject(result);
                        if (null == jsonObject || !jsonObject.has("checkResult")) {
                            return false;
                        }
                        // Only a parsed object that has a checkResult field reaches
                        // JsonOrgUtils.getBoolean.
                        return JsonOrgUtils.getBoolean(jsonObject, "checkResult");
                    }
                });
                if (null != callback) {
                    callback.onResult(checkResult);
                }
            }
        });
    }

    /**
     * 查询比对的结果
     *
     * @param faceVideoNosKey 视频在NOS上的key
     * @param faceInfoKey     人脸关键信息在NOS上的key
     * @param callback        回调
     */
    public void match(String faceVideoNosKey, String faceInfoKey, final ResultCallback<GLResult<ServerVerifyResult>> callback) {
        Map<String, Object> matchMap = new HashMap<>();
        // match sends the video key under faceVideoNosKey, while check sends it under videoNosKey.
        matchMap.put("faceInfoKey", faceInfoKey);
        matchMap.put("faceVideoNosKey", faceVideoNosKey);
        HttpUtils.postHttps(HttpConstant.getUrlValidate(), matchMap, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(GLResp result) {
                GLResult<ServerVerifyResult> matchResult = HttpUtils.transform(result, new HttpUtils.Processor<ServerVerifyResult>() {
                    @Override
                    public ServerVerifyResult handle(String result) {
                        // Field parsing and the defaults for absent keys are handled in
                        // ServerVerifyResult.build.
                        return ServerVerifyResult.build(result);
                    }
                });
                if (null != callback) {
                    callback.onResult(matchResult);
                }
            }
        });
    }
}
