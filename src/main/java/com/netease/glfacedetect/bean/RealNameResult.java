/*
 * Parses masked ID-number and name strings from the real-name response and reports whether both
 * are present. Each field is read only when its key exists. A missing key, an empty body or a
 * non-JSON body leaves that field null, which makes isValid false.
 */
package com.netease.glfacedetect.bean;

import android.text.TextUtils;

import com.netease.glfacedetect.http.result.JsonOrgUtils;

import org.json.JSONObject;

public class RealNameResult {
    public String idNumMask;
    public String nameMask;

    /**
     * 创建数据
     *
     * @param value JSON格式的结构化数据
     * @return 实名结果
     */
    public static RealNameResult build(String value) {
        RealNameResult result = new RealNameResult();
        if (TextUtils.isEmpty(value)) {
            return result;
        }
        JSONObject jsonObject = JsonOrgUtils.createJsonObject(value);
        if (null == jsonObject) {
            return result;
        }
        if (jsonObject.has("idNumMask")) {
            result.idNumMask = JsonOrgUtils.getString(jsonObject, "idNumMask");
        }
        if (jsonObject.has("nameMask")) {
            result.nameMask = JsonOrgUtils.getString(jsonObject, "nameMask");
        }
        return result;
    }

    /**
     * 是否有效
     *
     * @return true：有效
     */
    public boolean isValid() {
        // Both must be non-empty; an idNumMask with an empty nameMask gives false.
        return !TextUtils.isEmpty(idNumMask) && !TextUtils.isEmpty(nameMask);
    }
}
