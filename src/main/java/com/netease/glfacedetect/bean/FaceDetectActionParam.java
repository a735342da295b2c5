/*
 * Holds the liveness action settings from the init response and converts them for the native SDK.
 * build fills a fresh instance from a JSON string, and getSDKParams copies the float list into a
 * primitive array. An empty or non-JSON string yields an instance that holds only the field
 * defaults.
 */
package com.netease.glfacedetect.bean;

import android.text.TextUtils;

import com.netease.glfacedetect.http.result.JsonOrgUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceDetectActionParam {

    /**
     * Public and not final, so any code can reassign it; each new instance takes the value current
     * at creation.
     */
    public static int EMPTY_VALUE = -9999;  // 未设置时的默认值

    public int currentFaceAction = EMPTY_VALUE; //当前支持的动作序列
    /**
     * These defaults survive only when build returns early, since build assigns the getInt results
     * with no check that the key exists.
     */
    public int faceActionMaxTime = 30; // 指定动作的最大时间
    public List<Float> SDKParams = new ArrayList<>(); // SDK初始化参数，配合currentFaceAction完成对应的功能
    public int sendImageTopK = -1; // 上传关键信息个数
    public boolean uploadVideo;

    /**
     * 数组转换，方便直接给SDK使用
     *
     * @return SDK参数
     */
    public float[] getSDKParams() {
        // Unboxes each Float, so a null element would throw NullPointerException; an empty list
        // gives a zero-length array. For example, [1.5, 2.0] becomes {1.5f, 2.0f}.
        float[] sdkParams = new float[SDKParams.size()];
        for (int i = 0; i < SDKParams.size(); i++) {
            sdkParams[i] = SDKParams.get(i);
        }
        return sdkParams;
    }

    /**
     * 创建数据
     *
     * @param value JSON格式的结构化数据
     * @return 参数数据
     */
    public static FaceDetectActionParam build(String value) {
        FaceDetectActionParam param = new FaceDetectActionParam();
        if (TextUtils.isEmpty(value)) {
            return param;
        }
        JSONObject jsonObject = JsonOrgUtils.createJsonObject(value);
        if (null == jsonObject) {
            return param;
        }
        param.currentFaceAction = JsonOrgUtils.getInt(jsonObject, "currentFaceAction");
        param.sendImageTopK = JsonOrgUtils.getInt(jsonObject, "sendImageTopK");
        param.faceActionMaxTime = JsonOrgUtils.getInt(jsonObject, "faceActionMaxTime");
        JSONArray jsonArray = JsonOrgUtils.getJsonArray(jsonObject, "SDKParams");
        // If the array is missing or an element fails to read, the loop stops in the catch. Values
        // added so far are kept, and uploadVideo is still read afterwards. Each double is narrowed
        // to float.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                param.SDKParams.add((float) jsonArray.getDouble(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        param.uploadVideo = JsonOrgUtils.getBoolean(jsonObject, "uploadVideo");
        return param;
    }

    @Override
    public String toString() {
        // SDKParams is left out of the text.
        return "FaceDetectActionParam{" +
                ", currentFaceAction=" + currentFaceAction +
                ", faceActionMaxTime=" + faceActionMaxTime +
                ", sendImageTopK=" + sendImageTopK +
                ", uploadVideo=" + uploadVideo +
                '}';
    }
}
