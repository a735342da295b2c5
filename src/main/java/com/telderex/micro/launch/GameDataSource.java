/*
 * Loads and holds the launch configuration in two stages: an app config read from a local debug
 * file or a remote URL, then a feature config and an SDK config fetched from URLs that belong to
 * the device's user group. loadAppConfig must finish before loadFeatureAndSdkConfig is called,
 * because the user group is picked from mAppConfig; with no app config, both later configs come
 * back null. Each loader writes its result into the instance fields in onResult and then fires the
 * callback, and the getters read those fields with null or default fallbacks. Once the feature
 * config arrives, its color becomes the theme color, and getGameStartParams turns the SDK stream
 * params into play SDK enums.
 */
package com.telderex.micro.launch;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.play.sdk.PlayBitRate;
import com.draletro.play.sdk.PlayFrameRate;
import com.draletro.play.sdk.PlayOrientation;
import com.draletro.play.sdk.PlayQualityLevel;
import com.ralmevex.common.utils.FileUtil;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.NetworkLoader;
import com.ralmevex.common.utils.OkHttpRequest;
import com.ralmevex.common.utils.SPUtils;
import com.telderex.analytics.utils.DeviceUtils;
import com.telderex.entity.BadGameParams;
import com.telderex.entity.DownloadStrategy;
import com.telderex.entity.FeatureConfig;
import com.telderex.entity.FullSpeed;
import com.telderex.entity.GameApk;
import com.telderex.entity.RunningLimit;
import com.telderex.entity.SdkConfig;
import com.telderex.entity.StreamParams;
import com.telderex.entity.TipsType;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.config.PreferenceConfigCenter;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.play.mvp.GameParams;
import com.telderex.utils.SharedPrefs;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GameDataSource {

    private static final String TAG = "YIKE.GameDataSource";

    //app相关配置
    private AppConfig mAppConfig;

    //会话配置
    private FeatureConfig mFeatureConfig;

    //SDK配置
    private SdkConfig mSdkConfig;

    /**
     * Used in place of GConfig.getAppConfigUrl() whenever GConfig.isGray() is true.
     */
    private static final String APP_CONFIG_URL_GRAY =
            "https://api-cfg.config-server.example:18116/v1/config/groove/33/micro_app_test_config";

    /**
     * The callback fires even when nothing could be loaded, so callers must check getAppConfig()
     * for null rather than treat onDataLoaded as success.
     */
    public void loadAppConfig(final GameContract.LoadCallback callback) {
        new NetworkLoader<AppConfig>() {

            @Override
            protected AppConfig doInBackground() {
                //调试配置
                String debugPath = SharedPrefs.get("debug_config");
                // A file path stored under "debug_config" takes priority over the network; if the
                // file is empty or has no "app_config" object, control falls through to the remote
                // fetch.
                if (!TextUtils.isEmpty(debugPath)) {
                    String debugJsonStr = FileUtil.readTextFromFile(new File(debugPath));
                    if (!TextUtils.isEmpty(debugJsonStr)) {
                        // Only the "app_config" member is kept, then re-serialized and parsed by
                        // Gson, so any other top-level keys in the file are ignored.
                        JSONObject configObj = AppConfig.getRealValue(debugJsonStr,
                                "app_config", JSONObject.class);
                        if (configObj != null) {
                            return new Gson().fromJson(configObj.toString(), AppConfig.class);
                        }
                    }
                }
                //正式配置
                String appConfigUrl =
                        GConfig.isGray() ? APP_CONFIG_URL_GRAY : GConfig.getAppConfigUrl();
                String appConfigJsonStr = OkHttpRequest.getRequestBody(appConfigUrl);

                if (!TextUtils.isEmpty(appConfigJsonStr)) {
                    JSONObject configObj = AppConfig.getRealValue(appConfigJsonStr,
                            "app_config", JSONObject.class);
                    if (configObj != null) {
                        return new Gson().fromJson(configObj.toString(), AppConfig.class);
                    }
                }

                // Reached when both sources fail; onResult then stores null, replacing any config
                // loaded earlier.
                return null;
            }

            @Override
            protected void onResult(AppConfig appConfig) {
                LogUtil.d(TAG, "loadAppConfig onResult:" + (appConfig != null ? appConfig.toString() : "NULL"));
                mAppConfig = appConfig;
                if (callback != null) {
                    callback.onDataLoaded();
                }
            }
        }.start();
    }

    /**
     * Slot 0 of the result array carries the FeatureConfig and slot 1 the SdkConfig; a slot stays
     * null when its URL is empty, the response is empty or its wrapper key is missing, and
     * onResult writes both slots to the fields even when null.
     */
    public void loadFeatureAndSdkConfig(final GameContract.LoadCallback callback) {
        new NetworkLoader<Object[]>() {

            @Override
            protected Object[] doInBackground() {
                Object[] objects = new Object[2];
                AppConfig.UserGroup userGroup = getUserGroup();
                if (userGroup != null) {
                    // The group ID goes to EventTrack before either config is fetched, so it is
                    // set even if both fetches fail.
                    EventTrack.setUserGroup(userGroup.getGroupID());
                }
                LogUtil.d(TAG, "loadFeatureConfig userGroup: " + userGroup);
                if (userGroup != null) {
                    //FeatureConfig
                    if (!TextUtils.isEmpty(userGroup.getFeatureConfigUrl())) {
                        String featureConfigJsonStr =
                                OkHttpRequest.getRequestBody(userGroup.getFeatureConfigUrl());
                        if (!TextUtils.isEmpty(featureConfigJsonStr)) {
                            JSONObject configObj = AppConfig.getRealValue(featureConfigJsonStr,
                                    "feature_config", JSONObject.class);
                            if (configObj != null) {
                                FeatureConfig featureConfig =
                                        new Gson().fromJson(configObj.toString(),
                                                new TypeToken<FeatureConfig>() {

                                                }.getType());

                                objects[0] = featureConfig;

                                // 缓存loadingImageUrl
                                if (featureConfig != null && !TextUtils.isEmpty(featureConfig.getLoadingImageUrl())) {
                                    // The trimmed loading image URL is cached only when non-empty,
                                    // so an earlier cached value survives a config that omits it.
                                    SPUtils.getInstance().put("loadingImageUrl", featureConfig.getLoadingImageUrl().trim());
                                }

                            }
                        }
                    }

                    //SDKConfig
                    if (!TextUtils.isEmpty(userGroup.getSdkConfigUrl())) {
                        String sdkConfigJsonStr =
                                OkHttpRequest.getRequestBody(userGroup.getSdkConfigUrl());
                        if (!TextUtils.isEmpty(sdkConfigJsonStr)) {
                            JSONObject configObj = AppConfig.getRealValue(sdkConfigJsonStr,
                                    "sdk_config", JSONObject.class);
                            if (configObj != null) {
                                SdkConfig sdkConfig = new Gson().fromJson(configObj.toString(),
                                        new TypeToken<SdkConfig>() {

                                        }.getType());
                                objects[1] = sdkConfig;
                            }
                        }
                    }

                }
                return objects;
            }

            @Override
            protected void onResult(Object[] objects) {
                LogUtil.d(TAG, "featureConfig : " + objects[0]);
                LogUtil.d(TAG, "sdkConfig : " + objects[1]);
                // These casts depend on the slot order set in doInBackground.
                mFeatureConfig = (FeatureConfig) objects[0];
                mSdkConfig = (SdkConfig) objects[1];
                // Runs before the callback so the theme color is already applied when callers are
                // told the data is ready.
                dispatchFeatureConfig();

                if (callback != null) {
                    callback.onDataLoaded();
                }
            }
        }.start();
    }

    public AppConfig getAppConfig() {
        return mAppConfig;
    }

    public GameApk getGameApk() {
        if (mAppConfig != null) {
            return mAppConfig.getGameApk();
        }
        return null;
    }

    /**
     * Returns null if any link from app config to game apk to apk resource is missing.
     */
    public String getApkPackageName() {
        if (mAppConfig != null && mAppConfig.getGameApk() != null
                && mAppConfig.getGameApk().getApkRes() != null) {
            return mAppConfig.getGameApk().getApkRes().getPackageName();
        }
        return null;
    }

    public boolean isShowProgress() {
        if (mAppConfig != null) {
            return mAppConfig.isShowProgress();
        }
        return false;
    }

    /**
     * Defaults to true without an app config, whereas isShowProgress defaults to false.
     */
    public boolean isShowInstall() {
        if (mAppConfig != null) {
            return mAppConfig.isShowInstall();
        }
        return true;
    }

    /**
     * Groups whose rule is empty or "default" (any case) become the fallback, with the last such
     * entry winning; otherwise the first group whose rule matches the device ID wins. For rules
     * ["default", "a.*", "ab.*"] and ID "abc", the second group is returned. With no match and no
     * fallback, the result is null.
     */
    public AppConfig.UserGroup getUserGroup() {
        if (mAppConfig == null) {
            LogUtil.e(TAG, "mAppConfig is null");
            return null;
        }

        AppConfig.UserGroup userGroup = null;
        AppConfig.UserGroup defaultGroup = null;

        String uniqueID = DeviceUtils.getDeviceInfo().deviceId;
        List<AppConfig.UserGroup> userGroupList = mAppConfig.getUserGroups();
        if (userGroupList != null) {
            for (AppConfig.UserGroup user : userGroupList) {
                if (TextUtils.isEmpty(user.getUuidRule()) || "default".equalsIgnoreCase(
                        user.getUuidRule())) {
                    defaultGroup = user;
                    continue;
                }

                // matches() needs the whole ID to fit the rule, so "a" does not match "abc"; a
                // rule that is not valid regex throws PatternSyntaxException out of this method.
                boolean matches =
                        Pattern.compile(user.getUuidRule()).matcher(uniqueID).matches();
                if (matches) {
                    userGroup = user;
                    break;
                }
            }
            if (userGroup == null) {
                userGroup = defaultGroup;
            }
        }
        return userGroup;
    }

    public FeatureConfig getFeatureConfig() {
        return mFeatureConfig;
    }

    public FullSpeed getFullSpeed() {
        if (mFeatureConfig != null) {
            return mFeatureConfig.getFullSpeed();
        }
        return null;
    }

    public String getGamePackageName() {
        if (mAppConfig != null && mAppConfig.getGameApk() != null
                && mAppConfig.getGameApk().getApkRes() != null) {
            return mAppConfig.getGameApk().getApkRes().getPackageName();
        }
        return null;
    }

    public TipsType getTipsType() {
        if (mFeatureConfig != null) {
            return mFeatureConfig.getTipsType();
        }
        return null;
    }

    public SdkConfig getSdkConfig() {
        return mSdkConfig;
    }

    /**
     * These SDK-derived getters return null until loadFeatureAndSdkConfig has stored an SDK
     * config.
     */
    public RunningLimit getRunningLimit() {
        if (mSdkConfig != null) {
            return mSdkConfig.getRunningLimit();
        }
        return null;
    }

    public BadGameParams getBadGameParams() {
        if (mSdkConfig != null) {
            return mSdkConfig.getBadGameParams();
        }
        return null;
    }

    /**
     * Returns the first strategy whose id equals strategyID; with strategyID 2 and ids [1, 2] it
     * returns the second, and with no match it returns null.
     */
    public DownloadStrategy.Strategy getStrategy() {
        if (mSdkConfig != null) {
            DownloadStrategy downloadStrategy = mSdkConfig.getDownloadStrategy();
            if (downloadStrategy != null && downloadStrategy.getStrategy() != null) {
                int strategyID = downloadStrategy.getStrategyID();
                for (DownloadStrategy.Strategy strategy : downloadStrategy.getStrategy()) {
                    if (strategy.getId() == strategyID) {
                        return strategy;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A color without a leading '#' gets one added, so "FF8800" is parsed as "#FF8800". When the
     * value cannot be parsed, the error is logged and the theme color is left as it was.
     */
    private void dispatchFeatureConfig() {
        if (mFeatureConfig == null || mFeatureConfig.getColor() == null) {
            return;
        }
        String colorStr = mFeatureConfig.getColor();
        if (!mFeatureConfig.getColor().startsWith("#")) {
            colorStr = "#" + colorStr;
        }
        // A separate flag marks a successful parse, since opaque white "#FFFFFFFF" also parses to
        // -1.
        int color = -1;
        boolean parsed = false;
        try {
            color = Color.parseColor(colorStr);
            parsed = true;
        } catch (Exception e) {
            LogUtil.e(TAG,
                    "dispatchFeatureConfig color is noe correct: " + mFeatureConfig.getColor());
        }
        if (parsed) {
            PreferenceConfigCenter.setThemeColor(color);
        }
    }

    /**
     * Builds a new GameParams on each call. Any field whose source is missing or out of range
     * keeps the default that GameParams gives it.
     */
    public GameParams getGameStartParams() {
        GameParams gameParams = new GameParams();
        if (mSdkConfig != null) {
            StreamParams streamParams = mSdkConfig.getStreamParams();
            // Orientation value 2 selects portrait and any other value selects landscape; an FPS
            // of exactly 30 selects F30 and anything else selects F60.
            if (streamParams != null) {
                //横竖屏
                gameParams.orientation = streamParams.getOrientation() == 2 ? PlayOrientation.PORTRAIT : PlayOrientation.LANDSCAPE;
                //分辨率
                if (streamParams.getResolution() >= 0 && streamParams.getResolution() <= 5) {
                    // Resolution is used as an ordinal into PlayQualityLevel, so 3 picks the
                    // fourth constant; values outside 0..5 leave the default quality.
                    gameParams.mQuality = PlayQualityLevel.values()[streamParams.getResolution()];
                }
                //fps
                gameParams.mFrameRate = streamParams.getFPS() == 30 ? PlayFrameRate.F30 : PlayFrameRate.F60;
                //码率
                if (streamParams.getVideoLevel() >= 0 && streamParams.getVideoLevel() <= 3) {
                    // Video level 0..3 is used as an ordinal into PlayBitRate in the same way;
                    // other values keep the default bitrate.
                    gameParams.mBitrate = PlayBitRate.values()[streamParams.getVideoLevel()];
                }
                // Codec, stream protocol and cutout are copied over unchanged, with no range
                // check.
                gameParams.codec = streamParams.getAVC();
                gameParams.streamProtocol = streamParams.getStream();

                gameParams.cutout = streamParams.getCutout();
            }

        }

        return gameParams;
    }

}
