package com.netease.mpay.server.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A wide holder with public fields; the raw JSON arrays sit next to the parsed lists and are not
 * kept in step by this class.
 */
public class GameConfigResponse extends BaseResponse {
    public long updateTime;
    public boolean flagEnabled;
    public long flagTime;
    public long flagDuration;
    public boolean ngPushEnabled;
    public ArrayList<ConfigItem> configItems;
    public boolean autoUpdate;
    public boolean needLogin;
    public JSONArray rawItems;
    public JSONArray rawTags;
    public JSONArray rawBlocked;
    public int maxRetry;
    public boolean showAd;
    public boolean enableSms;
    public int sortOrder;
    public boolean supportsGuest;
    public int level;
    public long startTime;
    public long endTime;
    public long lastSyncTime;
    public boolean enableRealName;
    public String serverUrl;
    public String logoUrl;
    public int pageSize;
    public boolean enableQr;
    public boolean enablePay;
    public int width;
    public int height;
    public int priority;
    public boolean isTest;
    public int weight;
    public boolean allowBind;
    public int platformId;
    public boolean isDefault;
    public boolean isReady;
    public JSONObject extraJson;
    public boolean showNotice;
    public boolean showBanner;
    public String themeName;
    public String language;
    public String country;
    public boolean enableLog;
    public boolean enableCache;
    public long createTime;
    public ArrayList<String> tags;
    public ArrayList<String> blockedTags;
    public long expireTime;
    public boolean hidden;
    public boolean forceUpdate;
    public int retryCount;
    public int timeoutSeconds;
    public boolean allowRetry;
    public boolean debugEnabled;
    public boolean showTimer;
    public boolean enableBind;
    public boolean enableLogout;
    public boolean isOffline;
    public boolean autoLogin;
    public boolean isBeta;
    public boolean debugMode;
    public long cacheTime;
    public String channelCode;
    public String shareUrl;
    public String packageName;
    public String versionName;
    public String title;
    public String content;
    public String subtitle;
    public String notice;
    public String iconUrl;
    public String appName;
    public String url;
    /** The login channel switches (ChannelFlags): bit 1 the login channels, bit 2 the QR login offer. */
    public int channelFlags;
    /** Anti-addiction goes back to the SDK's older copy. */
    public boolean aasRollback;
    /**
     * Anti-addiction settings (AASProxy.setAASStatus): status 0 switches it off, any other value on;
     * a mode the older copy keeps; level turns on the older copy's countdown alert, flag its
     * left-time float.
     */
    public int aasStatus;
    public int aasMode;
    public boolean aasLevel;
    public boolean aasFlag;
    /** Real-name dialog: overseas IDs asked to verify, Alipay's shortcut offered, the help page. */
    public boolean realnameOptions;
    public boolean realnameExtras;
    public String realnameHelpUrl;
    /** The login pages' service rules: their status (above 0 they must be agreed) and text. */
    public int serviceRuleStatus;
    public String serviceRuleText;
    /** The scan scenes (comma-separated) that need a login before scanning. */
    public String loginScanScenes;
    /** A stored login the server no longer knows asks the user to log in again. */
    public boolean expiredSession;
    /** Pay opens the second checkout and result pages. */
    public boolean useV2Pages;
    /** The channel's event reporting starts, with its settings. */
    public boolean bootstrapEnabled;
    public String bootstrapConfig;
    /** A switch of account only logs the account out and closes, without a login page. */
    public boolean closeOnSwitch;
    /** The login page's entry mode: 1 keeps one channel fewer beside its "more" entry. */
    public int entryMode;
    /** A sync stamps the stored accounts of privileged login types with the config's time. */
    public boolean accountExpiry;
    /** Logins whose channel the server doesn't name get the MuMu platform. */
    public boolean forcedMuMuPlatform;
    /** The welcome toast shows the account's name and avatar. */
    public boolean showPhoneLogo;
    /** The login modes: with 2 the login page logs in at once through its one restricted channel. */
    public int availableModes;

    /**
     * A single key and value pair from the config; either one may be null.
     */
    public static class ConfigItem {
        public String key;
        public String value;
    }
}
