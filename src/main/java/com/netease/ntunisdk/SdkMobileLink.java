/*
 * Plugs a phone-binding flow into the UniSDK framework as a secondary channel whose login, logout,
 * upLoadUserInfo, openManager and checkOrder methods do nothing. init reads the game id and host
 * settings from SdkMgr properties, configures MobileLink's static hosts and options, and creates
 * the MobileLink instance kept in mMobileLink, so init must run before a bind request can reach
 * MobileLink. A bindMobile request arrives as JSON through extendFunc and is checked against that
 * instance and the Base64 login JSON property before it is handed to MobileLink.linkMobile. Every
 * outcome after that, including the early failures reported as code 2, goes through one Callback
 * that writes code and bindStatus into the request object and returns it through extendFuncCall.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mobile.link.Callback;
import com.netease.mobile.link.MobileLink;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkMobileLink extends SdkBase {

    /**
     * Reported by both getSDKVersion and getUniSDKVersion.
     */
    private static final String VER = "1.6.0";
    private static final String CHANNEL = "netease_bind_mobile";
    private static final String FEATURE_HAS_BIND_MOBILE = "FEATURE_HAS_BIND_MOBILE";
    private static final String TAG = "UniSDK bindMobile";

    /**
     * Created only when init finds a non-empty JF_GAMEID; otherwise it stays null and bindMobile
     * answers with code 2.
     */
    private MobileLink mMobileLink;

    public SdkMobileLink(Context context) {
        super(context);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init");
        // Set before the game id check, so the flag is 1 even when init then reports failure.
        SdkMgr.getInst().setPropInt(FEATURE_HAS_BIND_MOBILE, 1);

        String appId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        if (TextUtils.isEmpty(appId)) {
            UniSdkUtils.d(TAG, "bindMobile.onInitFinish: appId is null");
            // Result 1 reports failure; host setup and MobileLink creation are skipped, leaving
            // mMobileLink null.
            onInitFinish(listener, 1);
            return;
        }
        // Static host settings are applied before the MobileLink constructor runs.
        configMobileLinkHosts();

        String devicePassId = getPropStr("ONE_PASSID");
        if (!TextUtils.isEmpty(devicePassId)) {
            UniSdkUtils.d(TAG, "ONE_PASSID:" + devicePassId);
            MobileLink.enableOnePass(devicePassId);
        }

        String skinType = getPropStr("SKIN_TYPE");
        if (!TextUtils.isEmpty(skinType)) {
            UniSdkUtils.d(TAG, "SKIN_TYPE:" + skinType);
            MobileLink.setSkin(skinType);
        }

        String appChannel = SdkMgr.getInst().getAppChannel();
        String loginChannel = SdkMgr.getInst().getChannel();

        UniSdkUtils.i(TAG, "bindMobile\uff1agameId:" + appId + ",appChannel:" + appChannel + ",loginChannel:" + loginChannel +
              ",dm:" + SdkMgr.getInst().getPropInt("DEBUG_MODE", 0));
        // myCtx must be an Activity here, or the cast throws ClassCastException.
        mMobileLink = new MobileLink((Activity) myCtx, appId, appChannel, loginChannel);

        UniSdkUtils.d(TAG, "getAppChannel(): " + SdkMgr.getInst().getAppChannel());
        UniSdkUtils.d(TAG, "getChannel(): " + SdkMgr.getInst().getChannel());
        UniSdkUtils.d(TAG, "ConstProp.APP_CHANNEL: " + SdkMgr.getInst().getPropStr("APP_CHANNEL"));
        UniSdkUtils.d(TAG, "ConstProp.LOGIN_CHANNEL: " + SdkMgr.getInst().getPropStr("LOGIN_CHANNEL"));

        UniSdkUtils.d(TAG, "bindMobile.onInitFinish: OK");
        onInitFinish(listener, 0);
    }

    private void configMobileLinkHosts() {
        String bindMobileHost = SdkMgr.getInst().getPropStr("CHANNEL_BIND_MOBILE_HOST");
        String analysisHost = SdkMgr.getInst().getPropStr("CHANNEL_ANALYSIS_HOST");
        String httpDnsEntryHost = SdkMgr.getInst().getPropStr("CHANNEL_HTTPDNS_ENTRY_HOST");
        String httpDnsDefaultAnycastIp = SdkMgr.getInst().getPropStr("CHANNEL_HTTPDNS_DEFAULT_ANYCAST_IP");
        String httpDnsDefaultAnycastHostName = SdkMgr.getInst().getPropStr("CHANNEL_HTTPDNS_DEFAULT_ANYCAST_HOST_NAME");
        UniSdkUtils.d(TAG, String.format("Enter configMobileLinkHosts : %s, %s, %s, %s, %s", analysisHost, bindMobileHost,
              httpDnsEntryHost, httpDnsDefaultAnycastIp, httpDnsDefaultAnycastHostName));
        // MobileLink 需要不带 https:// 前缀的 host
        MobileLink.setMobileLinkHost(stripHttps(bindMobileHost));
        // Unlike the bind host, these values are passed as read, with any scheme prefix kept; the
        // analysis host fills both of the first two arguments.
        MobileLink.setMCountHost(analysisHost, analysisHost, httpDnsEntryHost, httpDnsDefaultAnycastIp, httpDnsDefaultAnycastHostName);
    }

    private String stripHttps(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url.replace("https://", "");
        }
        return url;
    }

    /**
     * Delivers the init result on the UI thread: directly when already there, otherwise posted
     * through runOnUiThread; a null listener means nothing is reported.
     */
    private void onInitFinish(final OnFinishInitListener onFinishInitListener, final int result) {
        if (onFinishInitListener == null) {
            return;
        }
        if (isMainThread()) {
            onFinishInitListener.finishInit(result);
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFinishInitListener.finishInit(result);
                }
            });
        }
    }

    private boolean isMainThread() {
        // Compares thread ids to tell whether the caller is on the main looper's thread.
        return (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId());
    }

    private void bindMobile(final JSONObject obj) {
        UniSdkUtils.d(TAG, "bindMobile-onStart");
        // The callback writes into the caller's request object, so the reply keeps fields such as
        // methodId alongside the result.
        final Callback callback = new Callback() {
            @Override
            public void onFinish(int code, int bindStatus) {
                UniSdkUtils.d(TAG, "bindMobile-onFinish:" + code + " " + bindStatus);
                try {
                    JSONObject result = new JSONObject();
                    result.put("code", code);
                    result.put("bindStatus", bindStatus);
                    // code and bindStatus are written both nested and at top level; for a failed
                    // request {"methodId":"bindMobile"} the reply becomes
                    // {"methodId":"bindMobile","result":{"code":2,"bindStatus":0},"code":2,"bindStatus":0}.
                    obj.put("result", result);
                    obj.put("code", code);
                    obj.put("bindStatus", bindStatus);
                    extendFuncCall(obj.toString());
                } catch (JSONException e) {
                    // A JSON error is only logged, and no reply is sent for this request.
                    UniSdkUtils.d(TAG, "bindMobile-onFinish JSONException:" + e.getMessage());
                }
            }
        };
        if (mMobileLink == null) {
            UniSdkUtils.d(TAG, "bindMobile-onFinish init failed!");
            // Code 2 with bindStatus 0 marks every local failure, here one where init never
            // created MobileLink.
            callback.onFinish(2, 0);
            return;
        }
        String loginJsonB64 = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
        if (TextUtils.isEmpty(loginJsonB64)) {
            UniSdkUtils.d(TAG, "please setPropStr UNISDK_LOGIN_JSON");
            callback.onFinish(2, 0);
        } else {
            // A missing scene becomes 0 and a missing forceUpdateTicket becomes "".
            bindMobileImpl(obj.optInt("scene"), obj.optString("forceUpdateTicket"), callback, loginJsonB64);
        }
    }

    /**
     * 尝试绑定手机
     *
     * @param scene             场景值
     * @param forceUpdateTicket ticket
     * @param callback          callback
     */
    private void bindMobileImpl(int scene, String forceUpdateTicket, Callback callback, String loginJsonB64) {
        UniSdkUtils.d(TAG, "loginJsonB64 = " + loginJsonB64);
        try {
            // Invalid Base64 throws IllegalArgumentException, which the catch below turns into
            // code 2.
            String loginJsonStr = new String(Base64.decode(loginJsonB64, Base64.DEFAULT), "UTF-8");
            if (!TextUtils.isEmpty(loginJsonStr)) {
                JSONObject loginJson = new JSONObject(loginJsonStr);
                String chlSdkJson = loginJson.optString("chl_sdk_json");
                String jfUid = loginJson.optString("username");
                if (TextUtils.isEmpty(jfUid)) {
                    // Falls back to the USERINFO_NAME property when the login JSON carries no
                    // username.
                    jfUid = SdkMgr.getInst().getPropStr("USERINFO_NAME");
                }
                String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID");
                // A missing host id defaults to 0 and is sent to linkMobile as the string "0".
                int hostId = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);
                UniSdkUtils.d(TAG, String.format(Locale.CHINA, "bindMobile chl_sdk_json:%s,  jfUID:%s, roleId:%s, hostId:%d",
                      chlSdkJson, jfUid, roleId, hostId));
                // Both the account name and chl_sdk_json are required; either one empty is treated
                // as not logged in.
                if (TextUtils.isEmpty(jfUid) || TextUtils.isEmpty(chlSdkJson)) {
                    UniSdkUtils.d(TAG, "bindMobile-onFinish require login:");
                    callback.onFinish(2, 0);
                    return;
                }
                mMobileLink.linkMobile(scene, jfUid, chlSdkJson, roleId, String.valueOf(hostId), forceUpdateTicket, callback);
            } else {
                UniSdkUtils.d(TAG, "loginJsonStr empty");
                callback.onFinish(2, 0);
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "parse UNISDK_LOGIN_JSON exception:" + e.getMessage());
            // Decoding, charset and JSON parse errors all end as code 2 with bindStatus 0.
            callback.onFinish(2, 0);
        }
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void extendFunc(String jsonStr) {
        // Only methodId "bindMobile", matched case-insensitively, is handled; other methods are
        // ignored and malformed JSON is only logged, with no reply.
        try {
            JSONObject obj = new JSONObject(jsonStr);
            String methodId = obj.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            if ("bindMobile".equalsIgnoreCase(methodId)) {
                // Debug can only be switched on here, never off, and the flag is skipped when init
                // failed.
                if (mMobileLink != null && obj.optBoolean("_debugMode")) {
                    mMobileLink.setDebug(true);
                }
                bindMobile(obj);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        }
    }

    @Override
    protected void doSepcialConfigVal(JSONObject obj) {
        // Handles ONE_PASSID, the key init later reads with getPropStr to enable one-pass.
        doConfigVal(obj, "ONE_PASSID");
    }

    @Override
    public void checkOrder(OrderInfo order) {

    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

}
