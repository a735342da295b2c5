/*
 * Static helpers that turn each verification kind into a ControllerRouter route, with arguments
 * built by ControllerJsonBuilder. Face with and without audit share the "face" route, and both
 * password variants share "verifyPwd", differing only in their integer arguments. SMS and voice go
 * through verifySmsFull, which picks plain SMS or quick-pay arguments.
 */
package sdk.internal;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;

public class VerifyRouter {
    public static void verifyFace(Context context, String uuid, String faceVerifyType, ControllerCallback callback) {
        // faceVerifyType is passed through unchanged; VerifyJsHandler passes null here.
        ControllerRouter.route("face", context, ControllerJsonBuilder.getFaceJson("verify", uuid, faceVerifyType), callback);
    }

    public static void verifyFinger(Context context, String uuid, ControllerCallback callback) {
        ControllerRouter.route("finger", context, ControllerJsonBuilder.getFingerJson(4, true, uuid), callback);
    }

    public static void verifyPwd(Context context, String uuid, String targetMaskMobile, ControllerCallback callback) {
        ControllerRouter.route("verifyPwd", context, ControllerJsonBuilder.getVerifyPwdJson(1, 2, uuid, targetMaskMobile), callback);
    }

    public static void verifyFaceNoAudit(Context context, String uuid, ControllerCallback callback) {
        ControllerRouter.route("face", context, ControllerJsonBuilder.getFaceJson("verify_noAudit", uuid), callback);
    }

    /**
     * Same route as verifyPwd but with the (2, 3) pair instead of (1, 2).
     */
    public static void verifyPwdSecondary(Context context, String uuid, String targetMaskMobile, ControllerCallback callback) {
        ControllerRouter.route("verifyPwd", context, ControllerJsonBuilder.getVerifyPwdJson(2, 3, uuid, targetMaskMobile), callback);
    }

    public static void verifySms(Context context, String targetQuickPayId, String uuid, String maskList, boolean isVoice, String targetMaskMobile, ControllerCallback callback) {
        // Same as verifySmsFull with a null mtid.
        verifySmsFull(context, targetQuickPayId, uuid, maskList, isVoice, targetMaskMobile, null, callback);
    }

    public static void verifySmsFull(Context context, String targetQuickPayId, String uuid, String maskList, boolean isVoice, String targetMaskMobile, String mtid, ControllerCallback callback) {
        // A null or empty targetQuickPayId builds plain SMS arguments, which include mtid.
        // Otherwise quick-pay arguments are built with the masked mobile and id, and mtid is not
        // used.
        ControllerRouter.route("verifySms", context, TextUtils.isEmpty(targetQuickPayId) ? ControllerJsonBuilder.getSMSJson(uuid, maskList, isVoice, mtid) : ControllerJsonBuilder.getQuickJson(uuid, maskList, isVoice, targetMaskMobile, targetQuickPayId), callback);
    }
}
