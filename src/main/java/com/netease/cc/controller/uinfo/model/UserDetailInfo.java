/*
 * Plain profile record built from a JSON string by fromJson. fromJson delegates to
 * JsonModel.parseObject and turns any exception into a null result, so callers check for null
 * instead of catching.
 */
package com.netease.cc.controller.uinfo.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;

import java.util.Locale;

public class UserDetailInfo extends JsonModel {
    public String uid;
    /**
     * A new instance starts with gender 2, marked unspecified by the comment beside it, and pType
     * -1; these stay unless something assigns the fields.
     */
    public int gender = 2; // 未明性别
    public String nickname;
    public String sign;
    public String birthday;
    public String province;
    public String city;
    @SerializedName("cuteid")
    public int cuteId;
    @SerializedName("label")
    public String label;

    @SerializedName("purl")
    public String pUrl;

    @SerializedName("ptype")
    public int pType = -1;

    public UserDetailInfo() {
    }

    @Override
    public String toString() {
        // Formats with the default locale; label and pType are left out of the text.
        return String.format(Locale.getDefault(),
                "UserDetailInfo{uid='%s', gender=%d, nickname='%s', sign='%s', "
                        + "birthday='%s', province='%s', city='%s', cuteId=%d, pUrl='%s'}",
                uid, gender, nickname, sign, birthday, province, city, cuteId, pUrl);
    }

    public static UserDetailInfo fromJson(String jsonStr) {
        try {
            return parseObject(jsonStr, UserDetailInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
