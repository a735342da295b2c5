/*
 * Holds the game's settings in one JSON object read through typed getters with fixed defaults.
 * getInstance builds the object once and fills it from the bundled raw resource. update later lays
 * the cloud service's values over it, so each getter returns the newest value for its key or its
 * default. Session values (uid, user info, hooking cloud id, account) are kept in plain fields
 * beside the JSON. Several getters only forward to others and read the same key. getApkPath and
 * isDownloadReady combine the download settings into a local file path and a readiness check.
 */
package com.valtetor.cloud.game.mvp.model.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;
import com.valtetor.cloud.game.mvp.model.entity.PromotionMaterial;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's cloud-play configuration: first the app's bundled config (res/raw/mcg_game_config),
 * then whatever the cloud service hands over (update). The current session's uid and user info
 * are set by the presenter.
 */
public class GameConfig {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully loaded
     * instance.
     */
    private static volatile GameConfig sInstance;

    /**
     * Starts empty, so when the bundled file cannot be read every getter returns its default.
     */
    private JSONObject data = new JSONObject();
    private final AccountInfo accountInfo = new AccountInfo();
    /**
     * Starts empty, and setCurrentUid turns null into "", so getCurrentUid does not return null.
     */
    private String currentUid = "";
    private String userInfo;
    private String hookingCid;

    /**
     * The bundled config is loaded before the instance is stored in sInstance. Other threads
     * therefore never see a half-filled config, and the resource is read only once.
     */
    public static GameConfig getInstance() {
        if (sInstance == null) {
            synchronized (GameConfig.class) {
                if (sInstance == null) {
                    GameConfig config = new GameConfig();
                    config.loadBundled();
                    sInstance = config;
                }
            }
        }
        return sInstance;
    }

    private void loadBundled() {
        // Without the application instance there is no resource to read, and data stays empty.
        if (MicroApp.getInstance() == null) {
            return;
        }
        try (InputStream in = MicroApp.getInstance().getResources().openRawResource(R.raw.mcg_game_config)) {
            // The buffer is sized from available(). Math.max guards the -1 that read returns at
            // end of stream.
            byte[] bytes = new byte[in.available()];
            int n = in.read(bytes);
            data = JSON.parseObject(new String(bytes, 0, Math.max(n, 0), "UTF-8"));
        } catch (Exception e) {
            LogUtils.e("GameConfig", "bundled config unreadable", e);
        }
    }

    /**
     * Merges the values the cloud service sends over the bundled ones.
     */
    public void update(JSONObject values) {
        if (values != null) {
            // Top-level keys from the cloud replace the bundled ones, and keys it leaves out keep
            // their bundled values. A null argument changes nothing.
            data.putAll(values);
        }
    }

    /**
     * A missing key or a JSON null gives def. The same rule holds for bool and num below.
     */
    private String str(String key, String def) {
        String v = data.getString(key);
        return v == null ? def : v;
    }

    private boolean bool(String key, boolean def) {
        Boolean v = data.getBoolean(key);
        return v == null ? def : v;
    }

    private long num(String key, long def) {
        Long v = data.getLong(key);
        return v == null ? def : v;
    }

    private List<PromotionMaterial> promotions(String key) {
        JSONArray array = data.getJSONArray(key);
        // Each array element becomes a PromotionMaterial. A missing key yields a new empty list,
        // so callers need no null check.
        return array == null ? new ArrayList<>() : array.toJavaList(PromotionMaterial.class);
    }

    // ---- session ----

    public String getCurrentUid() {
        return currentUid;
    }

    public void setCurrentUid(String uid) {
        currentUid = uid == null ? "" : uid;
    }

