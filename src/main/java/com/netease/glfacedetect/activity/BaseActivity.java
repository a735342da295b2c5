package com.netease.glfacedetect.activity;

import android.app.Activity;

import com.netease.glfacedetect.constant.FaceDetectResult;
import com.netease.glfacedetect.http.HttpConstant;
import com.netease.glfacedetect.http.result.GLProtoResult;
import com.netease.glfacedetect.http.result.GLResult;

/**
 * Base of the SDK's screens: a failed server call is shown on the result screen, under the
 * verify code that the caller will receive.
 */
public class BaseActivity extends Activity {

    /**
     * @param canRetry    whether the result screen offers to try again
     * @param requestCode the request code the result screen answers to
     */
    protected void handleServerError(GLResult<?> result, boolean canRetry, int requestCode) {
        GLProtoResult proto = result == null ? null : result.getResult();
        int code;
        if (proto == null || proto.getCommError() != null) {
            code = FaceDetectResult.VERIFY_SERVER_TIME_OUT;
        } else if (proto.getCode() == HttpConstant.CODE_FORBIDDEN_OPERATION) {
            code = FaceDetectResult.VERIFY_SERVER_ERROR_FORBIDDEN;
        } else if (proto.getCode() == HttpConstant.CODE_QPS_LIMIT || proto.getCode() == HttpConstant.CODE_FREQUENTLY
                || proto.getCode() == HttpConstant.CODE_VALIDATE_TIME_OVER_LIMIT) {
            code = FaceDetectResult.VERIFY_SERVER_ERROR_OVER_LIMIT;
        } else {
            code = FaceDetectResult.VERIFY_SERVER_ERROR_OTHER;
        }
        String message = proto == null || proto.getMessage() == null || proto.getMessage().isEmpty()
                ? getString(code == FaceDetectResult.VERIFY_SERVER_TIME_OUT
                        ? com.netease.glfacedetect.R.string.gl_facedetect_request_failed
                        : com.netease.glfacedetect.R.string.gl_facedetect_server_busy)
                : proto.getMessage();
        FaceDetectResultActivity.start(this, 3, code, message, canRetry, requestCode);
    }
}
