/*
 * Runs a face verification in two stages. A RealNameVerifyTask first gets a token from the server,
 * and that token then starts GLFaceDetectSDK detection, whose result goes to a FaceVerifyCallback.
 * The scene and faceData fields are state shared between the chained setters (withRegisterData,
 * withCustomVerifyData, applyScene) and verify. They must be set before verify, which reads them
 * when it builds the task. SceneArgs turns a JSON string into arguments for applyScene.
 */
package com.netease.mpay.realname;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.glfacedetect.GLFaceDetectSDK;
import com.netease.glfacedetect.bean.FaceDetectData;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayApi;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.RealNameVerifyTask;
import com.netease.mpay.task.base.ResultCallback2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证入口
 */
public class RealnameFaceVerifier {

    public static class SceneArgs {
        private final String scene;
        private final GLFaceDetectData data;

        public SceneArgs(String scene, GLFaceDetectData data) {
            this.scene = scene;
            this.data = data;
        }

        /**
         * Returns null for an empty string, bad JSON, or any scene other than on_verify or
         * on_register. It also returns null for on_register when any of realname, id_region or
         * id_num is missing, since optString gives an empty string for a missing key. Example:
         * {"scene":"on_verify"} gives scene on_verify with null data.
         */
        public static SceneArgs parse(String jsonString) {
            if (TextUtils.isEmpty(jsonString))
                return null;

            try {
                JSONObject jObj = new JSONObject(jsonString);
                String scene = jObj.optString("scene");
                if ("on_verify".equals(scene)) {
                    return new SceneArgs(scene, null);
                } else if ("on_register".equals(scene)) {
                    String realname = jObj.optString("realname");
                    String idRegion = jObj.optString("id_region");
                    String idNum = jObj.optString("id_num");
                    if (!TextUtils.isEmpty(realname) && !TextUtils.isEmpty(idRegion) && !TextUtils.isEmpty(idNum)) {
                        GLFaceDetectData data = new GLFaceDetectData(realname, idRegion, idNum);
                        return new SceneArgs(scene, data);
                    }
                }
            } catch ( JSONException e ) {
                Logger2.log(e);
            }
            return null;
        }
    }

    private final Activity activity;
    private final String gameId;
    private final String sessionId;
    /**
     * Defaults to on_verify, but verify only sends scene and faceData together, and only when
     * faceData is non-null.
     */
    private String scene;
    private GLFaceDetectData faceData;

    public RealnameFaceVerifier(Activity activity, String gameId, String sessionId) {
        this.activity = activity;
        this.gameId = gameId;
        this.sessionId = sessionId;

        scene = "on_verify";
        faceData = null;
    }

    /**
     * Initializes the SDK on every call, then starts detection with the server token. A pass goes
     * to onPass; otherwise onFail gets the SDK's ret and ext. Both receive the same token back.
     */
    private void startFaceDetect(String token, FaceVerifyCallback callback) {
        GLFaceDetectSDK.init(activity);

        FaceDetectData data = new FaceDetectData.Builder()
                .setToken(token)
                .build();

        GLFaceDetectSDK.start(activity, data, new GLFaceDetectProfile.FaceDetectResultCallBack() {
            @Override
            public void onResult(int ret, boolean pass, String ext) {
                Logger2.log("GLFaceDetectHandler: " + String.format("ret = %s, pass = %s, ext = %s", ret, pass, ext));
                if (pass)
                    callback.onPass(token);
                else
                    callback.onFail(token, ret, ext);
            }
        }, 0);
    }

    public RealnameFaceVerifier withRegisterData(GLFaceDetectData data) {
        scene = "on_register";
        faceData = data;
        return this;
    }

    /**
     * Only an on_register scene with data changes this verifier; anything else returns it
     * unchanged.
     */
    public RealnameFaceVerifier applyScene(SceneArgs args) {
        if ("on_register".equals(args.scene) && args.data != null) {
            return withRegisterData(args.data);
        }
        return this;
    }

    /**
     * Reports code 8 and starts no task if face detection is unavailable; otherwise the server's
     * response message becomes the detection token.
     */
    public void verify(FaceVerifyCallback callback) {
        if (!SdkSupportUtils.isFaceDetectAvailable()) {
            callback.onError(8, "not support");
            return;
        }

        RealNameVerifyTask task = new RealNameVerifyTask(activity, gameId, sessionId, new ResultCallback2<MessageResponse>() {
            @Override
            public void onError(ResultCallback2.ErrorCode code, String message) {
                Logger2.log("RealNameVerifyTask onError: " + code + " " + message);
                // Task error codes are converted to MpayApi error codes before they reach the
                // caller.
                int errCode = MpayApi.ErrorCode.convertErrCode(code);
                callback.onError(errCode, message);
            }

            @Override
            public void onSuccess(MessageResponse data) {
                Logger2.log("RealNameVerifyTask onSuccess: " + data.message);
                // An empty message cannot serve as a token, so code 5 is reported and detection
                // never starts.
                if (TextUtils.isEmpty(data.message)) {
                    callback.onError(5, "server error");
                    return;
                }
                RealnameFaceVerifier.this.startFaceDetect(data.message, callback);
            }
        });
        // setVerifyData is skipped when faceData is null, so a scene set together with null data
        // never reaches the task.
        if (faceData != null) {
            task.setVerifyData(scene, faceData);
        }
        task.start();
    }

    /**
     * @param data 携带自定义数据进行人脸识别
     */
    public RealnameFaceVerifier withCustomVerifyData(GLFaceDetectData data) {
        // Like withRegisterData, replaces any earlier scene and data, so the last setter called
        // before verify wins.
        scene = "on_game_custom_verify";
        faceData = data;
        return this;
    }
}
