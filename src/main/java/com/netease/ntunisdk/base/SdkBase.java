/*
 * Gives every channel its own prop and feature maps, and implements the game-facing calls by
 * reading SdkMgr's static state: the main channel, the plugin list, the listeners and the
 * logged-in flag. Login, logout and order checks go to the main channel only; lifecycle and
 * game-login calls go to every channel; init waits on all of them. Results return through
 * extendFuncCall, loginDone and logoutDone, and loginDone first runs the login plugins held in
 * SdkMgr. The nt* methods reach channels only through SdkMgr, so calling one on a plugin acts just
 * as on the main channel.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.core.security.DeviceInfoCache;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * One channel of the SDK. The main channel is what SdkMgr.getInst() returns: the game calls it,
 * and it hands each call on to the plugin channels. Props that the main channel takes are copied
 * to every plugin channel; a plugin's own props stay its own.
 */
public abstract class SdkBase implements GamerInterface {
    private static final String TAG = "UniSDK Base";
    /**
     * The logged-in account's keys; resetCommonProp removes them from this channel's map only, not
     * from copies the plugins hold.
     */
    private static final String[] COMMON_PROPS = {"UIN", "SESSION", "FULL_UIN", "USERINFO_UID",
            "USERINFO_AID", "USERINFO_HOSTID", "USERINFO_NAME", "UNISDK_LOGIN_JSON"};

    protected Context myCtx;
    /**
     * Per channel. A write on the main channel is copied into each plugin's map, but a plugin's
     * writes never reach the main channel or other plugins.
     */
    private final Map<String, String> props = new HashMap<String, String>();
    private final Map<String, Boolean> features = new HashMap<String, Boolean>();

    public SdkBase(Context context) {
        this.myCtx = context;
    }

    // ---- what each channel does itself ----

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void openManager();

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    @Override
    public abstract String getChannel();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract void upLoadUserInfo();

    public abstract String getSDKVersion();

    /**
     * Defaults to the channel's own version unless a subclass reports a different one.
     */
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    /** A call of the game (or of another channel) that reaches this channel. */
    public void extendFunc(String json) {
    }

    protected void gameLoginSuccess() {
    }

    protected void doSepcialConfigVal(JSONObject obj) {
    }

    protected void doConfigVal(JSONObject obj, String key) {
        // A key absent from the config leaves any earlier value in place; a present one is stored
        // as text by optString, and on the main channel it spreads to the plugins.
        if (obj != null && obj.has(key)) {
            setPropStr(key, obj.optString(key));
        }
    }

    public void sdkOnCreate(Bundle bundle) {
    }

    public void sdkOnStart() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnNewIntent(Intent intent) {
    }

    public void sdkOnActivityResult(int reqCode, int resultCode, Intent data) {
    }

    public void sdkOnWindowFocusChanged(boolean hasFocus) {
    }

    public void exit() {
    }

    // ---- props and features ----

    @Override
    public String getPropStr(String key) {
        // A missing key reads as "", never null.
        return getPropStr(key, "");
    }

    @Override
    public String getPropStr(String key, String defaultValue) {
        String value = props.get(key);
        return value == null ? defaultValue : value;
    }

