/*
 * Sets up the error-reporting client and bridges the SDK's Watch tracking events into it. init
 * must run first; until then the interceptor sends nothing and only reports the protect flag. Once
 * initialised, a watch is converted on a background thread only when remote config marks Sentry
 * tracking as "gray". Its main pairs, prefixed extra pairs and expand-map values become tags if
 * short enough, or extras otherwise. The first present candidate tag becomes the event title.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.brick.shareid.DevIdWrap;
import com.netease.epay.lib.sentry.EpaySentry;
import com.netease.epay.lib.sentry.IDeviceInfoPopulate;
import com.netease.epay.lib.sentry.SentryEvent;
import com.netease.epay.lib.sentry.SentryLevel;
import com.netease.epay.lib.sentry.SentryOptions;
import com.netease.epay.lib.sentry.SentryTags;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.datac.ExpandWatch;
import com.netease.epay.sdk.datac.soldier.Watch;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SentryUploadUtil {


    private static final String SENTRY_DSN = "https://SENTRY_PUBLIC_KEY@sentry.example/4";

    static SentryOptions sentryOptions;
    /**
     * These levels are used directly as ordinal indexes into SentryLevel.values() when an event is
     * built, so they must stay within that enum's range.
     */
    public static final int LEVEL_DEBUG = 0;
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_WARNING = 2;
    public static final int LEVEL_ERROR = 3;
    public static final int LEVEL_FATAL = 4;

    public static final String INTERCEPTOR_COMMON = "common";
    private static final String INTERCEPTOR_KEY = "hz_sentry_interceptor_type";
    private static final String LEVEL_KEY = "hz_sentry_interceptor_level";


    public static void  init(Context context) {

        // User info starts as an empty map so that addUserIfNeed can fill in the account id later.
        // Debug mode follows the test-URL setting.
        sentryOptions = new SentryOptions()
                .setDeviceInfoPopulate(IDeviceInfoPopulate.AndroidDevicePopulate.INSTANCE)
                .setDsn(SENTRY_DSN)
                .setUserInfo(new HashMap<String, String>())
                .setDebug(SdkConfig.isTestUrl());

        EpaySentry.ILogger logger = new EpaySentry.ILogger() {
            @Override
            public void d(String tag, String msg) {
                LogUtil.d(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                LogUtil.e(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                LogUtil.i(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                LogUtil.w(tag, msg);
            }
        };
        SentryTags globalTags = new SentryTags();
        globalTags.put("crossId", BaseData.getCrosId());
        globalTags.put("deviceId", DevIdWrap.getUuidMd5V2(context));
        globalTags.put("hostAppName", BaseData.appNameFromSelf);
        globalTags.put("hostAppId", BaseData.appId);
        globalTags.put("hostAppVersion", BaseData.appVersionFromSelf);
        // An empty or null channel is reported as "default".
        if (TextUtils.isEmpty(BaseData.appChannel)) {
            globalTags.put("channel", "default");
        } else {
            globalTags.put("channel", BaseData.appChannel);
        }
        globalTags.put("sdkVersion", "7.10.11.0");
        globalTags.put("commitVersion", "b5e13978dd4638e811e646bd8258951e25aa89f1");
        String traceId = BaseData.traceId;
        // The trace id tag is added only when a trace id is already known at init time.
        if (traceId != null) {
            globalTags.put("epayTraceId", traceId);
        }
        EpaySentry.init(sentryOptions, logger, globalTags);
    }


    /**
     * Builds the intercept params that getLevel later reads: the interceptor type under one key
     * and the numeric level under the other.
     */
    public static HashMap<String, Object> inject(String type, int level) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(INTERCEPTOR_KEY, type);
        params.put(LEVEL_KEY, level);
        return params;
    }

    public static Watch.Interceptor interceptor() {
        return HzSentryInterceptor.INTERCEPTOR;
    }

    /**
     * 灰度策略打开
     */
    private static boolean isEpaySentryEnabled() {
        boolean enable = false;
        DemoteCfgData demoteCfgData = BaseData.sCfgData;
        if (demoteCfgData != null) {
            DemoteCfgData.RuleResult ruleResult =
                    demoteCfgData.sentryTrackEventsConfig;
            if (ruleResult != null) {
                String type = ruleResult.type;
                enable = "gray".equals(type);
            }
        }
        return enable;
    }

    /**
     * sentry是否保护
     */
    private static boolean isHzSentryDisabled() {
        boolean disabled = false;
        DemoteCfgData demoteCfgData = BaseData.sCfgData;
        if (demoteCfgData != null) {
            DemoteCfgData.RuleResult ruleResult =
                    demoteCfgData.shaobingTrackEventsConfig;
            if (ruleResult != null) {
                String type = ruleResult.type;
                disabled = "protect".equals(type);
            }
        }
        return disabled;
    }

    public static class HzSentryInterceptor implements Watch.Interceptor {

        public static final HzSentryInterceptor INTERCEPTOR = new HzSentryInterceptor();

        private static final String[] TITLE_MESSAGE_CANDIDATE =
                new String[]{"errorCode", "name", "errorDes", "action", "message", "actionUrl"};
        @Override
        public boolean intercept(Watch watch) {
            // Before init there are no options, so no event is built; the protect flag is still
            // returned.
            if (sentryOptions == null) {
                // 还没有初始化
                return isHzSentryDisabled();
            }
            if (isEpaySentryEnabled()) {
                delegateToSentry(watch);
            }
            // The return value depends only on the shaobing config being "protect". It is
            // independent of whether a Sentry copy was sent.
            return isHzSentryDisabled();
        }

        private void delegateToSentry(final Watch watch) {
            // Conversion and capture run on the background dispatcher, off the caller's thread.
            BackgroundDispatcher.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> params = watch.getInterceptParams();
                    addUserIfNeed();
                    SentryEvent sentryEvent = new SentryEvent();
                    int level = getLevel(params);
                    sentryEvent.setLevel(SentryLevel.values()[level]);
                    watchToSentryEvent(watch, sentryEvent);
                    EpaySentry.captureEvent(sentryEvent);
                }
            });
        }

        private static int getLevel(HashMap<String, Object> params) {
            // Defaults to 1 (info) when params are null or carry no level. A stored non-Integer
            // value would fail the int cast.
            int level = 1;
            if (params == null) {
                return level;
            }
            if (params.containsKey(LEVEL_KEY)) {
                level = (int) params.get(LEVEL_KEY);
            }

            return level;
        }

        private static void addUserIfNeed() {
            if (sentryOptions == null) {
                return;
            }
            // The account id is attached at most once; once the user map is non-empty it is left
            // alone. With no account id yet, a later event tries again.
            if (!sentryOptions.getUserInfo().isEmpty()) {
                return;
            }
            String accountId = BaseData.getBus().coreAccountId;
            if (TextUtils.isEmpty(accountId)) {
                return;
            }
            HashMap<String, String> userInfo = new HashMap<>();
            userInfo.put("id", accountId);
            sentryOptions.setUserInfo(userInfo);
        }

        private static void watchToSentryEvent(Watch watch, SentryEvent sentryEvent) {
            HashMap<String, Object> extra = new HashMap<>();
            SentryTags sentryTags = new SentryTags();
            // Fields are filled in order: main pairs, then "extra."-prefixed pairs, then expand
            // values. A later tag with the same key overwrites an earlier one, so expand values
            // can replace main-pair tags.
            sentryEvent.setRelease("7.10.11.0")
                    .setDist("9164")
                    .setExtra(extra);

            // 主参数, 进行标示
            fillMainPairData(watch, extra, sentryTags);
            // 副参数, key 加 "extra." 前缀
            fillExtraData(watch, extra, sentryTags);
            // 有些子类预留的hook
            fillFromExpandData(watch, extra, sentryTags);
            String titleMessage = getTitleMessage(sentryTags);
            sentryEvent.setTags(sentryTags)
                       .setMessage(new SentryEvent.Message().setMessage(titleMessage));
        }

        private static String getTitleMessage(SentryTags sentryTags) {
            // Only tags are searched, so a candidate value too long for a tag counts as absent.
            // Example: tags with "name" and "message" give the "name" value; with no candidate at
            // all, the title is "<sdk-unknown>".
            String message = "<sdk-unknown>";
            for (String key : TITLE_MESSAGE_CANDIDATE) {
                if (sentryTags.containsKey(key)) {
                    message = sentryTags.get(key);
                    break;
                }
            }
            return message;
        }

        private static void fillExtraData(Watch watch, HashMap<String, Object> extra, SentryTags sentryTags) {
            Watch.Extra w_extra = watch.getExtraInfo();
            if (w_extra == null) {
                return;
            }
            Map<String, String> pairs = w_extra.extraPairs;
            if (pairs == null) {
                return;
            }
            for (Map.Entry<String, String> entry: pairs.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // The prefix keeps extra pairs from colliding with main-pair keys. Validation uses
                // the unprefixed key.
                String newKey = "extra." + key;
                if (validateKeyForTag(key) && validateValueForTag(value)) {
                    sentryTags.put(newKey, value);
                } else {
                    extra.put(newKey, value);
                }
            }
        }

        private static void fillMainPairData(Watch watch, HashMap<String, Object> extra, SentryTags sentryTags) {
            Map<String, String> pairs = watch.getMainPairs();
            if (pairs == null) {
                return;
            }
            for (Map.Entry<String, String> entry: pairs.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (validateKeyForTag(key) && validateValueForTag(value)) {
                    sentryTags.put(key, value);
                } else {
                    extra.put(key, value);
                }
            }

        }

        private static void fillFromExpandData(Watch watch, HashMap<String, Object> extra, SentryTags sentryTags) {
            if (watch instanceof ExpandWatch) {
                ExpandWatch expandWatch = (ExpandWatch) watch;
                Map<String, Object> oriExtra = expandWatch.getExpandMap();
                if (oriExtra == null) {
                    return;
                }
                for (Map.Entry<String, Object> entry : oriExtra.entrySet()) {
                    String key = entry.getKey();
                    // A null value becomes null, fails validation and is stored as a null extra.
                    String value = entry.getValue() == null ? null : entry.getValue().toString();
                    if (validateKeyForTag(key) && validateValueForTag(value)) {
                        sentryTags.put(key, value);
                    } else {
                        extra.put(key, value);
                    }
                }
            }
        }

        /**
         * Tag keys must be 1 to 32 characters.
         */
        private static boolean validateKeyForTag(String key) {
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            return key.length() <= 32;
        }

        /**
         * Tag values must be 1 to 200 characters on a single line. Anything else goes to the extra
         * map.
         */
        private static boolean validateValueForTag(String val) {
            if (TextUtils.isEmpty(val)) {
                return false;
            }
            if (val.contains("\n")) {
                return false;
            }
            return val.length() <= 200;
        }




    }

    /**
     * Sends a warning-level event tagged from the given JSON. Unlike the interceptor path, it does
     * not check init or the gray config.
     */
    public static void send2Sentry(final String msg, final JSONObject params) {
        BackgroundDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SentryTags sentryTags = SentryTags.from(params);
                SentryEvent sentryEvent = new SentryEvent()
                        .setLevel(SentryLevel.WARNING)
                        .setTags(sentryTags);
                sentryEvent.setMessage(new SentryEvent.Message().setMessage(msg));
                EpaySentry.captureEvent(sentryEvent);
            }
        });
    }
}
