/*
 * Holds one game's login settings. loadFrom copies them field by field out of a game-config
 * answer. save writes every field into a string map under keys "0" to "36", and load reads the
 * same keys back. The exit info is nested as its own serialized bytes under "34". loadFrom never
 * sets accountKey, accountLimit, accountScope, onePassConfig, withThirdParty or exitInfo, so they
 * keep their earlier values, and save still writes them.
 */
package com.netease.mpay.config.model;

import com.netease.mpay.server.response.GameConfigResponse;

import java.util.HashMap;

/**
 * A game's login settings as the config sync last got them from the server: what the login pages
 * offer and keep, the real-name and anti-addiction rules, and when the settings expire.
 */
public class LoginConfig extends BaseRecord {
    public String gameName;
    public String accountKey;
    /**
     * A fresh object starts at 5, and load also falls back to 5 when key "2" is missing; the two
     * defaults should be kept equal.
     */
    public int accountLimit = 5;
    public int accountScope;
    public int entryMode;
    /**
     * Filled by loadFrom from the answer's autoLogin.
     */
    public boolean keepSession;
    public boolean closeOnSwitch;
    /**
     * Filled from the answer's enableCache.
     */
    public boolean historyEnabled;
    public boolean expiredSessionEnabled;
    public boolean accountExpiryEnabled;
    /**
     * Filled from the answer's updateTime.
     */
    public long accountConfigTime;
    public long expireTime;
    public boolean forceUpdate;
    public boolean useV2Pages;
    /**
     * Filled from the answer's lastSyncTime.
     */
    public long commonConfigVersion;
    public String forumUrl;
    public String serviceRuleText;
    public int serviceRuleStatus;
    public String realnameHelpUrl;
    /** Real-name pages: the confirm page asks overseas IDs to verify; the form offers Alipay's shortcut. */
    public boolean realnameOptions;
    public boolean realnameExtras;
    public String onePassConfig;
    public String loginScanScenes;
    public int availableModes;
    public boolean withThirdParty;
    public boolean bootstrapEnabled;
    public String bootstrapConfig;
    public int channelFlags;
    public boolean forcedMuMuPlatform;
    public boolean aasRollback;
    public int aasStatus;
    public int aasMode;
    public boolean aasLevel;
    public boolean aasFlag;
    /** The welcome toast shows the account's name and channel logo. */
    public boolean showPhoneLogo;
    /** The device's info is sent again while its stored server time is below this (RefreshAccountTask). */
    public long deviceCacheSeconds;
    public ExitInfo exitInfo;

    /**
     * Takes the settings of a game-config answer.
     */
    public void loadFrom(GameConfigResponse response) {
        // The response must not be null, since its first field is read at once. Only the fields
        // taken from the answer change, so calling this on a loaded config overwrites those fields
        // and keeps the rest.
        gameName = response.appName;
        forumUrl = response.url;
        expireTime = response.expireTime;
        forceUpdate = response.forceUpdate;
        keepSession = response.autoLogin;
        historyEnabled = response.enableCache;
        accountConfigTime = response.updateTime;
        commonConfigVersion = response.lastSyncTime;
        aasRollback = response.aasRollback;
        // deviceCacheSeconds takes the answer's cacheTime.
        deviceCacheSeconds = response.cacheTime;
        aasStatus = response.aasStatus;
        aasMode = response.aasMode;
        aasLevel = response.aasLevel;
        aasFlag = response.aasFlag;
        realnameOptions = response.realnameOptions;
        realnameExtras = response.realnameExtras;
        realnameHelpUrl = response.realnameHelpUrl;
        channelFlags = response.channelFlags;
        serviceRuleStatus = response.serviceRuleStatus;
        serviceRuleText = response.serviceRuleText;
        loginScanScenes = response.loginScanScenes;
        expiredSessionEnabled = response.expiredSession;
        useV2Pages = response.useV2Pages;
        bootstrapEnabled = response.bootstrapEnabled;
        bootstrapConfig = response.bootstrapConfig;
        closeOnSwitch = response.closeOnSwitch;
        entryMode = response.entryMode;
        accountExpiryEnabled = response.accountExpiry;
        forcedMuMuPlatform = response.forcedMuMuPlatform;
        showPhoneLogo = response.showPhoneLogo;
        availableModes = response.availableModes;
    }

