/*
 * Implements CloudGameBridge on top of login and pay plugin executors registered at run time, and
 * adds login, new-user tracking and extra-data lookup for MPayBridge. registerExecutor fills the
 * two volatile executor slots. The support checks, the enabled flag and the device info all read
 * those slots, so they report false or no extra data until an executor is registered. The
 * cloud-game operations themselves do nothing: init2 answers null at once and execute2 returns
 * false.
 */
package com.netease.mpay.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.BackgroundAuthenticationCallback;
import com.netease.mpay.LoginManager;
import com.netease.mpay.LoginResultHandler;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.UserExt;
import com.netease.mpay.plugin.MPayPluginExecutor;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.ChannelBindTask;
import com.netease.mpay.task.base.ResultCallback2.ErrorCode;
import com.netease.mpay.widget.StatsTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginGameBridge implements CloudGameBridge {
    private volatile MPayPluginExecutor loginExecutor = null;
    private volatile MPayPluginExecutor payExecutor = null;
    /**
     * Shared by all instances. -1 means not yet read, and 0 means the VERSION field could not be
     * read.
     */
    private static int pluginVersion = -1;
    private int getPluginVersion(){
        if(pluginVersion>=0){
            return pluginVersion;
        }
        try {
            Class clazz = Class.forName("com.netease.mpay.plugin.MPayPluginExecutor");
            // Reads the static VERSION field by reflection. A missing field or a non-Integer value
            // lands in the catch, which caches 0.
            pluginVersion =  (Integer) clazz.getField("VERSION").get(clazz);
        } catch (Exception e) {
            Logger2.log(e);
            pluginVersion = 0;
        }
        return pluginVersion;
    }
    /**
     * Needs plugin version 2 or higher. Asks the login executor for its "info" data first and
     * falls back to the pay executor only when that is empty. A non-JSON answer is logged and
     * yields null.
     */
    private JSONObject getExtraDataJson(){
        if(getPluginVersion()<2){
            return null;
        }
        String extra_data = null;
        if(loginExecutor!=null){
            extra_data = loginExecutor.getExtraDataSync("info");
        }
        if(TextUtils.isEmpty(extra_data) && payExecutor !=null){
            extra_data = payExecutor.getExtraDataSync("info");
        }
        if(!TextUtils.isEmpty(extra_data)){
            try {
                return new JSONObject(extra_data);
            } catch (JSONException e) {
                Logger2.log(e);
            }
        }
        return null;
    }

     /**
      * Uses the same preference file and key that isNewUser reads. apply writes to disk
      * asynchronously, but a following isNewUser already sees false through the in-memory value.
      */
     public void setNotNewUser(Context context){
        SharedPreferences sp = context.getSharedPreferences("mpay_login_memo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isNewUser", false);
        editor.apply();
        Logger2.log("mpay-cloudNow set is not new user");
    }
    @Override
    public void init2(Context context,BridgeCallback callback) {
        if(callback!=null){
            callback.onResult(null);
        }
    }
    public void registerExecutor(MPayPluginExecutor executor) {
        // An executor whose action is neither LOGIN nor PAY is ignored, and a second one for the
        // same action replaces the first.
        if (executor.getAction() == com.netease.mpay.plugin.Action.LOGIN) {
            this.loginExecutor = executor;
        } else if (executor.getAction() == com.netease.mpay.plugin.Action.PAY) {
            this.payExecutor = executor;
        }
    }

    public void login(String userName, String pwd, String smsCode, String deviceId, String appChannel,
                      final Context context,
                      final String productId,
                      final String channelId,
                      MpayConfig config,
                      final BackgroundAuthenticationCallback callback) {
        // A null callback stops here after a failed login is recorded in stats; no login is
        // attempted.
        if(callback == null){
            StatsTracker.reportLoginFinish(context, productId, null, "fail");
            return;
        }
        // context must be an Activity because it is cast for both the permission request and the
        // bind task. The bind task starts only after permissions are accepted, and its outcome
        // reaches the callback as onLoginFail or onLoginSuccess.
        LoginManager.getInstance().requestPermissionsAndLogin((Activity) context, productId, channelId, config, new LoginManager.SimpleCallback() {
            @Override
            public void onAccepted() {
                new ChannelBindTask((Activity) context, productId, channelId, new BaseLoginTask.LoginOption(),
                        userName, pwd, smsCode, deviceId, appChannel, true, new BaseLoginTask.LoginCallback() {
                    @Override
                    public void onFailure(ErrorCode errorCode, String explain) {
                        callback.onLoginFail(explain);
                    }

                    @Override
                    public void onSuccess(String bindInfoSummary, LoginStateResponse response) {
                        callback.onLoginSuccess(new UserExt(bindInfoSummary, response));
                    }
                }).start();
            }
        }, null, null, new LoginResultHandler.BackgroundAuthResultHandler(callback));
    }

    @Override
    public boolean isEnable2() {
        // True when either executor is registered and reports support. This decides whether
        // MPayBridge.getExtraInfo includes this bridge's device info.
        return isLoginSupported() || isPaySupported();
    }

    @Override
    public boolean execute2(Context context,int actionType, JSONObject reqParams, BridgeCallback callback) {
        return false;
    }

    @Override
    public String getDeviceInfo2() {
        return getExtraInfo();
    }

    public boolean isNewUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences("mpay_login_memo", Context.MODE_PRIVATE);
        Logger2.log("mpay-cloudGet isNewUser value:" + sp.getBoolean("isNewUser", true));
        // Defaults to true, so a user counts as new until setNotNewUser has stored false.
        return sp.getBoolean("isNewUser", true);
    }

    public MPayPluginExecutor getLoginExecutor() {
        return loginExecutor;
    }

    public MPayPluginExecutor getPayExecutor() {
        return payExecutor;
    }

    public boolean isLoginSupported() {
        return getLoginExecutor() != null && getLoginExecutor().isSupport();
    }

    public boolean isPaySupported() {
        return getPayExecutor() != null && getPayExecutor().isSupport();
    }

    public boolean hasPluginCallback() {
        boolean result = false;
        try {
            // Probes for the plugin callback class; any Throwable, including a linkage error,
            // means the class is absent.
            Class.forName("com.netease.mpay.plugin.Callback");
            result = true;
        } catch (Throwable t) {

        }
        Logger2.log("mpay-cloud,isPluginCallbackExist:" + result);
        return result;
    }

    public String getExtraInfo(){
        JSONObject data = new JSONObject();
        try {
            // org.json removes a key that is put with null, so when no extra data is available the
            // result is {} rather than {"extra":null}.
            data.put("extra",getExtraDataJson());
        } catch (JSONException e) {
            Logger2.log(e);
        }
        return data.toString();
    }
}