    @Override
    public int getPropInt(String key, int defaultValue) {
        try {
            // The value is trimmed, so " 12 " gives 12; a missing key makes get return null and
            // the NullPointerException lands in the same catch as "abc", so both return
            // defaultValue.
            return Integer.parseInt(props.get(key).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public void setPropStr(String key, String value) {
        props.put(key, value);
        // An identity check on the main channel. Only plugins already in the list get the copy,
        // which is why SdkMgr.init loads the plugins before applying config props.
        if (this == SdkMgr.main) {
            for (SdkBase channel : SdkMgr.plugins) {
                channel.props.put(key, value);
            }
        }
    }

    @Override
    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    @Override
    public boolean hasFeature(String feature) {
        Boolean value = features.get(feature);
        // A feature never set counts as off, and the null check keeps null from being unboxed.
        return value != null && value;
    }

    @Override
    public void setFeature(String feature, boolean enabled) {
        features.put(feature, enabled);
    }

    /** Drops the props of the logged-in account. */
    public void resetCommonProp() {
        for (String key : COMMON_PROPS) {
            props.remove(key);
        }
    }

    // ---- the game's calls, answered by the main channel ----

    @Override
    public String getAppChannel() {
        String appChannel = SdkMgr.main.getPropStr("APP_CHANNEL");
        // APP_CHANNEL wins when set; missing or empty falls back to the main channel's name, which
        // is its LOGIN_CHANNEL prop.
        return TextUtils.isEmpty(appChannel) ? SdkMgr.main.getChannel() : appChannel;
    }

    @Override
    public String getPlatform() {
        return "ad";
    }

    @Override
    public String getUdid() {
        // Uses this channel's context, not the main channel's.
        return DeviceInfoCache.getUDID(myCtx);
    }

    @Override
    public String getSDKVersion(String channel) {
        // Returns the first channel whose name matches; TextUtils.equals treats two nulls as
        // equal, and no match gives "".
        for (SdkBase sdk : SdkMgr.all()) {
            if (TextUtils.equals(channel, sdk.getChannel())) {
                return sdk.getSDKVersion();
            }
        }
        return "";
    }

    @Override
    public boolean hasLogin() {
        return SdkMgr.loggedIn;
    }

    @Override
    public void setExtendFuncListener(OnExtendFuncListener listener) {
        SdkMgr.extendFuncListener = listener;
    }

    @Override
    public void setLoginListener(OnLoginDoneListener listener) {
        SdkMgr.loginListener = listener;
    }

    @Override
    public void ntInit(final OnFinishInitListener listener) {
        final SdkBase[] channels = SdkMgr.all();
        // Counters live in one-element arrays so the anonymous listener can change them. left
        // holds the full count before any init starts, so a channel that reports synchronously
        // inside init cannot bring it to zero early.
        final int[] left = {channels.length};
        final int[] mainCode = {0};
        for (final SdkBase sdk : channels) {
            UniSdkUtils.d(TAG, "init " + sdk.getChannel());
            sdk.init(new OnFinishInitListener() {
                @Override
                public void finishInit(int code) {
                    if (sdk == SdkMgr.main) {
                        mainCode[0] = code;
                    }
                    // The game's listener fires only after the last channel reports, and it gets
                    // the main channel's code alone. For example, main reports 0 and a plugin
                    // reports 5, and the game sees 0.
                    if (--left[0] == 0 && listener != null) {
                        listener.finishInit(mainCode[0]);
                    }
                }
            });
        }
    }

    @Override
    public void ntLogin() {
        // Each login gets a fresh CLIENT_LOGIN_SN of 32 hex characters, a UUID with its dashes
        // removed; it is set on the main channel so every plugin gets a copy.
        genClientLoginSn();
        SdkMgr.main.login();
    }

    @Override
    public void ntLogout() {
        SdkMgr.main.logout();
    }

    @Override
    public void ntGuestBind() {
        // Only logs; no channel is asked to bind.
        UniSdkUtils.d(TAG, "ntGuestBind: " + SdkMgr.main.getChannel() + " has no guest accounts");
    }

    @Override
    public void ntGameLoginSuccess() {
        for (SdkBase sdk : SdkMgr.all()) {
            sdk.gameLoginSuccess();
        }
    }

    /**
     * "loginPluginCallback" goes on to the next login plugin; every other call reaches each plugin
     * channel and then the main one.
     */
    @Override
    public void ntExtendFunc(String json) {
        UniSdkUtils.d(TAG, "ntExtendFunc: " + json);
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "ntExtendFunc: not JSON: " + json);
            return;
        }
        // A login plugin's reply moves the login chain on, and the JSON reaches no channel. A
        // missing loginDoneCode reads as 0 through optInt.
        if ("loginPluginCallback".equals(obj.optString("methodId"))) {
            SdkMgr.nextLoginPlugin(obj.optInt("loginDoneCode"));
            return;
        }
        // Iterates over a copy of the plugin list. The main channel runs last, so its forwarding
        // to the game follows every plugin's handling.
        for (SdkBase sdk : SdkMgr.plugins.toArray(new SdkBase[0])) {
            sdk.extendFunc(json);
        }
        SdkMgr.main.extendFunc(json);
    }

    @Override
    public void ntCheckOrder(OrderInfo orderInfo) {
        SdkMgr.main.checkOrder(orderInfo);
    }

    @Override
    public void handleOnResume() {
        // The main channel first, then the plugins in list order, as all() builds them.
        for (SdkBase sdk : SdkMgr.all()) {
            sdk.sdkOnResume();
        }
    }

    @Override
    public void handleOnPause() {
        for (SdkBase sdk : SdkMgr.all()) {
            sdk.sdkOnPause();
        }
    }

    // ---- results going back to the game ----

    /** Sends a JSON call to the game. */
    public void extendFuncCall(String json) {
        UniSdkUtils.d(TAG, "extendFuncCall: " + json);
        // The listener is read once; with no listener set, the call is dropped after logging.
        OnExtendFuncListener listener = SdkMgr.extendFuncListener;
        if (listener != null) {
            listener.onExtendFuncCall(json);
        }
    }

    /** The login channel's result: the login plugins run, then the game is told. */
    public void loginDone(int code) {
        // loggedIn is not set here; SdkMgr sets it when the last login plugin has answered, just
        // before the game's listener is told.
        SdkMgr.startLoginPlugins(code);
    }

    public void logoutDone(int code) {
        // Cleared before the game hears the result, so hasLogin already answers false inside
        // logoutDone.
        SdkMgr.loggedIn = false;
        OnLoginDoneListener listener = SdkMgr.loginListener;
        if (listener != null) {
            listener.logoutDone(code);
        }
    }

    /** Who hears how a scanned (web) order's check ended. */
    public void setWebOrderByCodeScannerListener(OnOrderCheckListener listener, int type) {
        // Only one listener is held, so a later call replaces the earlier one.
        SdkMgr.webOrderListener = listener;
    }

    protected void genClientLoginSn() {
        SdkMgr.main.setPropStr("CLIENT_LOGIN_SN", UUID.randomUUID().toString().replace("-", ""));
    }

    protected void saveClientLog(OrderInfo orderInfo, String logData) {
        // A null order leaves out the product id, so only the channel and the log text are
        // printed.
        UniSdkUtils.i(TAG, "client log [" + getChannel() + "] "
                + (orderInfo == null ? "" : orderInfo.getProductId() + " ") + logData);
    }
}
