/*
 * Entry point for face detection. init sets up GLFaceDetectProfile with a context. start validates
 * its input, stores the subject data and the result callback in that shared profile, then opens
 * SDKEntryActivity. start shows a toast and stops unless ScreenUtil reports that initialization
 * has finished.
 */
package com.netease.glfacedetect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.aoe.AIFaceSuite;
import com.netease.glfacedetect.activity.SDKEntryActivity;
import com.netease.glfacedetect.bean.FaceDetectData;
import com.netease.glfacedetect.toast.ToastUtil;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.glfacedetect.utils.ScreenUtil;
import com.netease.glfacedetect.video.utils.DLog;

public class GLFaceDetectSDK {

    /**
     * 请在application中初始化
     *
     * @param context
     */
    public static void init(Context context) {
        GLFaceDetectProfile.init(context);
    }

    /**
     * 人脸识别入口
     *
     * @param context        调用方法的上下文
     * @param data           被测试人的信息
     * @param faceDetectBack 测试结果回调
     */
    public static void start(Context context, FaceDetectData data, GLFaceDetectProfile.FaceDetectResultCallBack faceDetectBack, int requestCode) {
        //首先都表明一波来意
        DLog.d("FACE_DETECT_SDK_start", "发起验证流程申请");
        if (null == context) {
            DLog.d("FACE_DETECT_SDK_start", "context为空");
            return;
        }
        if (!ScreenUtil.isInitFinish()) {
            ToastUtil.showToast(context, "初始化失败，请检查是否已初始化或传入的Context是否正确");
            return;
        }
        if (null == data) {
            ToastUtil.showToast(context, "请传入正确的初始化参数");
            return;
        } else {
            // The data is stored before the token check because the token is read back from the
            // profile, not from the data argument.
            GLFaceDetectProfile.setFaceDetectData(data);
        }

        if (TextUtils.isEmpty(GLFaceDetectProfile.getToken())) {
            ToastUtil.showToast(context, "请传入正确的token");
            return;
        }

        if (null == context) {
            ToastUtil.showToast(context, "参数错误");
            return;
        }
        GLFaceDetectProfile.setCallBack(faceDetectBack);

        // Reading the face library's version is best effort: both exceptions and errors are
        // caught, so the flow continues without a version.
        try {
            AIFaceSuite aiFaceSuite = new AIFaceSuite();
            GLFaceDetectProfile.setSDKVersion(aiFaceSuite.getVersion());
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error error){
            error.printStackTrace();
        }

        DLog.d("FACE_DETECT_SDK_begin", "验证通过，拉起验证流程");

        Intent intent = new Intent(context, SDKEntryActivity.class);
        // An activity caller gets the result through startActivityForResult with requestCode. Any
        // other context needs NEW_TASK to start an activity and receives no activity result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return;
    }
}
