/*
 * Reports a function-type error when no usable face-recognition module can be loaded. If the
 * router reports native face support, both liveness classes must load. Otherwise the H5 face
 * controller class alone is enough. A failed class lookup leaves the found flag false, and one
 * warning is sent in that case.
 */
package app.diagnostics;

import com.netease.epay.sdk.controller.ControllerRouter;

public class FaceSdkCheck implements HealthCheck {

    @Override
    public void check(WarningSink warningSink) {
        boolean found = ControllerRouter.isSupportFaceSdk();
        if (found) {
            try {
                // The first missing class skips the second lookup and marks the module as absent.
                Class.forName("com.sensetime.senseid.sdk.liveness.interactive.InteractiveLivenessApi");
                Class.forName("com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk");
            } catch (ClassNotFoundException e) {
                found = false;
            }
        } else {
            try {
                Class.forName("com.netease.epay.sdk.face_base.controller.FaceH5Controller");
                found = true;
            } catch (ClassNotFoundException e) {
                // H5人脸模块不存在
            }
        }
        if (!found) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.type = "function";
            errorInfo.code = "FC8802";
            errorInfo.message = "人脸识别模块缺失";
            errorInfo.suggestion = "请检查人脸模块是否被exclude了";
            warningSink.report(errorInfo);
        }
    }
}
