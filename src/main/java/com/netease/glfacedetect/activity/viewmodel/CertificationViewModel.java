/*
 * Sends two HTTPS POST requests and hands each parsed response to the caller's callback.
 * queryRealName builds a map of client type, SDK version, the caller's ext, OS version name and
 * device model. It posts that map to the real-name URL and turns the body into a RealNameResult
 * through HttpUtils.transform. procedureCheck posts an empty map to the procedure-check URL and
 * builds a ProcedureCheckResult the same way. The class keeps no state, so the two calls can run
 * in any order and any number of times.
 */
package com.netease.glfacedetect.activity.viewmodel;

import android.os.Build;

import com.netease.glfacedetect.bean.ProcedureCheckResult;
import com.netease.glfacedetect.bean.RealNameResult;
import com.netease.glfacedetect.callback.ResultCallback;
import com.netease.glfacedetect.http.HttpConstant;
import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.http.result.GLResp;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.utils.DeviceUtils;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;

import java.util.HashMap;
import java.util.Map;

public class CertificationViewModel {

    /**
     * Keys of the queryRealName request map; changing a string changes the parameter name the
     * server receives.
     */
    private static final String KEY_CLIENT_TYPE = "clientType";
    private static final String KEY_SDK_VERSION = "sdkVersion";
    private static final String KEY_EXT = "ext";
    private static final String KEY_OS_VERSION = "osVersion";
    private static final String KEY_MACHINE = "machine";

    /**
     * 查询实名信息
     *
     * @param ext      扩展字段
     * @param callback 回调
     */
    public void queryRealName(String ext, final ResultCallback<GLResult<RealNameResult>> callback) {
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put(KEY_CLIENT_TYPE, GLFaceDetectProfile.getClientType());
        queryMap.put(KEY_SDK_VERSION, GLFaceDetectProfile.getSDKVersion());
        // ext is stored as given, so a null ext still becomes a key with a null value in the
        // HashMap.
        queryMap.put(KEY_EXT, ext);
        queryMap.put(KEY_OS_VERSION, DeviceUtils.getSDKVersionName());
        // Build.MODEL is the device model name reported by the Android platform.
        queryMap.put(KEY_MACHINE, Build.MODEL);
        HttpUtils.postHttps(HttpConstant.getUrlRealName(), queryMap, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(GLResp glResp) {
                // The Processor only turns the body string into a RealNameResult; mapping response
                // codes into the GLResult is left to HttpUtils.transform.
                GLResult<RealNameResult> queryResult = HttpUtils.transform(glResp, new HttpUtils.Processor<RealNameResult>() {
                    @Override
                    public RealNameResult handle(String result) {
                        return RealNameResult.build(result);
                    }
                });
                // With a null callback the result is built and then dropped.
                if (null != callback) {
                    callback.onResult(queryResult);
                }
            }
        });
    }

    /**
     * 过程中检查
     *
     * @param callback 回调
     */
    public void procedureCheck(final ResultCallback<GLResult<ProcedureCheckResult>> callback) {
        // The map stays empty: this check sends no parameters of its own.
        HashMap<String, Object> checkMap = new HashMap<>();
        HttpUtils.postHttps(HttpConstant.getUrlProcedureCheck(), checkMap, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(GLResp result) {
                GLResult<ProcedureCheckResult> checkResult = HttpUtils.transform(result, new HttpUtils.Processor<ProcedureCheckResult>() {
                    @Override
                    public ProcedureCheckResult handle(String result) {
                        // ProcedureCheckResult carries no fields, so the outcome lies only in the
                        // GLResult around it.
                        return ProcedureCheckResult.build(result);
                    }
                });
                if (null != callback) {
                    callback.onResult(checkResult);
                }
            }
        });
    }
}