    @Override
    void save(HashMap<String, String> map) {
        // Each field has a fixed key number that load reads back. A new field needs an unused key,
        // and existing numbers must not move, or maps already stored would load into the wrong
        // fields.
        putString(map, "0", gameName);
        putString(map, "1", accountKey);
        putInt(map, "2", accountLimit);
        putInt(map, "3", accountScope);
        putInt(map, "4", entryMode);
        putBoolean(map, "5", keepSession);
        putBoolean(map, "6", closeOnSwitch);
        putBoolean(map, "7", historyEnabled);
        putBoolean(map, "8", expiredSessionEnabled);
        putBoolean(map, "9", accountExpiryEnabled);
        putLong(map, "10", accountConfigTime);
        putLong(map, "11", expireTime);
        putBoolean(map, "12", forceUpdate);
        putBoolean(map, "13", useV2Pages);
        putLong(map, "14", commonConfigVersion);
        putString(map, "15", forumUrl);
        putString(map, "16", serviceRuleText);
        putInt(map, "17", serviceRuleStatus);
        putString(map, "18", realnameHelpUrl);
        putBoolean(map, "19", realnameOptions);
        putBoolean(map, "20", realnameExtras);
        putString(map, "21", onePassConfig);
        putString(map, "22", loginScanScenes);
        putInt(map, "23", availableModes);
        putBoolean(map, "24", withThirdParty);
        putBoolean(map, "25", bootstrapEnabled);
        putString(map, "26", bootstrapConfig);
        putInt(map, "27", channelFlags);
        putBoolean(map, "28", forcedMuMuPlatform);
        putBoolean(map, "29", aasRollback);
        putInt(map, "30", aasStatus);
        putInt(map, "31", aasMode);
        putBoolean(map, "32", aasLevel);
        putBoolean(map, "33", aasFlag);
        // A null exitInfo writes nothing under "34". On load, exitInfo becomes null whenever
        // getBytes for "34" returns null.
        if (exitInfo != null) {
            putBytes(map, "34", exitInfo.toBytes(), ListKind.DEFAULT);
        }
        putBoolean(map, "35", showPhoneLogo);
        putLong(map, "36", deviceCacheSeconds);
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        // Keys are read with the same numbers save used. Ints and longs missing from the map take
        // the default passed here: 0, or 5 for accountLimit.
        gameName = getString(map, "0");
        accountKey = getString(map, "1");
        accountLimit = getInt(map, "2", 5);
        accountScope = getInt(map, "3", 0);
        entryMode = getInt(map, "4", 0);
        keepSession = getBoolean(map, "5");
        closeOnSwitch = getBoolean(map, "6");
        historyEnabled = getBoolean(map, "7");
        expiredSessionEnabled = getBoolean(map, "8");
        accountExpiryEnabled = getBoolean(map, "9");
        accountConfigTime = getLong(map, "10", 0L);
        expireTime = getLong(map, "11", 0L);
        forceUpdate = getBoolean(map, "12");
        useV2Pages = getBoolean(map, "13");
        commonConfigVersion = getLong(map, "14", 0L);
        forumUrl = getString(map, "15");
        serviceRuleText = getString(map, "16");
        serviceRuleStatus = getInt(map, "17", 0);
        realnameHelpUrl = getString(map, "18");
        realnameOptions = getBoolean(map, "19");
        realnameExtras = getBoolean(map, "20");
        onePassConfig = getString(map, "21");
        loginScanScenes = getString(map, "22");
        availableModes = getInt(map, "23", 0);
        withThirdParty = getBoolean(map, "24");
        bootstrapEnabled = getBoolean(map, "25");
        bootstrapConfig = getString(map, "26");
        channelFlags = getInt(map, "27", 0);
        forcedMuMuPlatform = getBoolean(map, "28");
        aasRollback = getBoolean(map, "29");
        aasStatus = getInt(map, "30", 0);
        aasMode = getInt(map, "31", 0);
        aasLevel = getBoolean(map, "32");
        aasFlag = getBoolean(map, "33");
        byte[] exit = getBytes(map, "34");
        // The nested bytes are turned back into an ExitInfo through a loader that creates a fresh
        // ExitInfo and passes this load's params on.
        exitInfo = exit == null ? null : new ConfigLoader<ExitInfo>() {
            @Override
            public ExitInfo create(LoadParams p) {
                return new ExitInfo();
            }
        }.fromBytes(exit, params, true);
        showPhoneLogo = getBoolean(map, "35");
        deviceCacheSeconds = getLong(map, "36", 0L);
    }
}