    public String getUid() {
        // Same value as getCurrentUid.
        return getCurrentUid();
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getHookingCid() {
        return hookingCid;
    }

    public void setHookingCid(String cid) {
        hookingCid = cid;
    }

    // ---- game and cloud ----

    public String getSdkKey() {
        return str("sdkKey", "");
    }

    public String getGameUrl() {
        return str("gameUrl", "");
    }

    public String getOrientation() {
        return str("orientation", "1");
    }

    public String getBackMode() {
        return str("backMode", "1");
    }

    public String getCoverImage() {
        return str("coverImage", "");
    }

    public String getLoadingText() {
        return str("loadingText", "");
    }

    public String getTipText() {
        return str("tipText", "");
    }

    public String getDefendDesc() {
        return str("defendDesc", "");
    }

    public boolean[] getStatVisibility() {
        // The order is delay, packet, bitrate, fps, and each entry is shown unless its key is
        // false.
        return new boolean[]{bool("statDelay", true), bool("statPacket", true), bool("statBitrate", true), bool("statFps", true)};
    }

    public boolean isMaxFpsLimited() {
        // Limited whenever any non-empty maxFps string is configured.
        return !TextUtils.isEmpty(getMaxFps());
    }

    public String getMaxFps() {
        return str("maxFps", "");
    }

    public int getRetryMaxCount() {
        // Falls back to 3 when unset. The stored long is narrowed to int.
        return (int) num("retryMaxCount", 3);
    }

    public long getRetryIntervalMillis() {
        // Defaults to 60000 ms, one minute.
        return num("retryIntervalMillis", 60_000L);
    }

    public long getPlayTimeLimit() {
        return num("playTimeLimit", 0L);
    }

    public int getUnlimitedPlayTime() {
        return (int) num("unlimitedPlayTime", 1);
    }

    // ---- panel switches ----

    public boolean isShowNetwork() {
        return bool("showNetwork", true);
    }

    public boolean isNetworkDefault() {
        return bool("networkDefault", false);
    }

    public boolean isShowNetworkByDefault() {
        // Forwards to isNetworkDefault and reads the same key.
        return isNetworkDefault();
    }

    public boolean isShowQuality() {
        return bool("showQuality", true);
    }

    public boolean isPipEnabled() {
        return bool("pipEnabled", true);
    }

    public boolean isShowPip() {
        return isPipEnabled();
    }

    public boolean isOnHookEnabled() {
        return bool("onHookEnabled", true);
    }

    public boolean isShowHook() {
        return isOnHookEnabled();
    }

    public boolean isMultiOpenEnabled() {
        return bool("multiOpenEnabled", true);
    }

    public boolean isShowMultiOpen() {
        return isMultiOpenEnabled();
    }

    public boolean isShowCid() {
        return bool("showCid", true);
    }

    public boolean isCidHidden() {
        // True only when showCid is explicitly false.
        return !isShowCid();
    }

    public boolean isShowPushSwitch() {
        return bool("showPushSwitch", false);
    }

    public boolean isShowMultiOpenDesc() {
        return !TextUtils.isEmpty(getMultiOpenDesc());
    }

    public String getMultiOpenDesc() {
        return str("multiOpenDesc", "");
    }

    public int getMaxMultiOpenCount() {
        return (int) num("maxMultiOpenCount", 3);
    }

    // ---- on-hook ----

    public List<String> getOnHookTimes() {
        JSONArray array = data.getJSONArray("onHookTimes");
        return array == null ? new ArrayList<>() : array.toJavaList(String.class);
    }

    public long getMaxOnHookTime() {
        // Defaults to 120 * 60 * 1000 = 7200000 ms, two hours.
        return num("maxOnHookTime", 120 * 60 * 1000L);
    }

    public long getHookTime() {
        // Falls back to maxOnHookTime, and through it to 7200000 ms when neither key is set.
        return num("hookTime", getMaxOnHookTime());
    }

    public long getPreHookMaxTime() {
        return num("preHookMaxTime", getMaxOnHookTime());
    }

    public long getPreHookMinTime() {
        // Defaults to 60000 ms, one minute.
        return num("preHookMinTime", 60 * 1000L);
    }

    public boolean isShowOnHookDesc() {
        return !TextUtils.isEmpty(getOnHookDesc());
    }

    public String getOnHookDesc() {
        return str("onHookDesc", "");
    }

    // ---- download of the full game ----

    public boolean isLocalGame() {
        return bool("localGame", false);
    }

    public String getBigPackageName() {
        return str("bigPackageName", "");
    }

    public String getPackageName() {
        return getBigPackageName();
    }

    public boolean isDownloadSupported() {
        return bool("downloadSupported", true);
    }

    public boolean isDownloadEnabled() {
        return bool("downloadEnabled", true);
    }

    public boolean isDownloadDisabled() {
        return !isDownloadEnabled();
    }

    public String getDownloadModel() {
        return str("downloadModel", "1");
    }

    public boolean isDownloadConfirmRequired() {
        return bool("downloadConfirmRequired", true);
    }

    public long getDownloadDelay() {
        return num("downloadDelay", 5L);
    }

    public String getDownloadUrl() {
        return str("downloadUrl", "");
    }

    public String getSpeedMode() {
        return str("speedMode", "1");
    }

    public long getApkSize() {
        return num("apkSize", 0L);
    }

    public long getAppSize() {
        return getApkSize();
    }

    public String getExpectedMd5() {
        return str("md5", "");
    }

    public long getTimerDelay() {
        // Defaults to 10 * 60 * 1000 = 600000 ms, ten minutes.
        return num("timerDelay", 10 * 60 * 1000L);
    }

    public int getInstallMode() {
        return (int) num("installMode", 0);
    }

    public boolean isDownloadReady() {
        File file = new File(getApkPath());
        String md5 = getExpectedMd5();
        // The file counts as ready when it exists and either no md5 is configured or the file's
        // MD5 matches, ignoring case. This hashes the whole file on each call.
        return file.isFile() && (TextUtils.isEmpty(md5)
                || md5.equalsIgnoreCase(com.blankj.utilcode.util.EncryptUtils.encryptMD5File2String(file)));
    }

    public boolean shouldInstall() {
        return bool("autoInstall", false);
    }

    public boolean isSerialInstall() {
        return bool("serialInstall", false);
    }

    public boolean isPatchUpdate() {
        return bool("patchUpdate", false);
    }

    public boolean isPatchMode() {
        return isPatchUpdate();
    }

    public boolean isPatchEnabled() {
        return isPatchUpdate();
    }

    /**
     * Where the full game (APK or patch) is downloaded to: the app's files dir, named after the url.
     */
    public String getApkPath() {
        String url = getDownloadUrl();
        // For a url ending in a/b/game.apk the name is game.apk. With no slash, lastIndexOf gives
        // -1, so the whole url is the name.
        String name = url.substring(url.lastIndexOf('/') + 1);
        // An empty url, or one ending in a slash, gives an empty name, so the package name plus
        // .apk is used.
        if (TextUtils.isEmpty(name)) {
            name = AppUtils.getAppPackageName() + ".apk";
        }
        return new File(MicroApp.getInstance().getFilesDir(), "download/" + name).getAbsolutePath();
    }

    public String getPatchPath() {
        // The patch and the full APK share one path.
        return getApkPath();
    }

    public boolean isShowDownloadToggle() {
        return bool("showDownloadToggle", true);
    }

    public boolean isShowSpeedUpToggle() {
        return bool("showSpeedUpToggle", true);
    }

    public boolean isShowDownloadGuide() {
        return !TextUtils.isEmpty(getDownloadGuide());
    }

    public String getDownloadGuide() {
        return str("downloadGuide", "");
    }

    public boolean isShowCompleteGuide() {
        return !TextUtils.isEmpty(getCompleteGuide());
    }

    public String getCompleteGuide() {
        return str("completeGuide", "");
    }

    public boolean isPayModelEnabled() {
        return !TextUtils.isEmpty(getPayModel());
    }

    public String getPayModel() {
        return str("payModel", "");
    }

    // ---- promotion ----

    public PromotionMaterial getPromotion() {
        JSONObject p = data.getJSONObject("promotion");
        // Converted anew on each call; null when the key is absent.
        return p == null ? null : p.toJavaObject(PromotionMaterial.class);
    }

    public boolean hasPromote() {
        // True when a single promotion, any fun text promotion or any fun image promotion is
        // configured.
        return getPromotion() != null || !getFunTextPromotes().isEmpty() || !getFunImagePromotes().isEmpty();
    }

    public boolean isBackgroundEnabled() {
        return bool("backgroundEnabled", true);
    }

    public List<PromotionMaterial> getFunTextPromotes() {
        return promotions("funTextPromotes");
    }

    public List<PromotionMaterial> getFunImagePromotes() {
        return promotions("funImagePromotes");
    }

    public PromotionMaterial getCategoryImagePromote() {
        JSONObject p = data.getJSONObject("categoryImagePromote");
        return p == null ? null : p.toJavaObject(PromotionMaterial.class);
    }

    /**
     * The signed-in account of the current session.
     */
    public static class AccountInfo {
        private String account;

        public void setAccount(String account) {
            this.account = account;
        }
    }
}
