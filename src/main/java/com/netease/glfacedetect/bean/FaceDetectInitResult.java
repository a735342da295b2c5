/*
 * Parses the init response body into a token, action parameters, a mask flag and RGB steps. The
 * token, action and mask fields are read only when their key is present. actionValue is itself a
 * JSON string and is handed to FaceDetectActionParam.build. The RGB steps come from rgbGValue;
 * entries that are not objects are skipped, and a parse failure keeps the items added so far.
 */
package com.netease.glfacedetect.bean;

import android.text.TextUtils;

import com.netease.glfacedetect.http.result.JsonOrgUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceDetectInitResult {

    public String token;
    public FaceDetectActionParam actionInfo;
    public boolean hasMask;
    public List<RgbItem> rgbItemList;

    /**
     * 创建数据
     *
     * @param value JSON格式的结构化数据
     * @return 初始化结果
     */
    public static FaceDetectInitResult build(String value) {
        // For an empty or non-JSON value every field stays at its default, including a null
        // rgbItemList and a null actionInfo.
        FaceDetectInitResult initResult = new FaceDetectInitResult();
        if (TextUtils.isEmpty(value)) {
            return initResult;
        }
        JSONObject jsonObject = JsonOrgUtils.createJsonObject(value);
        if (null == jsonObject) {
            return initResult;
        }
        if (jsonObject.has("token")) {
            initResult.token = JsonOrgUtils.getString(jsonObject, "token");
        }
        if (jsonObject.has("actionValue")) {
            String actionValue = JsonOrgUtils.getString(jsonObject, "actionValue");
            initResult.actionInfo = FaceDetectActionParam.build(actionValue);
        }
        if (jsonObject.has("mask")) {
            initResult.hasMask = JsonOrgUtils.getBoolean(jsonObject, "mask");
        }
        try {
            JSONArray rgbArray = JsonOrgUtils.getJsonArray(jsonObject, "rgbGValue");
            // The list is created right after the array lookup, so a body without rgbGValue still
            // gives an empty, non-null list unless the lookup itself throws.
            initResult.rgbItemList = new ArrayList<>();
            if (null != rgbArray && rgbArray.length() > 0) {
                for (int i = 0; i < rgbArray.length(); i++) {
                    JSONObject rgbObject = rgbArray.optJSONObject(i);
                    if (null == rgbObject) {
                        continue;
                    }
                    RgbItem rgb = new RgbItem();
                    // Each item copies r, g and b as int, and step_time and time as long.
                    rgb.b = JsonOrgUtils.getInt(rgbObject, "b");
                    rgb.r = JsonOrgUtils.getInt(rgbObject, "r");
                    rgb.g = JsonOrgUtils.getInt(rgbObject, "g");
                    rgb.step_time = JsonOrgUtils.getLong(rgbObject, "step_time");
                    rgb.time = JsonOrgUtils.getLong(rgbObject, "time");
                    initResult.rgbItemList.add(rgb);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return initResult;
    }
}
