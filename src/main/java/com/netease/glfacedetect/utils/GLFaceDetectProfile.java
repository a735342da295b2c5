/*
 * Holds static, process-wide state for the face-detection flow: the app context, the current
 * detection data, an SDK version string and a single result callback. init stores the context and
 * initializes ScreenUtil. setFaceDetectData also sets the HTTP debug flag from the ext map, and
 * getExtString serializes that same map to JSON.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;

import com.netease.glfacedetect.bean.FaceDetectData;
import com.netease.glfacedetect.http.HttpConstant;
import com.netease.glfacedetect.http.result.JsonOrgUtils;

import org.json.JSONObject;

public class GLFaceDetectProfile {

    private static final String CLIENT_UNI_SDK_ANDROID="ANDROID";

    /**
     * Only one callback is held, so each setCallBack replaces the previous one, and getCallBack
     * returns null until one is set.
     */
    private static FaceDetectResultCallBack callBack = null;

    private static FaceDetectData faceDetectData = new FaceDetectData();

    private static String SDKVersion = "1.1";

    public static Context mContext;

    public static void init(Context context) {
        mContext = context;
        ScreenUtil.init(mContext);
    }


    public static Context getContext() {
        return mContext;
    }

    public static void setFaceDetectData(FaceDetectData newData) {
        faceDetectData.from(newData);
        // Debug is cleared first, so a later call without a valid "istest" entry turns it off
        // again. Only an Integer equal to 1 turns it on, so a String "1" or a Long 1 leaves it
        // off.
        HttpConstant.setDebug(false);
        if (newData != null && newData.ext != null && newData.ext.get("istest") != null) {
            Object istest = newData.ext.get("istest");
            if(istest instanceof Integer){
                if (((Integer) istest).intValue() == 1) {
                    HttpConstant.setDebug(true);
                } else {
                    HttpConstant.setDebug(false);
                }
            }

        }
    }


    public static String getToken() {
        return faceDetectData.token;
    }

    public static void setSDKVersion(String version) {
        SDKVersion = version;
    }

    public static String getSDKVersion() {
        return SDKVersion;
    }


    /***
     * 获取ext
     */
    public static String getExtString() {
        JSONObject obj = JsonOrgUtils.map2Json(faceDetectData.ext);
        if (obj != null) {
            return obj.toString();
        }
        // An empty string, not null, is returned when map2Json yields null.
        return "";
    }

    public static String getClientType() {
        return CLIENT_UNI_SDK_ANDROID;
    }

    public static void setCallBack(FaceDetectResultCallBack callback) {
        callBack = callback;
    }

    public static FaceDetectResultCallBack getCallBack() {
        return callBack;
    }

    public interface FaceDetectResultCallBack {
        void onResult(int code, boolean isPass, String msg);
    }
}
