/*
 * Collects the fields of one SDK event, either by wrapping a prebuilt Watch or through its own
 * chained setters, and uploads it. composeSdkEvent takes the Watch's JSON when one was given and
 * otherwise builds the event from the fields and the extraInfo object. Either way,
 * SoldierUtil.combineSoldier wraps it in the upload envelope before SoldierHttp.upload sends it,
 * with the second argument false for upload and true for syncUpload. uploadWithIp first fetches
 * the IP lookup text and uploads only once that request ends.
 */
package com.netease.epay.sdk.datac;

import android.os.Build;
import android.text.TextUtils;

import com.netease.epay.sdk.datac.soldier.SoldierHttp;
import com.netease.epay.sdk.datac.soldier.SoldierUtil;
import com.netease.epay.sdk.datac.soldier.Watch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已废弃，使用Watch
 */
@Deprecated
public class SoldierOver {

    private static final String EXT_KEY = "extraInfo";
    private Watch watch;

    /**
     * Free-form pairs nested under the event's extraInfo key; only the no-argument constructor
     * creates it, and it is read only when no Watch is set.
     */
    protected JSONObject extraInfo;

    protected String sdkChannel;
    protected String platformId;
    protected String appId;
    protected String hostAppVer;
    protected String sdkVersion;
    protected String sessionId;
    protected String sessionIdMD5;
    protected String action;
    protected String actionUrl;
    protected String errorCode;
    protected String errorMsg;

    public SoldierOver() {
        extraInfo = new JSONObject();
    }

    /**
     * With a Watch, the field setters have no effect at send time, because composeSdkEvent uses
     * watch.toJson instead of the fields.
     */
    public SoldierOver(Watch watch) {
        this.watch = watch;
    }

    public void userName(String userName) {

        // A null name falls back to SoldierUtil.getUrsSdkUserName, which returns the empty string
        // when its reflective lookup fails.
        if (userName != null) {
            addExtraInfo("userName", userName);
        } else {
            addExtraInfo("userName", SoldierUtil.getUrsSdkUserName());
        }
    }

    public SoldierOver sdkChannel(String channel) {

        this.sdkChannel = channel;
        return this;
    }

    public SoldierOver hostAppVer(String hostAppVer) {

        this.hostAppVer = hostAppVer;
        return this;
    }

    public SoldierOver sdkVersion(String version) {

        this.sdkVersion = version;
        return this;
    }

    public SoldierOver appId(String appId) {

        this.appId = appId;
        return this;
    }


    public SoldierOver sessionIdsMd5(String sessionIdsMd5) {

        this.sessionIdMD5 = sessionIdsMd5;
        return this;
    }

    public SoldierOver sessionId(String sessionId) {

        this.sessionId = sessionId;
        return this;
    }

    public SoldierOver platformId(String platformId) {

        this.platformId = platformId;
        return this;
    }

    public SoldierOver baseParams(String action, String actionUrl, String errorCode, String errorMsg) {

        this.action = action;
        this.actionUrl = actionUrl;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;

        return this;
    }

    public SoldierOver orderId(String orderId) {

        addExtraInfo("orderId", orderId);

        return this;
    }


    public SoldierOver timeStamp(String timeStamp) {

        addExtraInfo("timeStamp", timeStamp);

        return this;
    }

    public void addExtraInfo(String key, Object value) {

        // A JSONException from put is printed and swallowed, so that pair is simply dropped.
        try {
            extraInfo.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String composeSdkEvent() {
        JSONObject jo;
        if (watch != null) {
            jo = watch.toJson();
        } else {
            jo = new JSONObject();
            // JSONObject.put with a null value removes the key, so fields never set are absent
            // from the event.
            try {
                jo.put("orderPID", platformId);
                jo.put("hostAppId", appId);
                jo.put("action", action);
                jo.put("actionUrl", actionUrl);
                jo.put("errorCode", errorCode);
                jo.put("errorDes", errorMsg);
                jo.put("sessionId", sessionId);
                jo.put("sdkVer", sdkVersion);
                // System version and device model are read when the event is composed, not when
                // the setters ran.
                jo.put("sysVer", String.valueOf(Build.VERSION.SDK_INT));
                jo.put("deviceModel", Build.MODEL);

                if (sdkChannel != null) {
                    jo.put("sdkChannel", sdkChannel);
                }

                jo.put("extraInfo", extraInfo);

                // Unlike sdkChannel, an empty host version is also left out, not only a null one.
                if (!TextUtils.isEmpty(hostAppVer))
                    jo.put("hostAppVer", hostAppVer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return SoldierUtil.combineSoldier(jo);
    }

    public void uploadWithIp() {

        // The IP text arrives on OkHttp's callback thread and is null if the query failed; the
        // upload is made from that callback.
        new SoldierQueryIp() {
            @Override
            public void finish(String result) {
                addExtraInfo("NSToolInfo", result);
                upload();
            }
        }.getIpInfo(SoldierHttp.getHttpClient());
    }

    public void upload() {

        SoldierHttp.upload(composeSdkEvent(), false);
    }

    public void syncUpload() {
        SoldierHttp.upload(composeSdkEvent(), true);
    }
}
