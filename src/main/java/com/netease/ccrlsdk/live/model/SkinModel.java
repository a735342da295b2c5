/*
 * Keeps the skin settings for one game type, backed by a cached JSON string in AppConfig. The
 * constructor loads that cache. parseResponse takes a server reply and, only when the reply's
 * version is higher, replaces the cache, the version and the parsed LiveSettingSkinModel.
 */
package com.netease.ccrlsdk.live.model;

import meltefen.StringUtil;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinModel {
    public static final String TAG = "SkinModel";

    /**
     * Stays -1 when there is no usable cache, so any response version above -1 counts as newer.
     */
    public int version = -1;
    public int gameType;

    public LiveSettingSkinModel liveSettingSkinModel;

    public SkinModel(int gameType) {
        try {
            this.gameType = gameType;
            String cacheJson = AppConfig.getSkinInfo(gameType);
            CLog.i("SkinManager", "获取皮肤配置缓存 cacheJson:" + cacheJson);
            if (StringUtil.isNotEmptyOrNull(cacheJson)) {
                // Invalid cached JSON throws here and is caught below, leaving version at -1 and
                // no model.
                JSONObject object = new JSONObject(cacheJson);
                version = StringUtil.parseIntSafe(object.optString("version"));

                JSONObject main = object.optJSONObject("main");
                if (main != null) {
                    liveSettingSkinModel = JsonModel.parseObject(main, LiveSettingSkinModel.class);
                }
            }
        } catch (JSONException e) {
            CLog.w(TAG, "SkinModel(int gameType) error ", e);
        }
    }

    private void saveSkinInfoCache(String data) {
        AppConfig.setSkinInfo(gameType, data);
    }

    public boolean parseResponse(JSONObject result) {
        JSONObject data = result.optJSONObject("data");
        if (data != null) {
            String newVersion = data.optString("version");
            if (StringUtil.isBlankOrNull(newVersion)) {
                return false;
            }

            // Example: with cached version 3, a new version of "5" saves and reparses the data,
            // while "3" or lower returns false and changes nothing.
            if (version < StringUtil.parseIntSafe(newVersion)) {
                CLog.i("SkinManager", "获取皮肤配置,当前版本小于最新版本，则更新数据");
                saveSkinInfoCache(data.toString());
                version = StringUtil.parseIntSafe(newVersion);

                // The whole data object is cached in the same shape the constructor reads back; if
                // main is missing, the old model is kept while version still advances.
                JSONObject main = data.optJSONObject("main");
                if (main != null) {
                    liveSettingSkinModel = JsonModel.parseObject(main, LiveSettingSkinModel.class);
                }

                return true;
            }
        }
        return false;
    }


}
