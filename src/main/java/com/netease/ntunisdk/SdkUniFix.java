/*
 * Hosts the hotfix engine `UniFixBase` as a channel plugin of the SDK framework; login, pay and
 * account methods are left empty. `init` registers version info with the crash kit and stores the
 * project id in the shared `ShareHotfixConfig.values` map. It then starts `uniFixBase` with three
 * listeners: patch events and version changes go out at once as JSON through `extendFuncCall`,
 * while update-finish results are queued in `callbackCacheResultList`. That queue is held until
 * the game sends `sdkInitFinish` to `extendFunc`, which sets `canCallback` on the UI thread and
 * flushes it. `extendFunc` also dispatches the other `channel_unifix` method IDs. On the first
 * window focus, `handleUnityRelative` reads static fields by reflection, repoints the native
 * library directory and records the running version in a file.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.unifix.LocalStateController;
import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.UniFixBase;
import com.netease.ntunisdk.unifix.listener.UFPatchEventListener;
import com.netease.ntunisdk.unifix.listener.UFVersionChangeListener;
import com.netease.ntunisdk.unifix.thread.BackgroundTask;
import com.netease.ntunisdk.unifix.thread.TaskExecutor;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.ResetPrefs;
import com.netease.ntunisdk.unifix.util.SoFixUtils;
import com.netease.ntunisdk.unifix.util.UiKitCallbackHub;
import com.netease.ntunisdk.unifix.util.VersionInfoStore;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileHelper;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareHotfixConfig;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareUniFixUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.SoFixBaseUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.UnityTools;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUniFix extends SdkBase {

    private static final String TAG = "SdkUniFix";
    /**
     * Prop key for custom-update mode: 1 means the game drives updates itself through
     * `unifixCustomUpdate`. It is read in `init` and when handling `unifixCustomUpdate`. It is set
     * through `doSepcialConfigVal`, or when `is_unifix_default_update` is set to the integer 0.
     */
    private static final String IS_UNIFIX_CUSTOM_UPDATE = "IS_UNIFIX_CUSTOM_UPDATE";
    private static final String METHOD_UNIFIX_VERSION_INFO = "unifixVersionInfo";
    private static final String METHOD_UNIFIX_CUSTOM_UPDATE = "unifixCustomUpdate";
    private static final String METHOD_UNIFIX_RESET_FOR_TEST = "unifixReset4Test";
    private static final String METHOD_UNIFIX_GET_PROP = "unifixGetProp";
    private static final String METHOD_UNIFIX_RESET = "unifixReset";
    private static final String METHOD_UNIFIX_SET_PROP = "unifixSetProp";
    private static final String METHOD_UNIFIX_SHOW_UIKIT_TIP_DIALOG = "showTipDialog4UniFix";
    private static final String METHOD_UNIFIX_SHOW_UIKIT_PROGRESS_DIALOG = "showProgressDialog4UniFix";
    private static final String METHOD_UNIFIX_DISMISS_UIKIT_PROGRESS_DIALOG = "dismissProgressDialog4UniFix";
    /**
     * Handled before the channel check in `extendFunc`, so this method ID is accepted whatever
     * `channel` value the request carries.
     */
    private static final String METHOD_UNIFIX_SDK_INIT_FINISHED = "sdkInitFinish";
    private static final String CHANNEL = "channel_unifix";
    private static final String VERSION = "1.3.7";
    private static final String UNI_VERSION = "1.3.7";
    private static final String FEATURE_HAS_CHANNEL_UNIFIX = "FEATURE_HAS_CHANNEL_UNIFIX";

    private static final String UNIFIX_KEY = "unifix_key";
    private static final String UNIFIX_VAL = "unifix_val";
    /**
     * Prop key that stores the code returned by `getVersionChangeCode` during `init`.
     */
    private static final String UNIFIX_VERSION_CHANGE = "UNIFIX_VERSION_CHANGE";
    private static final String LAST_UPDATE_TIME = "20231129";
    /**
     * Activity request codes must fit in 16 bits, so the hash is masked to 0..65535. The mask also
     * covers the case where `Math.abs` of `Integer.MIN_VALUE` stays negative.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = Math.abs(TAG.hashCode()) & 0xffff;
    private static final int REQUEST_CODE = REQUEST_CODE_ASK_PERMISSIONS + 1;
    private UniFixBase uniFixBase = null;

    /**
     * Stays false until the game reports `sdkInitFinish`; until then, update-finish results are
     * queued instead of sent.
     */
    private volatile boolean canCallback;
    /**
     * Every add and every flush of this list happens inside a `runOnUiThread` runnable, so the
     * operations run one after another on the main thread.
     */
    private final List<FinishCallbackCache> callbackCacheResultList = new LinkedList<FinishCallbackCache>();

    private static final String META_DATA_FUNC_NAME = "android.app.func_name";
    private static final String META_DATA_LIB_NAME = "android.app.lib_name";

    /**
     * Forwards each patch outcome to `etFuncCall`, with the success flag set by which callback
     * fired.
     */
    private final UFPatchEventListener eventListener = new UFPatchEventListener() {

        @Override
        public final void patchFail(String info) {

            etFuncCall(info, false);
        }

        @Override
        public final void patchSuccess(String info) {

            etFuncCall(info, true);
        }
    };

    /**
     * Reports a version change at once as a `unifixVersionChangeEvent` message carrying the change
     * code and both version codes.
     */
    private final UFVersionChangeListener versionChangeListener = new UFVersionChangeListener() {

        @Override
        public final void result(int changeCode, int lastTimeVerCode, int presentVerCode) {
            try {
                JSONObject json = new JSONObject();
                json.putOpt("channel", CHANNEL);
                json.putOpt("methodId", "unifixVersionChangeEvent");
                json.putOpt("changeCode", changeCode);
                json.putOpt("lastTimeVerCode", lastTimeVerCode);
                json.putOpt("presentVerCode", presentVerCode);
                UniSdkUtils.i(TAG, "unifixVersionChangeEvent json = " + json.toString());
                extendFuncCall(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Marks this channel as having no payment and as a second channel, and advertises that the
     * hotfix channel is present.
     */
    public SdkUniFix(Context context) {
        super(context);

        this.setFeature("INNER_MODE_NO_PAY", true);
        this.setFeature("INNER_MODE_SECOND_CHANNEL", true);
        this.setFeature(FEATURE_HAS_CHANNEL_UNIFIX, true);
    }

    /**
     * One update-finish result (code, message, tag) waiting to be sent after `sdkInitFinish`.
     */
    static final class FinishCallbackCache {

        public FinishCallbackCache(int code, String errMsg, String tag) {
            this.code = code;
            this.errMsg = errMsg;
            this.tag = tag;
        }

        int code;
        String errMsg;
        String tag;
    }

    private void addCode(int code, String errMsg, String tag) {
        callbackCacheResultList.add(new SdkUniFix.FinishCallbackCache(code, errMsg, tag));
    }

    /**
     * `info` must be the text of a JSON object; it gains `channel`, `methodId` `unifixPatchEvent`
     * and `result`. For example, `{"id":3}` with success becomes an object with `id` 3 and
     * `result` true. Text that does not parse is logged and no event is sent.
     */
    private void etFuncCall(String info, boolean isSuc) {
        UniSdkUtils.i(TAG, "info = " + info + " , isSuc = " + isSuc);
        try {
            JSONObject json = new JSONObject(info);
            json.putOpt("channel", CHANNEL);
            json.putOpt("methodId", "unifixPatchEvent");
            json.putOpt("result", isSuc);
            extendFuncCall(json.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "etFuncCall JSONException : " + e.getMessage());
        }
    }

    @Override
    protected String getUniSDKVersion() {
        return UNI_VERSION;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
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
    public void openManager() {
    }

    @Override
    public void sdkOnRestart() {
        UniSdkUtils.i(TAG, "sdkOnRestart...");
        super.sdkOnRestart();
    }

    @Override
    public void sdkOnStop() {
        UniSdkUtils.i(TAG, "sdkOnStop...");
    }

    @Override
    public void sdkOnStart() {
        UniSdkUtils.i(TAG, "sdkOnStart...");
        super.sdkOnStart();
    }

    @Override
    public void sdkOnResume() {
        UniSdkUtils.i(TAG, "sdkOnResume...");
        // `myCtx` is cast to `Activity`, so the host context must be an `Activity` for this
        // forwarding to work.
        if (myCtx != null && uniFixBase != null) {
            uniFixBase.unifixOnResume((Activity) myCtx);
        } else {
            UniSdkUtils.i(TAG, "context instent is null");
        }
    }

    @Override
    public void sdkOnPause() {
        UniSdkUtils.i(TAG, "sdkOnPause...");
        super.sdkOnPause();
    }

    @Override
    public void sdkOnCreate(Bundle bundle) {
        UniSdkUtils.i(TAG, "sdkOnCreate...");
    }

    @Override
    public void sdkOnActivityResult(int reqCode, int resultCode, Intent data) {
        UniSdkUtils.i(TAG, "sdkOnActivityResult...");
        super.sdkOnActivityResult(reqCode, resultCode, data);
        if (myCtx != null && uniFixBase != null) {
            uniFixBase.unifixOnActivityResult((Activity) myCtx, reqCode, resultCode, data);
        } else {
            UniSdkUtils.i(TAG, "context instent is null");
        }
    }

    @Override
    public void sdkOnWindowFocusChanged(boolean hasFocus) {

        // The flag starts true and `handleUnityRelative` clears it first, so this runs on the
        // first focus gain of the instance only.
        if (nativeLibraryDirChangedFlag && hasFocus) {
            handleUnityRelative();
        }
    }

    @Override
    protected void doSepcialConfigVal(JSONObject values) {
        super.doSepcialConfigVal(values);
        // Passes `IS_UNIFIX_CUSTOM_UPDATE` to `doConfigVal` in addition to the base class's
        // special config handling.
        doConfigVal(values, IS_UNIFIX_CUSTOM_UPDATE);
    }

    @Override
    public void sdkOnNewIntent(Intent intent) {
        UniSdkUtils.i(TAG, "sdkOnNewIntent...");
        super.sdkOnNewIntent(intent);
    }

    @Override
    public void extendFunc(String json) {
        UniSdkUtils.i(TAG, "extendFunc json : " + json);
        try {
            JSONObject extendFunc = new JSONObject(json);
            String methodId = extendFunc.optString("methodId");
            // The flag change and the flush are posted to the UI thread, which keeps them in order
            // with the queueing done in `init`'s finish listener. If `myCtx` is null, the flag is
            // never set and results stay queued.
            if (METHOD_UNIFIX_SDK_INIT_FINISHED.equals(methodId)) {
                if (myCtx != null) {
                    ((Activity) myCtx).runOnUiThread(() -> {
                        canCallback = true;
                        if (callbackCacheResultList.size() > 0) {
                            updateCallbackCache();
                        }
                    });
                } else {
                    Logger2.warn(TAG, "activity has been destroyed");
                }
            }
            // Every other method ID needs `channel` equal to `channel_unifix`; requests for other
            // channels are ignored here.
            if (CHANNEL.equals(extendFunc.optString("channel"))) {
                switch (extendFunc.optString("methodId")) {
                    case METHOD_UNIFIX_SET_PROP:
                        // Both keys are required; otherwise, or when the engine is absent, nothing
                        // is set and no reply is sent. A JSON number 0 arrives as `Integer` and
                        // turns on custom-update mode; 0.0 or false would not.
                        if (extendFunc.has(UNIFIX_KEY) && extendFunc.has(UNIFIX_VAL)) {
                            if (uniFixBase != null) {
                                String key = extendFunc.optString(UNIFIX_KEY);
                                Object val = extendFunc.opt(UNIFIX_VAL);
                                uniFixBase.unifixSetProp(key, val);
                                if (key.equals("is_unifix_default_update")) {
                                    if (val instanceof Integer && ((int) val) == 0) {
                                        this.setPropInt(IS_UNIFIX_CUSTOM_UPDATE, 1);
                                    }
                                }
                            }
                        }
                        break;
                    case METHOD_UNIFIX_GET_PROP:
                        // The reply echoes the request with `unifix_val` replaced by the looked-up
                        // value. `putOpt` does nothing for a null value, so a null result leaves
                        // the caller's default in place, or leaves no `unifix_val` at all when
                        // none was given.
                        if (extendFunc.has(UNIFIX_KEY) && uniFixBase != null) {
                            Object getValue;
                            if (extendFunc.has(UNIFIX_VAL)) {
                                Object defaultValue = extendFunc.opt(UNIFIX_VAL);
                                getValue = uniFixBase.unifixGetProp(extendFunc.optString(UNIFIX_KEY), defaultValue);
                            } else {
                                getValue = uniFixBase.unifixGetProp(extendFunc.optString(UNIFIX_KEY));
                            }
                            extendFunc.putOpt(UNIFIX_VAL, getValue);
                        } else {
                            // `errMsg` names the precondition that failed: a missing key, or no
                            // engine instance.
                            extendFunc.put("errMsg", uniFixBase != null ? "unifix_key is null" : "unifix base instance is null");
                        }
                        extendFuncCall(extendFunc.toString());
                        break;
                    case METHOD_UNIFIX_VERSION_INFO:
                        if (uniFixBase != null) {
                            // A non-null version string must be JSON object text; otherwise the
                            // `JSONException` is caught at the end of `extendFunc` and no reply is
                            // sent.
                            String versionInfo = uniFixBase.unifixVersionInfo();
                            extendFunc.put("unifix_version_info", versionInfo);
                            if (versionInfo != null) {
                                extendFunc.put("unifix_version_info_json", new JSONObject(versionInfo));
                            }
                        } else {
                            extendFunc.put("errMsg", "unifix base instance is null");
                        }
                        extendFuncCall(extendFunc.toString());
                        break;
                    case METHOD_UNIFIX_RESET_FOR_TEST:
                        // Runs on the calling thread and replies with whatever
                        // `ResetPrefs.setReset` returns.
                        final boolean isSuc = ResetPrefs.setReset(myCtx, true);
                        extendFunc.put("result", isSuc);
                        extendFuncCall(extendFunc.toString());
                        break;
                    case METHOD_UNIFIX_RESET:
                        // The reset runs on a background task and replies later through `onResult`
                        // or `onError`, reusing the same request object as the reply.
                        TaskExecutor.getInstance().execute(new BackgroundTask() {

                            @Override
                            public Object doInBackground() {
                                Context ctx = myCtx;
                                Logger2.info("ControlLocalState", "reset ->");
                                boolean isRestApk = LocalStateController.resetApk(ctx);
                                Logger2.info("ControlLocalState", "resetSo ->");
                                boolean isRestSo;
                                // Without a so info file there is no so state to roll back, so
                                // that half counts as done. Otherwise it succeeds only if a
                                // recorded `so_version_code` is installed and the go-back flag was
                                // stored.
                                if (!VersionInfoStore.getSoInfoFile(ctx).exists()) {
                                    isRestSo = true;
                                } else {
                                    // Mark the installed so version to be rolled back
                                    Object soVersionCode = SoFixUtils.getSoConfigValue(ctx, "so_version_code");
                                    isRestSo = soVersionCode != null && SoFixUtils.isSoVersionInstalled(ctx, ((Integer) soVersionCode).intValue())
                                            ? SoFixBaseUtils.putOtherConfigValue(ctx, "so_fix_version_need_go_back", Integer.valueOf(1)) : false;
                                }
                                // Reports success only when both the apk reset and the so reset
                                // succeeded.
                                return isRestApk && isRestSo;
                            }

                            @Override
                            public void onResult(Object result) {
                                final Boolean isSuc = (Boolean) result;
                                try {
                                    extendFunc.put("result", isSuc);
                                    extendFuncCall(extendFunc.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                try {
                                    // A failed task still replies, with `result` false, so the
                                    // caller always receives an answer.
                                    extendFunc.put("result", false);
                                    extendFuncCall(extendFunc.toString());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        break;
                    case METHOD_UNIFIX_CUSTOM_UPDATE:
                        // Ignored without a reply unless the engine exists and custom-update mode
                        // is 1. An empty or missing tag is replaced by `unifix_state_tag_`
                        // followed by the current time in milliseconds.
                        if (uniFixBase != null && getPropInt(IS_UNIFIX_CUSTOM_UPDATE, 0) == 1) {
                            final String tag = extendFunc.optString("tag");
                            final String finalTag = TextUtils.isEmpty(tag) ? ("unifix_state_tag_" + System.currentTimeMillis()) : tag;
                            uniFixBase.unifixCustomUpdate(finalTag);
                        }
                        break;
                    case METHOD_UNIFIX_SHOW_UIKIT_TIP_DIALOG:
                    case METHOD_UNIFIX_SHOW_UIKIT_PROGRESS_DIALOG:
                    case METHOD_UNIFIX_DISMISS_UIKIT_PROGRESS_DIALOG:
                        // All three dialog requests are forwarded whole to the listeners
                        // registered with `UiKitCallbackHub`.
                        UiKitCallbackHub.getInstance().notifyListeners(extendFunc);
                        break;
                    default:
                        UniSdkUtils.i(TAG, "Invalid parameter");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init...");

        this.setPropInt(FEATURE_HAS_CHANNEL_UNIFIX, 1);

        // Adds version fields to crash reports; catching `Throwable` means a crash-kit failure
        // cannot stop `init`.
        try {
            JSONObject obj = new JSONObject();
            obj.putOpt("unifix_v", getSDKVersion());
            obj.putOpt("unifix_lut", LAST_UPDATE_TIME);
            NTCrashHunterKit.sharedKit().addExtensionInfo(obj);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        boolean isDevMode = (getPropInt("DEBUG_MODE", 0) == 1) ? true : false;
        String dlPjId = getDlPjId();
        // Shared static config map, created lazily on first `init`; `projectid` can be null if the
        // game id prop is unset.
        if (ShareHotfixConfig.values == null) {
            ShareHotfixConfig.values = new HashMap<>();
        }
        ShareHotfixConfig.values.put("projectid", dlPjId);

        uniFixBase = UniFixBase.getInstance();
        uniFixBase.setIsDebug(isDevMode);
        // The version change code is saved as a prop before `uniFixBase.init`.
        int versionChangeCode = uniFixBase.getVersionChangeCode((Activity) myCtx);
        setPropInt(UNIFIX_VERSION_CHANGE, versionChangeCode);
        UniSdkUtils.i(TAG, "change code : " + versionChangeCode);
        // Passes true for the second argument when custom-update mode is 0, the default. The final
        // lambda receives each update-finish result.
        uniFixBase.init((Activity) myCtx, getPropInt(IS_UNIFIX_CUSTOM_UPDATE, 0) == 0,
                eventListener, versionChangeListener, (code, errMsg) -> {
                    Logger2.debug(TAG, "uniFixUpdateFinishListener callback; "
                            + " code: " + code + " errMsg: " + errMsg);
                    String tag;
                    // Custom-update errors carry the tag after the last ';'. For example, `net
                    // fail;tagA` gives `errMsg` `net fail` and tag `tagA`. Other codes take the
                    // tag stored in the engine.
                    if (code == ShareCallbackCode.CUSTOM_UPDATE_ERROR
                            && !TextUtils.isEmpty(errMsg)) {
                        int index = errMsg.lastIndexOf(";");
                        tag = errMsg.substring(index + 1);
                        errMsg = errMsg.substring(0, index);
                    } else {
                        tag = uniFixBase.getUniFixUpdateStateTag();
                    }
                    // Clears the stored tag only after it has been read above, so the finished
                    // result still carries it.
                    if (code == ShareCallbackCode.UPDATE_FINISHED) {
                        uniFixBase.setUniFixUpdateStateTag(null);
                    }
                    // Delivery is done on the UI thread: results are sent now if `sdkInitFinish`
                    // was seen, otherwise queued for `updateCallbackCache`.
                    if (myCtx != null) {
                        String finalMsg = errMsg;
                        String finalTag = tag;
                        ((Activity) myCtx).runOnUiThread(() -> {
                            if (canCallback) {
                                updateFinishCallback(code, finalMsg, finalTag);
                            } else {
                                addCode(code, finalMsg, finalTag);
                            }
                        });
                    } else {
                        Logger2.warn(TAG, "activity has been destroyed");
                    }
                });

        // Init success (0) is reported right after `uniFixBase.init` returns, without waiting for
        // any update outcome.
        if (listener != null) {
            listener.finishInit(0);
        }
    }

    /**
     * Project id comes from the `JF_GAMEID` prop, with `demo` mapped to `g0`. Any other value,
     * including null, is returned unchanged.
     */
    private String getDlPjId() {
        String pjId = getPropStr("JF_GAMEID");
        if (TextUtils.equals("demo", pjId)) {
            pjId = "g0";
        }
        return pjId;
    }


    /**
     * Sends queued results in arrival order, then empties the queue; it is called only on the UI
     * thread.
     */
    private void updateCallbackCache() {
        for (final FinishCallbackCache obj : callbackCacheResultList) {
            updateFinishCallback(obj.code, obj.errMsg, obj.tag);
        }
        callbackCacheResultList.clear();
    }

    /**
     * Builds the `unifix_state_callback` message; `put` with a null tag or message drops that key
     * from the JSON.
     */
    private void updateFinishCallback(int code, String errMsg, String tag) {
        Logger2.debug(TAG, "updateFinishCallback");
        JSONObject result = new JSONObject();
        try {
            result.put("channel", CHANNEL);
            result.put("methodId", "unifix_state_callback");
            result.put("code", code);
            result.put("tag", tag);
            result.put("errMsg", errMsg);
            extendFuncCall(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit() {
        // Stops the engine before the base class exit runs.
        if (uniFixBase != null) {
            uniFixBase.quit();
        }
        super.exit();
    }

    private static String getAbsolutePath(File f) {
        if (f != null) {
            return f.getAbsolutePath();
        }
        return null;
    }

    /**
     * Public so the flag can be set back to true, which makes the next focus gain run
     * `handleUnityRelative` again.
     */
    public boolean nativeLibraryDirChangedFlag = true;

    private void handleUnityRelative() {
        // Cleared before any work, so a failed attempt is not retried on later focus changes.
        nativeLibraryDirChangedFlag = false;
        try {
            if (this.myCtx != null) {
                // Loads `SoUpdateFlag` without running its static initializer and reads its static
                // `newSoPath` and `unityProjectRunningVer` fields.
                Class<?> soUpdateFlagClass = Class.forName("com.netease.ntunisdk.unifix_hotfix_library.util.SoUpdateFlag", false, myCtx.getClassLoader());
                Field newSoPathField = ShareReflectUtil.findField(soUpdateFlagClass, "newSoPath");
                Field runningVerField = ShareReflectUtil.findField(soUpdateFlagClass, "unityProjectRunningVer");
                String newSoPath = (String) newSoPathField.get(null);
                String versionName = (String) runningVerField.get(null);
                UniSdkUtils.d(TAG, "handleUnityRelative -> soPathDir: "+ newSoPath +" ; unityProjectRunningVer: "+ versionName);
                if (newSoPath != null) {
                    // Redirects the application's `nativeLibraryDir` to the new so directory.
                    this.myCtx.getApplicationContext().getApplicationInfo().nativeLibraryDir = newSoPath;
                }
                // Fallback when no running version was recorded: use the app version code if it is
                // nonzero and differs from `UnityTools.getUnityRunningVersion`. For example, codes
                // 120 and 118 give "120".
                if (versionName == null) {
                    int versionCode = ShareUniFixUtils.getVersionCode(myCtx);
                    if (versionCode != UnityTools.getUnityRunningVersion(myCtx) && versionCode != 0) {
                        versionName = String.valueOf(versionCode);
                    }
                }
                // Merges the version into the existing info file JSON, so other keys in it are
                // kept.
                if (versionName != null) {
                    File file = UnityTools.getUnityInfoFile(myCtx);
                    String text = FileHelper.readText(file);
                    JSONObject json;
                    if (text != null) {
                        json = new JSONObject(text);
                    } else {
                        json = new JSONObject();
                    }
                    json.put("unifix_unity_project_running_version", versionName);
                    FileHelper.writeJson(file, json);
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "handleUnityRelative -> e: " + e.getMessage());
        }
    }
}
