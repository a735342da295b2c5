/*
 * Runs the app's in-place update flow. UniFixBase.init binds the first Activity, derives and
 * stores a hashed device id, resets the shared ShareFunc flags, starts the UniFixHandlerThread
 * worker and registers a network callback. initWorkerThread then posts the update query to that
 * worker. The worker posts its results to UpdateHandler on the main looper, which chains the query
 * result, the diff checksum check, patching, the APK checksum check and the split or so-library
 * fix, and ends each path with an install prompt, a restart prompt, a process exit or an
 * UPDATE_FINISHED callback. State is shared through the static ShareFunc properties and the info
 * files that ConfigStore writes. IS_EXECUTE_QUERY_UPDATE is set to 1 when a query starts and set
 * back to 0 on many terminal branches, while quit tears down the singleton, the worker and the
 * callback.
 */
package com.netease.ntunisdk.unifix;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dev.storagespeed.Tester;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.cps.ApkChannelReader;
import com.netease.ntunisdk.unifix.impl.NetCallbackFlag;
import com.netease.ntunisdk.unifix.impl.NetworkCallbackHelper;
import com.netease.ntunisdk.unifix.impl.NetworkCallbackImpl;
import com.netease.ntunisdk.unifix.listener.ActivityLifecycleListener;
import com.netease.ntunisdk.unifix.listener.UFPatchEventListener;
import com.netease.ntunisdk.unifix.listener.UFVersionChangeListener;
import com.netease.ntunisdk.unifix.listener.UniFixUpdateStateListener;
import com.netease.ntunisdk.unifix.model.PostRequestHelper;
import com.netease.ntunisdk.unifix.util.ApkInstaller;
import com.netease.ntunisdk.unifix.util.ConfigStore;
import com.netease.ntunisdk.unifix.util.ConfirmDialog;
import com.netease.ntunisdk.unifix.util.HttpUtil2;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.ResetPrefs;
import com.netease.ntunisdk.unifix.util.ResourceUtil;
import com.netease.ntunisdk.unifix.util.SoFixManager;
import com.netease.ntunisdk.unifix.util.SoFixUtils;
import com.netease.ntunisdk.unifix.util.TipDialogUtil;
import com.netease.ntunisdk.unifix.util.UniFixDownloadManager;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.VerifyInfoUtils;
import com.netease.ntunisdk.unifix.view.NotificationUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton entry point that holds the Activity reference, the listeners and the version numbers.
 * Its nested UpdateHandler carries out the steps the worker reports back, and both keep most flow
 * state in process-wide ShareFunc properties rather than in instance fields.
 */
public class UniFixBase {

    public static final String UNIFIX_VERSION = "1.3.7";

    /**
     * Created lazily by getInstance and set back to null by quit, so the next getInstance after
     * quit builds a fresh, uninitialized instance.
     */
    private static UniFixBase instance = null;
    /**
     * Main-looper handler created during the one-time part of init; quit unregisters its
     * activity-count listener and then drops it.
     */
    public  UpdateHandler mUIHandler = null;
    /**
     * Static, so it outlives a single instance; init and initWorkerThread create and start it only
     * while it is null, and quit stops and clears it.
     */
    public static UniFixHandlerThread mUniFixHandlerThread;
    /**
     * Set once by initContext from the first non-null Activity, so later init or
     * getVersionChangeCode calls with another Activity keep this one; quit clears it only while
     * the referent is still alive.
     */
    private WeakReference<Activity> activityRef = null;
    private boolean initialized = false;
    /**
     * True until the first query result has been handled; the forced-install branch in
     * UpdateHandler prompts only while this is true and clears it at once, so that prompt appears
     * at most once per launch.
     */
    public boolean isAppLaunchStatus = true;
    /**
     * Set by setIsDebug; while it stays false, init switches Logger2 debug output off.
     */
    public boolean isCallDebug = false;
    /**
     * Both are filled by compareVersionState and passed to UFVersionChangeListener.result next to
     * the change code; they start equal, so a missing record reports no change.
     */
    private int localVersionCode;
    private int remoteVersionCode;
    public UFPatchEventListener eventListener;
    private UniFixUpdateStateListener updateStateListener;
    public  static    Class<?> aClass;
    public     static    String aClassName;

    /**
     * Caller-supplied tag for a custom update, stored by unifixCustomUpdate before the query is
     * posted; volatile plus the synchronized accessors let any thread read the latest value.
     */
    private volatile String updateStateTag = null;

    private UniFixBase() {}

    /**
     * Creates the instance lazily without locking, so the first call is expected on one thread;
     * after quit the next call returns a new instance.
     */
    public static UniFixBase getInstance() {
        if (instance == null) {
            instance = new UniFixBase();
        }

        return instance;
    }


    /**
     * Each call rebinds the listeners and reports the version-change code, but the one-time part
     * (flag reset, handler and worker start, query, network callback) runs only once per instance,
     * guarded by initialized. The query starts here only when isUpdateDefault is true; otherwise
     * the host must call unifixCustomUpdate. Below API 21 it returns after recording the device
     * id, before any flag is reset.
     */
    public void init(Activity activity, boolean isUpdateDefault, UFPatchEventListener ufPatchEventListener,
                     UFVersionChangeListener ufVersionChangeListener, UniFixUpdateStateListener updateStateListener) {
        Logger2.info("UniFixBase", "begin init ... ");
        // Must run first: everything below reads activityRef, which initContext sets from this
        // activity only when none is held yet.
        initContext(activity);
        this.updateStateListener = updateStateListener;
        // Also handed to UniFixPatchActivity through its static field, so the patch screen reports
        // to the same listener.
        UniFixPatchActivity.updateStateListener = updateStateListener;

        if (activityRef.get() == null) {
            Logger2.warn("UniFixBase", "context instance is null");
            return;
        }
        ModulesManager.getInst().init(activityRef.get());

        String deviceId = UniFixUtils.getAndroidId(activityRef.get());
        Logger2.info("UniFixBase", "init device id : " + deviceId);
        String packageName = UniFixUtils.getAppPackageName(activityRef.get());
        Logger2.info("UniFixBase", "init package name : " + packageName);
        // The device id is a hash of the Android id, the package name and
        // UniFixUtils.getDebugSuffix joined in that order, so one device gives a different id per
        // package; it is cached in ShareFunc, where unifixVersionInfo reads it.
        String unifixDeviceId = UniFixUtils.getHashHex(deviceId + packageName + UniFixUtils.getDebugSuffix(activityRef.get()));
        ShareFunc.setPropStr("unifix_device_id", unifixDeviceId);
        // Writes the id to UniFixDeviceId.txt in the app's external files directory, rewriting the
        // file only when its text differs.
        writeUniFixDeviceId2Device(activity, unifixDeviceId);
        Logger2.info("UniFixBase", "init unifix_device_id : " + unifixDeviceId);
        Log.i("unifix", "hide unifix_device_id : " + unifixDeviceId);

        // On API levels below 21 nothing further happens: no listener is bound, no worker starts
        // and initialized stays false.
        if (Build.VERSION.SDK_INT < 21) {
            Logger2.info("UniFixBase",
                "sdk version is " + Build.VERSION.SDK_INT + ",too low");
            return;
        }

        if (ufPatchEventListener != null) {
            eventListener = ufPatchEventListener;
        }
        if (ufVersionChangeListener != null) {
            // getVersionChangeCode returns -1 once initialized is true, so only a call made before
            // the first complete init reports 0, 1 or 2; it also fills localVersionCode and
            // remoteVersionCode, which are passed alongside.
            ufVersionChangeListener.result(getVersionChangeCode(activity), localVersionCode, remoteVersionCode);
        }

        // Rebinds the state listener on a worker that already exists, so a repeated init call
        // switches the worker's callbacks to the new listener.
        if (mUniFixHandlerThread != null) {
            mUniFixHandlerThread.setStateListener(this.updateStateListener);
        }

        // Everything after this check runs once per instance.
        if (initialized) {
            Logger2.info("UniFixBase", "init: already init");
            return;
        }

        // When ResetPrefs reports no reset, a first-time report is sent and an event record
        // written; when it reports a reset, the flag is cleared further down once the worker
        // exists.
        boolean isReset = false;
        if (activityRef.get() != null) {
            isReset = ResetPrefs.isReset(activityRef.get());
            Logger2.debug("UniFixBase", "init -> firstTimeReportFlag: " + isReset);
        }
        if (!isReset) {
            firstTimeReport();
        }

        // setIsDebug must be called before init to keep debug logging on, because it sets
        // isCallDebug.
        if (!isCallDebug) {
            Logger2.setDebug(false);
        }

        // Resets the shared flags for this run: no query in flight and no download, and records
        // whether default update mode is on (1) or custom mode is used (0); unifixCustomUpdate and
        // getFormattedProp read that last flag.
        ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
        ShareFunc.setPropInt("IS_DOWNLOAD_STATUS", 0);
        ShareFunc.setPropInt("IS_APP_LAUNCH_STATUS", 0);
        ShareFunc.setPropInt("is_unifix_default_update", isUpdateDefault ? 1 : 0);

        // The handler keeps weak references to the Activity and this instance; it must exist
        // before the worker starts, because setUiHandler names it as the target for worker
        // results.
        mUIHandler = new UpdateHandler(activityRef.get(), this);
        mUIHandler.updateListener = this.updateStateListener;

        // Worker setup order: set the UI handler, start the thread, create its worker handler,
        // bind the listener; messages are only sent after this.
        if (mUniFixHandlerThread == null) {
            mUniFixHandlerThread = UniFixHandlerThread.getInstance();
            UniFixHandlerThread.setUiHandler(mUIHandler);
            mUniFixHandlerThread.start();
            mUniFixHandlerThread.initWorkerHandler();
            mUniFixHandlerThread.setStateListener(this.updateStateListener);

            if (activityRef.get() != null) {
                if (isReset) {
                    // After a reset the flag is cleared first; then the worker receives the
                    // Activity (message 900) and then this instance (message 800), queued in that
                    // order on the same handler.
                    boolean result = ResetPrefs.setReset(activityRef.get(), false);
                    if (!result) {
                        Logger2.error("UniFixBase", "init -> reset failed");
                    }
                    Message contextMessage = Message.obtain();
                    contextMessage.what = 900;
                    contextMessage.obj = activityRef.get();
                    mUniFixHandlerThread.workerHandler.sendMessage(contextMessage);
                    Message baseMessage = Message.obtain();
                    baseMessage.what = 800;
                    baseMessage.obj = this;
                    mUniFixHandlerThread.workerHandler.sendMessage(baseMessage);
                }
            }
        }

        // Sampled once here; UpdateHandler reads net_type to choose between downloading silently
        // and prompting, together with network_limitation and so_network_limitation.
        final boolean isWifi = UniFixUtils.isWifiState(activityRef.get().getApplicationContext());
        Logger2.info("UniFixBase", "init: isWifi = " + isWifi);
        // net_type: 0 on Wi-Fi, 1 otherwise
        ShareFunc.setPropInt("net_type", isWifi ? 0 : 1);

        // IS_EXECUTE_QUERY_UPDATE was set to 0 just above, so a first init with isUpdateDefault
        // true always starts the query; setting the flag to 1 first makes unifixCustomUpdate
        // refuse while this query runs.
        if (isUpdateDefault && ShareFunc.getPropInt("IS_EXECUTE_QUERY_UPDATE", 0) == 0) {
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 1);
            initWorkerThread();
        }

        // Registers a NetworkCallbackImpl on the application context with a NetworkRequest built
        // without added capabilities; the callback is kept in the NetworkCallbackHelper singleton
        // so quit can unregister the same object.
        if (activityRef.get() != null) {
            NetworkCallbackHelper callbackHelper = NetworkCallbackHelper.getInstance();
            Context applicationContext = activityRef.get().getApplicationContext();
            Logger2.info("NetworkCallbackHelper", "registerNetworkCallback");
            callbackHelper.networkCallback = new NetworkCallbackImpl(applicationContext);
            NetworkRequest request = new NetworkRequest.Builder().build();
            ConnectivityManager connectivityManager =
                (ConnectivityManager) applicationContext.getSystemService("connectivity");
            if (connectivityManager != null) {
                connectivityManager.registerNetworkCallback(request, callbackHelper.networkCallback);
            }
        }

        // Set last, so an early return above leaves the instance uninitialized and a later init
        // retries the one-time setup.
        initialized = true;

    }

    /**
     * Keeps only the first non-null Activity; it also records that Activity's class and class name
     * in the static fields, initializes ModulesManager and runs Tester.preCheck on it.
     */
    private void initContext(Activity activity) {
        if (activity == null || activityRef != null) {
            Logger2.info("UniFixBase", "setContext: context instance is not null");
        } else {
            activityRef = new WeakReference<>(activity);
            aClass = activityRef.get().getClass();
            aClassName = aClass.getName();
            ModulesManager.getInst().init(activity);
            Tester.preCheck(activity);
        }
    }

    /**
     * Brackets the query with listener callbacks: UPDATE_STARTED is sent first, and
     * UPDATE_FINISHED is sent here whenever the query message cannot be posted; after a successful
     * post the finish comes later from UpdateHandler. The report, config and latest-version URLs
     * are stored in ShareFunc and the working directory is created before posting.
     */
    public void initWorkerThread() {
        Logger2.info("UniFixBase", "initWorkerThread...");
        notifyUpdateFinished(ShareCallbackCode.UPDATE_STARTED, null);
        // Starts the worker if it is missing; mUIHandler is whatever init created, or null when
        // init never reached that point.
        if (mUniFixHandlerThread == null) {
            mUniFixHandlerThread = UniFixHandlerThread.getInstance();
            UniFixHandlerThread.setUiHandler(mUIHandler);
            mUniFixHandlerThread.start();
            mUniFixHandlerThread.initWorkerHandler();
        }
        if (activityRef == null || activityRef.get() == null) {
            Logger2.error("UniFixBase", "WeakReference is null / activity instance by WeakReference is null");
            notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED, null);
            return;
        }
        boolean isSuccess = false;
        Context context = activityRef.get();
        // buildPostUrl also stores the report URL as post_url_path, which the report calls in
        // UpdateHandler read back.
        String postUrlPath = buildPostUrl(context);
        // All three URLs share the base from buildServerUrl and differ only in the suffixes
        // report, uniconfig and latest_version.
        String getUrlPath = buildServerUrl(context) + "uniconfig";
        ShareFunc.setPropStr("get_config_url_path", getUrlPath);
        String uncontrollableUrlPath = buildServerUrl(context) + "latest_version";
        ShareFunc.setPropStr("get_uncontrollable_url_path", uncontrollableUrlPath);
        String directory = UniFixUtils.getDir(context);
        Logger2.info("UniFixBase", "initWorkerThread directory : " + directory);
        File file = new File(directory);
        // The working directory is created before the worker is asked to use it.
        if (!file.exists()) {
            file.mkdirs();
        }
        ShareFunc.setPropStr("directory", directory);
        UniFixHandlerThread handlerThread = mUniFixHandlerThread;
        if (handlerThread != null) {
            if (context == null) {
                Logger2.error("UniFixHandlerThread", "queryUpdate: context is null");
            } else {
                Logger2.info("UniFixHandlerThread",
                    "queryUpdate...postUrlPath | getUrlPath | directory | configInfoFileName : " + postUrlPath + " | "
                        + getUrlPath + " | " + directory);
                // The worker receives the Context as obj and the three paths in a Bundle under the
                // keys postUrlPath, getUrlPath and directory.
                Message message = Message.obtain();
                message.what = 1000;
                message.obj = context;
                Bundle bundle = new Bundle();
                bundle.putString("postUrlPath", postUrlPath);
                bundle.putString("getUrlPath", getUrlPath);
                bundle.putString("directory", directory);
                message.setData(bundle);
                if (handlerThread.workerHandler != null) {
                    handlerThread.workerHandler.sendMessage(message);
                    isSuccess = true;
                } else {
                    Logger2.error("UniFixHandlerThread", "queryUpdate: mWorkerHandler is null");
                }
            }
        }
        // isSuccess stays false when the worker or its handler is missing, and then the listener
        // hears at once that the update finished.
        if (!isSuccess) {
            notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED, null);
        }
    }

    /**
     * Returns null unless the so-fix config has so_fix_flag 1 and a so_version_code above
     * patchLocalVersionCode. For example, so_version_code 12 with patchLocalVersionCode 10 returns
     * the info, while 10 or 12 returns null. A missing or mistyped key raises JSONException and
     * also gives null.
     */
    public JSONObject getSoFixInfo(int patchLocalVersionCode) {
        if (activityRef.get() == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        JSONObject soFixInfo = SoFixUtils.getSoConfigContent(activityRef.get());
        if (soFixInfo == null || soFixInfo.optInt("so_fix_flag") != 1) {
            return null;
        }

        try {
            int soVersionCode = soFixInfo.getInt("so_version_code");
            if (soVersionCode <= patchLocalVersionCode) {
                return null;
            }
            String soVersionName = soFixInfo.getString("so_version_name");
            int fixApkVersionCode = soFixInfo.getInt("full_fix_apk_version_code");
            String fixApkVersionName = soFixInfo.getString("full_fix_apk_version_name");
            boolean compatible = soFixInfo.getBoolean("compatible");
            json.put("so_version_code", soVersionCode);
            json.put("so_version_name", soVersionName);
            // The fix APK's version fields are exposed under the base_version_* names, and
            // compatible is exposed as is_compatible.
            json.put("base_version_code", fixApkVersionCode);
            json.put("base_version_name", fixApkVersionName);
            json.put("is_compatible", compatible);
            return json;
        } catch (JSONException e) {
            Logger2.error("UniFixBase", "getSoFixInfo Exception: " + e.getMessage());
            return null;
        }

    }

    public synchronized void setUniFixUpdateStateTag(String tag) {
        this.updateStateTag = tag;
    }

    public synchronized String getUniFixUpdateStateTag() {
        return updateStateTag;
    }

    /**
     * Starts a host-triggered update only when init has completed, no query is in flight and
     * default update mode is off. is_unifix_default_update is read with default 1, so custom
     * updates are refused unless init recorded isUpdateDefault false. Every refusal is reported as
     * CUSTOM_UPDATE_ERROR, with jsonStr appended to the message.
     */
    public void unifixCustomUpdate(String jsonStr) {
        if (!initialized) {
            Logger2.warn("UniFixBase", "must be init");
            notifyUpdateFinished(ShareCallbackCode.CUSTOM_UPDATE_ERROR, "UniFix must be init;" + jsonStr);
        } else if (ShareFunc.getPropInt("IS_EXECUTE_QUERY_UPDATE", 0) != 0
                || ShareFunc.getPropInt("is_unifix_default_update", 1) != 0) {
            Logger2.warn("UniFixBase", "In the process of updating");
            notifyUpdateFinished(ShareCallbackCode.CUSTOM_UPDATE_ERROR, "In the process of UniFix updating;" + jsonStr);
        } else {
            // Marks the query as in flight before storing the tag and posting, so a second call
            // arriving meanwhile is refused.
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 1);
            setUniFixUpdateStateTag(jsonStr);
            initWorkerThread();
        }

    }

    /**
     * Forwards only to the listener given to init; with none bound the result is dropped.
     */
    private void notifyUpdateFinished(int code, String msg) {
        if (updateStateListener != null) {
            updateStateListener.onUniFixUpdateFinish(code, msg);
        }
    }

    /**
     * Returns -1 once init has completed. Otherwise it compares the version recorded in
     * unifixApplication.info with the present one: 0 for no record, an unreadable record or the
     * same version, 1 when the present version is higher, and 2 when it is lower.
     */
    public int getVersionChangeCode(Activity activity) {
        if (initialized) {
            return -1;
        }
        initContext(activity);
        // After a reset the working directory is not looked up, so the record is not read from it.
        String dir = ResetPrefs.isReset(activity) ? "" : UniFixUtils.getDir(activityRef.get());
        return compareVersionState(dir);
    }

    /**
     * Both codes start as the installed package's version code; the record's versionCode then
     * becomes local and the present version becomes remote. Example: record 100 with a
     * version_code property of 105 gives 1; record 105 with a present version of 100 gives 2.
     */
    private  int compareVersionState(String directory) {
        String unifixApplicationInfo = VerifyInfoUtils.readFileText(directory + File.separator + "unifixApplication.info");
        localVersionCode = UniFixUtils.getAppVersionCode(activityRef.get());
        remoteVersionCode = localVersionCode;
        if (TextUtils.isEmpty(unifixApplicationInfo)) {
            return 0;
        }

        String appEventStr =
            VerifyInfoUtils.getAttributeString("unifix_patch_and_hotfix_event", unifixApplicationInfo, "");
        if (TextUtils.isEmpty(appEventStr)) {
            return 0;
        }

        try {
            localVersionCode = new JSONObject(appEventStr).optInt("versionCode");
            // The version_code property is preferred; -1 means it is not set yet, and the APK
            // config info is then parsed through PostRequestHelper instead.
            remoteVersionCode = ShareFunc.getPropInt("version_code", -1);
            if (remoteVersionCode == -1) {
                String unifixApkConfigInfo = VerifyInfoUtils.getApkConfigInfo(activityRef.get());
                remoteVersionCode = PostRequestHelper.getInstance().getPresentVersionCode(unifixApkConfigInfo, activityRef.get());
            }
            if (remoteVersionCode == localVersionCode) {
                return 0;
            }

            return remoteVersionCode > localVersionCode ? 1: 2;
        } catch (Exception e) {
            Logger2.warn("UniFixBase", "" + e.getMessage());
            return 0;
        }
    }

    /**
     * Acts only when overlay_install_status is 2, which is set when the installer was launched or
     * an overlay prompt was cancelled. Optional updates end the flow here; forced or overlay
     * updates show the forced install prompt again each time the app resumes.
     */
    public void unifixOnResume(Activity activity) {
        Logger2.info("UniFixBase", "unifixOnResume...");

        int overlayInstallStatus = ShareFunc.getPropInt("overlay_install_status", 0);
        if (overlayInstallStatus != 2) {
            return;
        }

        final int isForceInstallation = ShareFunc.getPropInt("forced_installation", 0);
        int isOverlayUpdate = ShareFunc.getPropInt("is_overlay_update", 0);

        // Finishes when neither forced_installation nor is_overlay_update is 1, or when
        // overlay_update_optional is 1, which overrides both.
        if ((isForceInstallation != 1 && isOverlayUpdate != 1)
            || ShareFunc.getPropInt("overlay_update_optional", 0) == 1) {
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED, null);
        } else {
            String directory = UniFixUtils.getDir(activity);
            handlerOverlayInstallApkForce(directory, activity);
        }
    }

    /**
     * Handles the result for the request started with ApkInstaller.handlerId. On RESULT_OK the
     * status becomes 4 and the installer starts. Otherwise the status becomes 5, and a forced
     * update is prompted again while an optional one finishes.
     */
    public void unifixOnActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        Logger2.info("UniFixBase", "requestCode | resultCode : " + requestCode + " | " + resultCode);
        if (requestCode == ApkInstaller.handlerId && resultCode == Activity.RESULT_OK) {
            String directory = UniFixUtils.getDir(activity);
            ConfigStore.putOtherInfo(directory, "overlay_install_status", 4);
            ApkInstaller
                .installApk(activity, UniFixUtils.getNewApkDir(activity) + File.separator + ShareFunc.getPropStr("new_apk_name", ""));
            notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED, null);
            return;
        }
        // Results for other request codes are ignored from here on.
        if (requestCode != ApkInstaller.handlerId || requestCode == Activity.RESULT_OK) {
            return;
        }
        Logger2.info("UniFixBase", "unifixOnActivityResult...");
        String directory = UniFixUtils.getDir(activity);
        ConfigStore.putOtherInfo(directory, "overlay_install_status", 5);
        // Same forced rule as unifixOnResume, but without the overlay_update_optional override.
        boolean isPrompt = ShareFunc.getPropInt("forced_installation", 0) == 1 || ShareFunc.getPropInt("is_overlay_update", 0) == 1;

        if (isPrompt) {
            handlerOverlayInstallApkForce(directory, activity);
        } else {
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED, null);
        }
    }

    /**
     * Tears down in this order: clears all ShareFunc properties, stops the worker, unregisters the
     * network callback, drops the Activity and the singleton, then detaches the handler's
     * activity-count listener. Afterwards getInstance returns a new instance that needs init
     * again.
     */
    public void quit() {
        Logger2.info("UniFixBase", "quit");
        ShareFunc.reset();

        if (mUniFixHandlerThread != null) {
            Logger2.info("UniFixBase", "quit mUniFixHandlerThread is not null");
            mUniFixHandlerThread.quit();
            mUniFixHandlerThread = null;
        }

        // The callback is unregistered only while the Activity is still reachable, because its
        // application context supplies the ConnectivityManager; activityRef is cleared only in
        // that case as well.
        if (activityRef != null) {
            if (activityRef.get() != null) {
                Logger2.info("UniFixBase", "quit context instance is not null");
                NetworkCallbackHelper callbackHelper = NetworkCallbackHelper.getInstance();
                ConnectivityManager connectivityManager = (ConnectivityManager) activityRef.get()
                    .getApplicationContext().getSystemService("connectivity");
                if (connectivityManager != null && callbackHelper.networkCallback != null) {
                    Logger2.info("NetworkCallbackHelper", "unregisterNetworkCallback");
                    connectivityManager.unregisterNetworkCallback(callbackHelper.networkCallback);
                }
                activityRef = null;
            }
        }

        instance = null;
        // Unregistering stops ActivityLifecycleListener from calling into the dropped handler.
        if (mUIHandler != null) {
            ActivityLifecycleListener.unregisterListener(mUIHandler.activityCountListener);
        }
        mUIHandler = null;
        aClass = null;
        aClassName = null;
    }

    /**
     * Records a failed patch: sets unifix_status to 2, sends reports with codes 2 and 7 for the
     * new APK version, then copies the diff and APK checksums, the diff name and size, and the
     * signing digests from ShareFunc into the other-info file.
     */
    protected static void postAndWriteOtherInfo(String unifixDir, Context context) {
        Logger2.info("UniFixBase", "postAndWriteOtherInfo: ");
        ConfigStore.putOtherInfo(unifixDir, "unifix_status", 2);
        PostRequestHelper.getInstance()
            .sendPostRequest(context, ShareFunc.getPropStr("post_url_path", ""), 2, ShareFunc.getPropInt("new_apk_version_code", 0));
        PostRequestHelper.getInstance().sendPostRequest(context, ShareFunc.getPropStr("post_url_path", ""), 7, ShareFunc.getPropInt("new_apk_version_code", 0));
        ConfigStore.putOtherInfo(unifixDir, "diff_md5", ShareFunc.getPropStr("diff_md5", ""));
        ConfigStore.putOtherInfo(unifixDir, "diff_name", ShareFunc.getPropStr("diff_name", ""));
        ConfigStore.putOtherInfo(unifixDir, "diff_size", ShareFunc.getPropInt("diff_size", 0));
        ConfigStore.putOtherInfo(unifixDir, "new_apk_md5", ShareFunc.getPropStr("new_apk_md5", ""));
        ConfigStore.putOtherInfo(unifixDir, "old_apk_md5", ShareFunc.getPropStr("old_apk_md5", ""));
        ConfigStore.putOtherInfo(unifixDir, "sign_md5", ShareFunc.getPropStr("sign_md5", ""));
        ConfigStore.putOtherInfo(unifixDir, "sign_sha1", ShareFunc.getPropStr("sign_sha1", ""));
    }

    /**
     * The report URL is the server base plus report; it is also cached as post_url_path for later
     * reports.
     */
    private String buildPostUrl(Context context) {
        final String url = buildServerUrl(context) + "report";
        ShareFunc.setPropStr("post_url_path", url);
        return url;
    }

    /**
     * The base has the form /api/v1/project/<UNIFIX_PROJECT>/channel/<UNIFIX_CHANNEL_ID>/ with
     * both values from the app meta-data; it returns an empty string when no Activity is held.
     */
    private String buildServerUrl(Context context) {
        final String project = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_PROJECT");
        final String id = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_CHANNEL_ID");
        final String defaultUrl = "https://update.service.example/api/v1/project/" + project + "/channel/" + id + "/";
        if (activityRef == null) {
            return "";
        }

        // an asset named unifix_debug_info may point the requests to another server
        final String assetsInfo = readAssetText(activityRef.get(), "unifix_debug_info");
        // Only asset text that starts with http is taken as the host part, and it is prefixed
        // as-is without trimming; anything else, including a missing asset, keeps the default
        // base.
        if (!assetsInfo.startsWith("http")) {
            return defaultUrl;
        }

        return assetsInfo + "/api/v1/project/" + project + "/channel/" + id + "/";
    }

    /**
     * Returns the asset's whole text, or an empty string when the context is null, the name is not
     * in the root asset listing, or reading fails.
     */
    private static String readAssetText(Context context, String fileName) {
        if (context == null) {
            return "";
        }

        try {
            // The root listing is checked first, so a missing asset gives an empty result instead
            // of an exception from open.
            final String[] strArr = context.getAssets().list("");
            if (strArr == null) {
                return "";
            }

            boolean hasTarget = false;
            for (String s : strArr) {
                if (s.equals(fileName)) {
                    hasTarget = true;
                    break;
                }
            }

            if (!hasTarget) {
                return "";
            }

        } catch (IOException e) {
            return "";
        }

        InputStream is = null;
        try {

            is = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled with one read call; the bytes are
            // decoded with the platform default charset.
            int size = is.available();

            byte[] bytes = new byte[size];
            is.read(bytes);
            return new String(bytes);

        } catch (IOException e) {
            Logger2.warn("UniFixBase", "" + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger2.warn("UniFixBase", "" + e.getMessage());
                }
            }
        }

        return "";
    }

    /**
     * Sends report code 3 with version 0 and stores callbackRecordStr(0, true) as
     * unifix_patch_and_hotfix_event in the application-info file, the same key compareVersionState
     * reads back.
     */
    public void firstTimeReport() {
        if (activityRef.get() == null) {
            return;
        }

        final Context context = activityRef.get();
        String postUrlPath = buildPostUrl(context);
        PostRequestHelper.getInstance().sendPostRequest(context, postUrlPath, 3, 0);
        final String directory = UniFixUtils.getDir(context);
        ConfigStore.putApplicationInfo(directory, "unifix_patch_and_hotfix_event", UniFixUtils.callbackRecordStr(0, true));
    }

    /**
     * Returns the raw string property without a default.
     */
    public String unifixGetProp(String key) {
        return ShareFunc.getPropStr(key);
    }

    /**
     * The default value's type picks the getter: String or Integer; any other type logs a warning
     * and returns null.
     */
    public Object unifixGetProp(String key, Object defaultValue) {
        if (defaultValue instanceof String) {
            return ShareFunc.getPropStr(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return ShareFunc.getPropInt(key, (Integer) defaultValue);
        } else {
            Logger2.warn("UniFixBase", "unifixGetProp : Unsupported type");
            return null;
        }
    }

    /**
     * Only String and Integer values are stored; any other type is logged and ignored.
     */
    public void unifixSetProp(String key, Object value) {
        if (value instanceof String) {
            ShareFunc.setPropStr(key, (String) value);
        } else if (value instanceof Integer) {
            ShareFunc.setPropInt(key, (Integer) value);
        } else {
            Logger2.warn("UniFixBase", "unifixSetProp : Unsupported type");
        }
    }


    /**
     * Persists the pending overlay install (status 1, APK name, both checksums, optional flag) so
     * it is still known after a restart, then shows an install prompt whose negative button exits
     * the app. UniFixPatchActivity gets a ConfirmDialog, any other Activity gets a TipDialogUtil,
     * and both run the same install steps on confirm.
     */
    public void handlerOverlayInstallApkForce(String directory, Activity context) {
        ConfigStore.putOtherInfo(directory, "overlay_install_status", 1);
        ConfigStore.putOtherInfo(directory, "new_apk_name", ShareFunc.getPropStr("new_apk_name", ""));
        ConfigStore.putOtherInfo(directory, "new_apk_md5", ShareFunc.getPropStr("new_apk_md5", ""));
        ConfigStore.putOtherInfo(directory, "new_apk_md5_hex", ShareFunc.getPropStr("new_apk_md5_hex", ""));
        ConfigStore.putOtherInfo(directory, "overlay_update_optional", ShareFunc.getPropInt("overlay_update_optional", 0));

        String defAlertTips = ResourceUtil.getString(context, "unifix_alert_dialog_tips");
        String positiveBtnTxt = ResourceUtil.getString(context, "unifix_alert_dialog_positive_confirm");
        String defAlertInfo = ResourceUtil.getString(context, "unifix_alert_dialog_info_overlay_install_after_update");
        String configInfo = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_INFO_OVERLAY_INSTALL_AFTER_UPDATE");
        final String info;
        // The configured message replaces the bundled one only in custom update mode
        // (is_unifix_default_update 0); here it is used verbatim, without the size substitution
        // getFormattedProp applies elsewhere.
        if (!TextUtils.isEmpty(configInfo) && ShareFunc.getPropInt("is_unifix_default_update", 1) == 0) {
            info = configInfo;

        } else {
            info = defAlertInfo;
        }
        String negativeBtnTxt = ResourceUtil.getString(context, "unifix_alert_dialog_cancel_exit");
        if (context instanceof UniFixPatchActivity) {
            final ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder();
            builder.tip = defAlertTips;
            builder.info = info;
            builder.positiveBtn = positiveBtnTxt;
            builder.negativeBtn = negativeBtnTxt;
            // On confirm, status 2 is written both to the file and to ShareFunc, so unifixOnResume
            // checks again when the app resumes after the installer; on cancel, exitApp ends the
            // process.
            final ConfirmDialog dialog = new ConfirmDialog(context, builder, result -> {
                if (result) {
                    ConfigStore.putOtherInfo(directory, "overlay_install_status", 2);
                    ShareFunc.setPropInt("overlay_install_status", 2);
                    ApkInstaller.installApk(context, UniFixUtils.getNewApkDir(context) +
                        File.separator + ShareFunc.getPropStr("new_apk_name", ""));
                    notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED, null);
                } else {
                    exitApp(context);
                }
            });
            dialog.show();
        } else {
            TipDialogUtil dialogUtil = new TipDialogUtil(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConfigStore.putOtherInfo(directory, "overlay_install_status", 2);
                    ShareFunc.setPropInt("overlay_install_status", 2);
                    ApkInstaller.installApk(context,
                        UniFixUtils.getNewApkDir(context) + File.separator + ShareFunc.getPropStr("new_apk_name", ""));
                    notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED, null);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitApp(context);
                }
            });
            dialogUtil.show(defAlertTips, info, positiveBtnTxt, negativeBtnTxt, null);
        }

    }

    /**
     * Ends the process with System.exit(0); from UniFixPatchActivity it first finishes that
     * activity and the Activity held by activityRef.
     */
    public void exitApp(Activity context) {
        Logger2.info("UniFixBase", "context : " + context);
        if (context instanceof UniFixPatchActivity) {
            context.finish();
            if (activityRef != null) {
                Logger2.info("UniFixBase", "exitApp : " + context);
                activityRef.get().finish();
            }
            System.exit(0);
        } else {
            System.exit(0);
        }
    }

    /**
     * Builds the version JSON and caches each looked-up value in ShareFunc, so later calls reuse
     * it. version_code and version_name come from the installed package unless is_unifix is
     * non-zero and APK config info exists; in that case a stored version_* property wins, then the
     * config's new_apk_version_* attributes. Returns null on a JSON error.
     */
    public String unifixVersionInfo() {

        try {

            Context context = activityRef.get();
            JSONObject versionJson = new JSONObject();
            String systemLevel = ShareFunc.getPropStr("system_level");
            if (TextUtils.isEmpty(systemLevel)) {
                systemLevel = UniFixUtils.getSystemVersion();
                ShareFunc.setPropStr("system_level", systemLevel);
            }
            versionJson.put("system_level", systemLevel);
            versionJson.put("unifix_level", UniFixBase.UNIFIX_VERSION);

            // base_version_* are the installed package's values, looked up on the first call and
            // cached.
            int newApkVersionCode = ShareFunc.getPropInt("base_version_code", -1);
            if (newApkVersionCode == -1) {
                newApkVersionCode = UniFixUtils.getAppVersionCode(context);
                ShareFunc.setPropInt("base_version_code", newApkVersionCode);
            }
            versionJson.put("base_version_code", newApkVersionCode);

            String newApkVersionName = ShareFunc.getPropStr("base_version_name");
            if (TextUtils.isEmpty(newApkVersionName)) {
                newApkVersionName = UniFixUtils.getAppVersionName(context);
                ShareFunc.setPropStr("base_version_name", newApkVersionName);
            }
            versionJson.put("base_version_name", newApkVersionName);

            // Non-empty config info overrides the cached is_unifix; without config info the cached
            // value, default 0, is used.
            String configInfo = VerifyInfoUtils.getApkConfigInfo(context);
            int isUnifixApk = ShareFunc.getPropInt("is_unifix", 0);
            if (!TextUtils.isEmpty(configInfo)) {
                isUnifixApk = VerifyInfoUtils.getIntAttribute("is_unifix", configInfo, 0);
                ShareFunc.setPropInt("is_unifix", isUnifixApk);
            }

            versionJson.put("is_unifix", isUnifixApk);

            int unifixVersionCode = ShareFunc.getPropInt("version_code", 0);
            int appVersionCode;
            // Example: with is_unifix 1 and config info present, a version_code property of 0
            // takes new_apk_version_code from the config, while a property of 205 gives 205; a
            // stored 0 counts as unset.
            if (isUnifixApk == 0 || TextUtils.isEmpty(configInfo)) {
                appVersionCode = UniFixUtils.getAppVersionCode(context);
            } else {
                if (unifixVersionCode == 0) {
                    appVersionCode = VerifyInfoUtils.getIntAttribute("new_apk_version_code", configInfo, 0);
                } else {
                    appVersionCode = unifixVersionCode;
                }
            }

            // The chosen value is written back, so the next call with is_unifix 1 returns it
            // directly.
            ShareFunc.setPropInt("version_code", appVersionCode);
            versionJson.put("version_code", appVersionCode);

            String unifixVersionName = ShareFunc.getPropStr("version_name", "");
            String appVersionName;
            if (isUnifixApk == 0 || TextUtils.isEmpty(configInfo)) {
                appVersionName = UniFixUtils.getAppVersionName(context);
            } else {
                if ("".equals(unifixVersionName)) {
                    appVersionName = VerifyInfoUtils.getAttributeString("new_apk_version_name", configInfo, "");
                } else {
                    appVersionName = unifixVersionName;
                }
            }

            ShareFunc.setPropStr("version_name", appVersionName);
            versionJson.put("version_name", appVersionName);

            // Rebuilds the device id the same way init does when the property is empty, for
            // example after quit has reset ShareFunc.
            String unifixDeviceId = ShareFunc.getPropStr("unifix_device_id");
            if (TextUtils.isEmpty(unifixDeviceId)) {
                String deviceId = UniFixUtils.getAndroidId(activityRef.get());
                String packageName = UniFixUtils.getAppPackageName(activityRef.get());
                unifixDeviceId = UniFixUtils.getHashHex(deviceId
                    + packageName + UniFixUtils.getDebugSuffix(activityRef.get()));
                ShareFunc.setPropStr("unifix_device_id", unifixDeviceId);
            }

            versionJson.put("unifix_device_id", unifixDeviceId);

            // so_fix_info is added only when getSoFixInfo finds a so version newer than the chosen
            // version_code.
            JSONObject soFixJson = getSoFixInfo(appVersionCode);

            if (soFixJson != null) {
                versionJson.put("so_fix_info", soFixJson);
            }

            Logger2.info("UniFixBase", "unifixVersionInfo json = " + versionJson.toString());
            return versionJson.toString();

        } catch (JSONException e) {
            Logger2.error("UniFixBase", "unifixVersionInfo JSONException : " + e.getMessage());
        }
        return null;
    }

    /**
     * Stores the prefix unifix_device_id: followed by the id; an unchanged file is left alone, so
     * repeated init calls do not rewrite it.
     */
    public void writeUniFixDeviceId2Device(Context context, String unifixDeviceId) {
        if (context == null) {
            return;
        }
        String text = "unifix_device_id:" + unifixDeviceId;

        File file = context.getExternalFilesDir("");
        file = new File(file, "UniFixDeviceId.txt");
        boolean fine = false;
        if (file.exists()) {
            String fileText = FileHelper.readText(file);
            if (TextUtils.equals(text, fileText)) {
                fine = true;
                Logger2.info("UniFixBase","writeUniFixDeviceId2Device file exists");
            }
        }
        if (!fine) {
            FileHelper.writeText(file, text);
        }
    }

    /**
     * Also marks the debug choice as explicit, so init does not switch debug logging off
     * afterwards; it takes that effect only when called before init.
     */
    public void setIsDebug(boolean isDebug) {
        Logger2.setDebug(isDebug);
        isCallDebug = true;
    }

    /**
     * Main-thread target for the worker's results and the SoFixManager result listener. Prompts
     * that need a visible screen go through runOrQueue and wait while more than one activity is
     * counted. Each flow ends with a notifyListener callback, an app restart, the installer or a
     * process exit.
     */
    public static final class UpdateHandler extends Handler implements SoFixManager.OnSoFixResultListener {
        // 0: continue after the split apk, 1: so fix only, 2: overlay install after the so fix
        int flowState = -1;
        WeakReference<Activity> activityRef;
        private WeakReference<UniFixBase> baseRef;
        /**
         * True while ActivityLifecycleListener counts at most one activity; prompts are queued
         * while it is false.
         */
        private boolean activityVisible = true;
        /**
         * Deferred prompts, replayed in insertion order once the activity count falls to one or
         * below.
         */
        private LinkedList<Runnable> pendingRunnables = new LinkedList<>();
        ActivityLifecycleListener.IActivityCountListener activityCountListener;
        /**
         * Set from the so-fix prompt's checkbox; when true, the negative button stores
         * target_so_version_code as the version to forget.
         */
        private boolean needRememberSoFix = false;
        UniFixUpdateStateListener updateListener;

        /**
         * Bound to the main looper, so the worker's messages and the dialogs they open are handled
         * on the UI thread.
         */
        UpdateHandler(Activity activity, UniFixBase base) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
            baseRef = new WeakReference<>(base);
            activityCountListener = new ActivityLifecycleListener.IActivityCountListener() {
                @Override
                public void onCountChanged(int count) {
                    Logger2.debug("UniFixBase", "onCountChanged count: " + count
                        + "  , runnableLinkedList size: " + pendingRunnables.size());
                    // A count of 0 or 1 counts as visible; each queued prompt runs once and is
                    // removed right after it runs.
                    activityVisible = count <= 1;
                    if (activityVisible && pendingRunnables.size() > 0) {
                        Iterator<Runnable> iterator = pendingRunnables.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().run();
                            iterator.remove();
                        }
                    }
                }
            };

            // Stays registered for the handler's lifetime; quit unregisters it.
            ActivityLifecycleListener.registerListener(activityCountListener);
        }


        /**
         * Dispatches on msg.what, as the log text of each case shows: 1000 query finished (arg1
         * holds the return code), 3002 diff checksum result, 5002 APK checksum result, 4002 patch
         * result, 6002 split result. Each success hands the next task to the worker, and each
         * failure ends in onPatchAndMatchFail or UPDATE_FINISHED.
         */
        @Override
        public void handleMessage(Message msg) {
            boolean isEqualsDiffMd5;
            int netType;
            boolean isPatchSuccess;
            int returnCode;
            String confirmDialogTip;
            String cancelBtn;
            String okBtn;
            String directory;

            switch (msg.what) {

                case 1000:
                    returnCode = msg.arg1;
                    Logger2.info("UniFixBase", "handleMessage: query return code = " + returnCode);
                    notifyListener(ShareCallbackCode.UPDATE_QUERY_FINISHED);

                    // -1 when no so-fix info came with the query; only the value 1 adds
                    // half_size_of_all_so to the sizes shown in prompts.
                    int isExistSoFix = ShareFunc.getPropInt("is_so_fix_flag", -1);
                    Logger2.info("UniFixBase", "is_so_fix_flag: " + isExistSoFix);


                    final int halfTotalSize;
                    if (isExistSoFix == 1) {
                        halfTotalSize = ShareFunc.getPropInt("half_size_of_all_so", 0);
                    } else {
                        halfTotalSize = 0;
                    }

                    // Every return code except 16 calls NetCallbackFlag.activateRequestedFlag.
                    if (returnCode != 16) {
                        NetCallbackFlag.activateRequestedFlag();
                    }

                    // No package is fetched when there is neither a diff nor a full APK address,
                    // when return code 0 comes with pre_download 1 and a so fix, or on return code
                    // 11; the so-only path below may still run.
                    if ((TextUtils.isEmpty(ShareFunc.getPropStr("diff_address", ""))
                        && TextUtils.isEmpty(ShareFunc.getPropStr("apk_download_address", "")))
                        || (returnCode == 0 && ShareFunc.getPropInt("pre_download", 0)==1 && isExistSoFix==1)
                        || returnCode == 11) {
                        Logger2.warn("UniFixBase", "The url was not found");

                        Logger2.info("UniFixBase", "queryUpdateFinish getUpdateSoFix: " + SoFixUtils.getSoFixActive());
                        // The so fix runs only when a fix exists, is active, is not forced by
                        // SoFixUtils.isForceUpdate and SoFixManager is idle; the active flag is
                        // cleared during the checks and set back on every early finish.
                        if (isExistSoFix == 1 && SoFixUtils.getSoFixActive() && !SoFixUtils.isForceUpdate() && SoFixManager.isIdle()) {
                            SoFixUtils.setSoFixActive(false);
                            final int newSoVersionCode = ShareFunc.getPropInt("new_so_version_code", 0);
                            // When the new so version is already among the stored configs, there
                            // is nothing to fetch and the flow finishes.
                            boolean isExistCurrentVersion = hasSoFixVersion(newSoVersionCode);
                            if (isExistCurrentVersion) {
                                SoFixUtils.setSoFixActive(true);
                                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                                notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                                return;
                            } else {
                                int current_run_version = ShareFunc.getPropInt("so_fix_current_run_version", -1);
                                int new_run_version = ShareFunc.getPropInt("so_fix_new_run_version_code", -1);
                                Logger2.info("UniFixBase", "currentRunVersion: " + current_run_version
                                    + "  newRunVersion: " + new_run_version);
                                // A missing run version (-1) ends the flow; only equal current and
                                // new run versions go on to a so download, and different ones
                                // finish.
                                if (current_run_version == -1 || new_run_version == -1) {
                                    SoFixUtils.setSoFixActive(true);
                                    ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                                    notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                                    return;
                                } else {
                                    if (current_run_version == new_run_version) {
                                        netType = ShareFunc.getPropInt("net_type", 1);
                                        int limitationValue = ShareFunc.getPropInt("so_network_limitation", 0);
                                        // Off Wi-Fi with so_network_limitation 0 the so fix is
                                        // skipped; otherwise flowState 1 routes the SoFixManager
                                        // result to showFixOverNotify.
                                        if (netType == 1 && limitationValue == 0) {
                                            SoFixUtils.setSoFixActive(true);
                                            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                                            notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                                            return;
                                        }
                                        flowState = 1;

                                        handleForceSoFix(netType);
                                    } else {
                                        SoFixUtils.setSoFixActive(true);
                                        notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                                        ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                                        return;
                                    }
                                }
                            }
                        } else {
                            notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                        }

                        return;
                    }

                    // Ends the flow when the Activity has been collected while the base is still
                    // reachable.
                    if (activityRef.get() == null && baseRef.get() != null) {
                        Logger2.error("UniFixBase", "context instance is null");
                        ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                        notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                        return;
                    }

                    directory = UniFixUtils.getDir(activityRef.get());
                    // Return code 6 skips every prompt and asks the worker to patch the diff file
                    // named by diff_name in the working directory; the result comes back as
                    // message 4002.
                    if (returnCode == 6) {
                        if (mUniFixHandlerThread == null) {
                            mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                        }
                        UniFixHandlerThread.setUiHandler(baseRef.get().mUIHandler);
                        mUniFixHandlerThread.start();
                        mUniFixHandlerThread.initWorkerHandler();
                        mUniFixHandlerThread
                            .patchApk(activityRef.get(), directory + File.separator + ShareFunc.getPropStr("diff_name"));
                    } else if (returnCode == 12
                        || returnCode == 13
                        || returnCode == 18) {
                        // Codes 12, 13 and 18 go straight to the overlay install flow, with suc
                        // false, so the split bookkeeping is skipped.
                        handleOverlayInstallApk(activityRef.get(), directory, false);
                    } else if (returnCode == 14) {
                        // Code 14 uses the forced overlay prompt, whose cancel exits the app.
                        baseRef.get().handlerOverlayInstallApkForce(directory, activityRef.get());
                    } else {

                        // network_limitation is read with default 1, so only an explicit 0 while
                        // not on Wi-Fi stops the update.
                        netType = ShareFunc.getPropInt("net_type", 1);
                        int netLimit = ShareFunc.getPropInt("network_limitation", 1);
                        if (netLimit == 0 && netType == 1) {
                            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                            notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                            return;
                        }

                        // Codes 10 and 15 both show the forced full-APK prompt.
                        if (returnCode == 10) {
                            handleUncontrollableForced(activityRef.get());
                        } else if (returnCode == 0) {
                            // A pre-download with online_status 0 downloads silently on Wi-Fi and
                            // otherwise finishes without prompting.
                            if (ShareFunc.getPropInt("pre_download", 0) == 1 && ShareFunc.getPropInt("online_status",
                                0) == 0) {
                                baseRef.get().isAppLaunchStatus = false;
                                if (netType == 0) {
                                    UniFixDownloadManager downloadManager = new UniFixDownloadManager(activityRef.get());
                                    downloadManager.startDiffDownload(updateListener);
                                    return;
                                } else {
                                    ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                                    notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                                    return;
                                }

                            } else {
                                // forced_installation 0 is the optional path: on Wi-Fi,
                                // unforced_wifi decides between a prompt and a direct diff
                                // download; off Wi-Fi, prompt_network makes the same choice.
                                final int installation_status = ShareFunc.getPropInt("forced_installation", 0);
                                final int promptNetWork = ShareFunc.getPropInt("prompt_network", 0);
                                if (installation_status == 0) {
                                    if (netType == 0) {
                                        final int needJudgeEnablePatch = ShareFunc.getPropInt("unforced_wifi", 0);
                                        if (needJudgeEnablePatch != 0) {
                                            String before = ResourceUtil
                                                .getString(activityRef.get(), "unifix_alert_dialog_info_before_update_prefix");
                                            String behind = ResourceUtil
                                                .getString(activityRef.get(), "unifix_alert_dialog_info_before_update_suffix");
                                            // The shown size is the package size plus
                                            // halfTotalSize, so a pending so fix enlarges the
                                            // number in the message.
                                            String fileSize = getFileSizeText(halfTotalSize);
                                            String dialogMsg = before + fileSize + behind;
                                            // A configured message replaces the assembled one only
                                            // in custom update mode; see getFormattedProp.
                                            String replaceSensitiveMsg = getFormattedProp("UNIFIX_ALERT_DIALOG_INFO_BEFORE_UPDATE");
                                            if (!TextUtils.isEmpty(replaceSensitiveMsg)) {
                                                dialogMsg = replaceSensitiveMsg;
                                            }
                                            showUnforcedDialog(activityRef.get(), dialogMsg);
                                        } else {
                                            UniFixDownloadManager downloadManager =
                                                new UniFixDownloadManager(activityRef.get());
                                            downloadManager.startDiffDownload(updateListener);
                                        }

                                    } else {
                                        if (promptNetWork != 0) {
                                            String before = ResourceUtil
                                                .getString(activityRef.get(), "unifix_alert_dialog_info_unwifi_before_update_prefix");
                                            String behind = ResourceUtil
                                                .getString(activityRef.get(), "unifix_alert_dialog_info_unwifi_before_update_suffix");
                                            String fileSize = getFileSizeText(halfTotalSize);
                                            String dialogMsg = before + fileSize + behind;
                                            String replaceSensitiveMsg = getFormattedProp("UNIFIX_ALERT_DIALOG_INFO_UNWIFI_BEFORE_UPDATE");
                                            if (!TextUtils.isEmpty(replaceSensitiveMsg)) {
                                                dialogMsg = replaceSensitiveMsg;
                                            }
                                            showUnforcedDialog(activityRef.get(), dialogMsg);
                                        } else {
                                            UniFixDownloadManager downloadManager =
                                                new UniFixDownloadManager(activityRef.get());
                                            downloadManager.startDiffDownload(updateListener);
                                        }
                                    }

                                } else if (installation_status == 1 && baseRef.get().isAppLaunchStatus) {
                                    // Forced install prompts only while isAppLaunchStatus is true
                                    // and clears it at once, so a later query in the same launch
                                    // falls through to the unknown-status branch.
                                    baseRef.get().isAppLaunchStatus = false;
                                    if (netType == 0) {
                                        // On Wi-Fi, forced_wifi decides between a queued prompt
                                        // and opening UniFixPatchActivity directly; off Wi-Fi,
                                        // prompt_network decides; both prompts end the process on
                                        // cancel.
                                        int needOptionalUpdate = ShareFunc.getPropInt("forced_wifi", 0);
                                        if (needOptionalUpdate != 0) {
                                            String before = ResourceUtil
                                                .getString(activityRef.get(), "unifix_alert_dialog_info_before_update_prefix");
                                            String behind = ResourceUtil
                                                .getString(activityRef.get(), "unifix_alert_dialog_info_before_update_suffix");
                                            String fileSize = getFileSizeText(halfTotalSize);
                                            String dialogMsg = before + fileSize + behind;
                                            String replaceSensitiveMsg = getFormattedProp("UNIFIX_ALERT_DIALOG_INFO_BEFORE_UPDATE");
                                            if (!TextUtils.isEmpty(replaceSensitiveMsg)) {
                                                dialogMsg = replaceSensitiveMsg;
                                            }
                                            final String finalDialogMsg = dialogMsg;
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    showOverlayPrompt(finalDialogMsg);
                                                }
                                            };
                                            // Queued while another activity is counted, so the
                                            // dialog appears once the count drops back to one or
                                            // below.
                                            runOrQueue(runnable);

                                        } else {
                                            startUpdateActivity(activityRef.get());
                                        }
                                    } else {
                                        if (promptNetWork != 0) {
                                            String before = ResourceUtil.getString(activityRef.get(),
                                                "unifix_alert_dialog_info_unwifi_before_update_prefix");
                                            String behind = ResourceUtil.getString(activityRef.get(),
                                                "unifix_alert_dialog_info_unwifi_before_update_suffix");
                                            String fileSize = getFileSizeText(halfTotalSize);
                                            String dialogMsg = before + fileSize + behind;
                                            String replaceSensitiveMsg = getFormattedProp("UNIFIX_ALERT_DIALOG_INFO_UNWIFI_BEFORE_UPDATE");
                                            if (!TextUtils.isEmpty(replaceSensitiveMsg)) {
                                                dialogMsg = replaceSensitiveMsg;
                                            }
                                            final String finalDialogMsg = dialogMsg;
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    showOverlayDialog(finalDialogMsg);
                                                }
                                            };
                                            runOrQueue(runnable);
                                        } else {
                                            startUpdateActivity(activityRef.get());
                                        }
                                    }
                                } else {
                                    Logger2.error("UniFixBase", "handleMessage: unknown installation status");
                                    ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                                    notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                                }
                            }
                        } else if (returnCode == 17) {
                            // Code 17 offers the full APK as optional: the prompt is skipped when
                            // the saved other-info has is_not_next_time_uncontrollable_ver 1, and
                            // both buttons persist the checkbox state.
                            final Activity context = activityRef.get();
                            String infoText = VerifyInfoUtils.readFileText(
                                UniFixUtils.getDir(context) + File.separator + "unifixOther.info");
                            int isNotNext = VerifyInfoUtils
                                .getIntAttribute("is_not_next_time_uncontrollable_ver", infoText, 0);
                            if (isNotNext != 1) {
                                confirmDialogTip = ResourceUtil.getString(context, "unifix_alert_dialog_tips");
                                okBtn = ResourceUtil.getString(context, "unifix_alert_dialog_positive_confirm");
                                cancelBtn = ResourceUtil.getString(context, "unifix_alert_dialog_cancel_cancel");
                                String beforeInfo = ResourceUtil
                                    .getString(activityRef.get(), "unifix_alert_dialog_info_uncontrollable_version_prefix");
                                String afterInfo = ResourceUtil
                                    .getString(activityRef.get(), "unifix_alert_dialog_info_uncontrollable_version_suffix");
                                // apk_size is shown through byteToMB, without the so size added.
                                String fileSize = byteToMB(ShareFunc.getPropInt("apk_size", 0));
                                String info = beforeInfo + fileSize + afterInfo;
                                String notNextTime = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_not_next_time");
                                new TipDialogUtil(context, isChecked -> setNotNextTimeUncontrollable(isChecked),
                                    new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onUncontrollableConfirm(context, dialog, which);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onUncontrollableDismiss(context, dialog, which);
                                    }
                                }).show(confirmDialogTip, info, okBtn, cancelBtn, notNextTime);
                            } else {
                                Logger2.info("UniFixBase", "The current full apk is not prompted");
                                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                                notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                            }
                        } else if (returnCode == 15) {
                            Logger2.info("UniFixBase", "handleCrashTimeMoreThan3UpdateInForce...");
                            handleUncontrollableForced(activityRef.get());
                        } else {
                            // Any other return code ends the flow.
                            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                            notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                        }
                    }
                    // Reached after every branch above that does not return, so the forced
                    // prompt's chance for this launch is used up once one query result has been
                    // handled.
                    baseRef.get().isAppLaunchStatus = false;
                    break;

                // Diff checksum result. On a match it reports code 0 and hands the diff to the
                // worker for patching. On a mismatch it sets diff_download_code to 101 and
                // unifix_status to 4, reports codes 4 and 7, deletes the diff file and finishes.
                case 3002:
                    Logger2.info("UniFixBase", "matchDiffFinish...");
                    if (activityRef.get() == null) {
                        Logger2.error("UniFixBase", "matchDiffFinish: context instance is null");
                    }

                    isEqualsDiffMd5 = msg.getData().getBoolean("isEqualsDiffMd5");
                    directory = UniFixUtils.getDir(activityRef.get());
                    if (isEqualsDiffMd5) {
                        ConfigStore.putOtherInfo(directory, "unifix_status", 0);
                        PostRequestHelper.getInstance()
                            .sendPostRequest(activityRef.get(), ShareFunc.getPropStr("post_url_path", ""),
                                    0,
                                    ShareFunc.getPropInt("new_apk_version_code", 0));
                        if (mUniFixHandlerThread == null) {
                            mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                        }
                        UniFixHandlerThread.setUiHandler(baseRef.get().mUIHandler);
                        mUniFixHandlerThread.start();
                        mUniFixHandlerThread.initWorkerHandler();
                        mUniFixHandlerThread.patchApk(activityRef.get(), directory + File.separator + ShareFunc.getPropStr("diff_name"));
                    } else {
                        ShareFunc.setPropInt("diff_download_code", 101);
                        ConfigStore.putOtherInfo(UniFixUtils.getDir(activityRef.get()), "unifix_status", 4);
                        PostRequestHelper.getInstance().sendPostRequest(activityRef.get(), ShareFunc.getPropStr("post_url_path", ""), 4,
                            ShareFunc.getPropInt("new_apk_version_code", 0));
                        PostRequestHelper.getInstance().sendPostRequest(activityRef.get(), ShareFunc.getPropStr("post_url_path", ""), 7,
                            ShareFunc.getPropInt("new_apk_version_code", 0));
                        File diffFile = new File(UniFixUtils.getDir(activityRef.get()), ShareFunc.getPropStr("diff_name", ""));
                        boolean isDeleteDiff = ConfigStore.deleteFile(diffFile);
                        if (isDeleteDiff) {
                            Logger2.info("UniFixBase", "matchDiffFinish: delete diff file success");
                        } else {
                            Logger2.error("UniFixBase", "matchDiffFinish: delete diff file fail, execute deleteOnExit");
                        }
                        ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                        notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                    }
                    break;

                // APK checksum result after patching. A matching APK may get the CPS channel
                // written into it, then it is either split by the worker when no overlay flag is
                // set, or installed over the current app, after a so fix when one is active.
                case 5002:
                    Logger2.info("UniFixBase", "matchApkFinish...");
                    if (activityRef.get() == null && baseRef.get() != null) {
                        Logger2.error("UniFixBase", "matchApkFinish: context instance is null");
                    }
                    boolean isEqualsApkMd5 = msg.getData().getBoolean("isEqualsApkMd5");
                    String unifixDir = UniFixUtils.getDir(activityRef.get());
                    String newApkDir = UniFixUtils.getNewApkDir(activityRef.get());
                    String filePath = newApkDir + File.separator + ShareFunc.getPropStr("new_apk_name", "");
                    Logger2.debug("UniFixBase", "matchApkFinish: isEqualsApkMd5: " + isEqualsApkMd5);
                    Logger2.debug("UniFixBase", "matchApkFinish: filePath: " + filePath);

                    if (isEqualsApkMd5) {
                        String channel = ShareFunc.getPropStr("cps_channel", "");
                        int isCpsApk = ShareFunc.getPropInt("is_cps_apk", 0);
                        // The channel is written only for a CPS APK with a non-empty channel; a
                        // write failure is handled like a checksum mismatch.
                        if (isCpsApk == 1 && !TextUtils.isEmpty(channel)) {
                            try {
                                ApkChannelReader.writeChannel(new File(filePath), channel);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Logger2.error("UniFixBase", "matchApkFinish cps IOException : " + e.getMessage());
                                onPatchAndMatchFail(unifixDir);
                                return;
                            }
                        }

                        int overlayInstall = ShareFunc.getPropInt("overlay_installation", 0);
                        int isOverlayUpdate = ShareFunc.getPropInt("is_overlay_update", 0);
                        // Updates with neither overlay flag continue with the worker's split step,
                        // whose result comes back as message 6002.
                        if (overlayInstall == 0 && isOverlayUpdate == 0) {
                            if (mUniFixHandlerThread == null) {
                                mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                            }
                            UniFixHandlerThread.setUiHandler(baseRef.get().mUIHandler);
                            mUniFixHandlerThread.start();
                            mUniFixHandlerThread.initWorkerHandler();
                            mUniFixHandlerThread.splitApk(activityRef.get(), filePath, newApkDir);
                            return;
                        }
                        // Overlay updates report UPDATE_SUCCESS_APK before the install step.
                        notifyListener(ShareCallbackCode.UPDATE_SUCCESS_APK);
                        int hasSoFix = ShareFunc.getPropInt("is_so_fix_flag", -1);
                        if (hasSoFix == 1) {
                            if (SoFixUtils.getSoFixActive()) {
                                // flowState 2 makes onResult continue with handleOverlayInstallApk
                                // after the so fix, which SoFixManager runs against the new APK's
                                // path.
                                flowState = 2;
                                SoFixManager soManager = new SoFixManager(activityRef.get());
                                final String soNewApkPath = UniFixUtils.getNewApkDir(activityRef.get()) + File.separator + ShareFunc.getPropStr("new_apk_name", "");
                                soManager.startSoFixLink(null, soNewApkPath, this, updateListener);
                                return;
                            }
                        }
                        // suc true first runs onSplitApkFinished, which deletes the diff, reports
                        // code 1 and may show the notification.
                        handleOverlayInstallApk(activityRef.get(), unifixDir, true);
                    } else {
                        onPatchAndMatchFail(unifixDir);
                    }
                    break;

                // Patch result: the produced APK is checked against new_apk_md5 only when patching
                // succeeded and that checksum is known; anything else counts as a failed patch.
                case 4002:
                    Logger2.info("UniFixBase", "patchApkFinish...");
                    if (activityRef.get() == null) {
                        Logger2.error("UniFixBase", "patchApkFinish: context instance is null");
                    }

                    isPatchSuccess = msg.getData().getBoolean("isPatchSuccess");
                    Logger2.info("UniFixBase", "patchApkFinish isPatchSuccess = " + isPatchSuccess);
                    directory = UniFixUtils.getDir(activityRef.get());
                    if (isPatchSuccess && !TextUtils.isEmpty(ShareFunc.getPropStr("new_apk_md5"))) {
                        if (mUniFixHandlerThread == null) {
                            mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                        }
                        UniFixHandlerThread.setUiHandler(baseRef.get().mUIHandler);
                        mUniFixHandlerThread.start();
                        mUniFixHandlerThread.initWorkerHandler();
                        mUniFixHandlerThread.matchApk(ShareFunc.getPropStr("new_apk_md5"), UniFixUtils.getNewApkDir(activityRef.get()) + File.separator + ShareFunc.getPropStr("new_apk_name", ""));
                    } else {
                        onPatchAndMatchFail(directory);
                    }
                    break;

                // Split result: arg1 0 continues on a new thread with an UpdateRunnable given this
                // handler and the working directory; any other value counts as a failure.
                case 6002:
                    Logger2.info("UniFixBase", "splitApkFinish: ");
                    if (activityRef.get() == null && baseRef.get() != null) {
                        Logger2.error("UniFixBase", "splitApkFinish: context instance is null");
                    }
                    int splitResult = msg.arg1;
                    final String splitDir = UniFixUtils.getDir(activityRef.get());
                    if (splitResult == 0) {
                        new Thread(new UpdateRunnable(this, splitDir)).start();
                        return;
                    }
                    onPatchAndMatchFail(splitDir);
                    break;

                default:
                    Logger2.info("UniFixBase", "handleMessage: message code fail");
                    break;
            }
        }

        /**
         * Posts a PostSplitRunnable for dir to the Activity's UI thread, so this can be called
         * from any thread.
         */
        void handlerDex2OatSucOrFail(final String dir) {
            Logger2.info("UniFixBase", "handlerDex2OatSucOrFail");
            activityRef.get().runOnUiThread(new PostSplitRunnable(this, dir));
        }

        /**
         * Ends with UPDATE_FINISHED for an offline pre-download; otherwise it records patch event
         * 2 with the new APK version (default 1) and shows the after-update prompt.
         */
        void continueHandle(boolean isSuc) {
            Logger2.info("UniFixBase", "continueHandle");
            int onlineStatus = ShareFunc.getPropInt("online_status", 0);
            int isRecallBack = ShareFunc.getPropInt("pre_download", 0);
            if (onlineStatus == 0 && isRecallBack != 0) {
                notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                return;
            }
            UniFixUtils.callbackPatchEvent(2,
                    ShareFunc.getPropInt("new_apk_version_code", 1),
                    ShareFunc.getPropStr("new_apk_version_name"), true);
            showFixOverNotify(isSuc);
        }

        /**
         * Forced full-APK prompt: confirm opens UniFixPatchActivity with uncontrollable_ver_force
         * 1, and cancel ends the process. It goes through runOrQueue, so it waits until at most
         * one activity is counted; a configured message replaces the assembled one.
         */
        private void handleUncontrollableForced(Context context) {
            Logger2.info("UniFixBase", "handleUncontrollableVerUpdateInForce...");
            final String confirmDialogTip, okBtn, cancelBtn;

            confirmDialogTip = ResourceUtil.getString(context, "unifix_alert_dialog_tips");
            okBtn = ResourceUtil.getString(context, "unifix_alert_dialog_positive_confirm");
            cancelBtn = ResourceUtil.getString(context, "unifix_alert_dialog_cancel_exit");
            String beforeInfo = ResourceUtil
                .getString(activityRef.get(), "unifix_alert_dialog_info_uncontrollable_version_prefix");
            String afterInfo = ResourceUtil
                .getString(activityRef.get(), "unifix_alert_dialog_info_uncontrollable_version_suffix");
            String fileSize = byteToMB(ShareFunc.getPropInt("apk_size", 0));
            String defInfo = beforeInfo + fileSize + afterInfo;
            String configInfo = getFormattedProp("UNIFIX_ALERT_DIALOG_INFO_UNCONTROLLABLE_VERSION");
            final String info;
            if (!TextUtils.isEmpty(configInfo)) {
                info = configInfo;
            } else {
                info = defInfo;
            }
            final TipDialogUtil dialog = new TipDialogUtil(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startForcedUpdateActivity(context, dialog, which);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitProcessOnCancel(dialog, which);
                }
            });
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    dialog.show(confirmDialogTip, info, okBtn, cancelBtn, null);
                }
            };
            runOrQueue(runnable);
        }

        /**
         * Chooses how a so-only fix runs from is_so_fix_force_flag, so_forced_wifi and
         * so_unforced_wifi, checked in order. Forced with either Wi-Fi flag 1 queues an
         * exit-or-update dialog; forced with either flag 0 opens UniFixPatchActivity with extra
         * 11; not forced with either flag 0 starts SoFixManager directly. The code after these
         * checks runs when none matched, for example not forced with both flags non-zero.
         */
        private void handleForceSoFix(int netType) {
            int isSoFixForce = ShareFunc.getPropInt("is_so_fix_force_flag", 0);
            int soForcedWifi = ShareFunc.getPropInt("so_forced_wifi", 0);
            int soUnforcedWifi = ShareFunc.getPropInt("so_unforced_wifi", 0);
            if (isSoFixForce == 1 && soForcedWifi == 1 || isSoFixForce == 1 && soUnforcedWifi == 1) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        showSoFixDialog(netType);
                    }
                };
                runOrQueue(runnable);
                return;
            }
            if (isSoFixForce == 1 && soForcedWifi == 0 || isSoFixForce == 1 && soUnforcedWifi == 0) {
                Intent intent = new Intent();
                intent.setClass(activityRef.get(), UniFixPatchActivity.class);
                intent.putExtra("uncontrollable_ver_force", 11);
                HookManager.startActivity(activityRef.get(), intent);
                return;
            }
            if (isSoFixForce == 0 && soForcedWifi == 0 || isSoFixForce == 0 && soUnforcedWifi == 0) {
                SoFixManager soManager = new SoFixManager(activityRef.get());
                soManager.startSoFixLink(null, null, this, updateListener);
                return;
            }
            final Activity activity = activityRef.get();
            int halfTotalSize = ShareFunc.getPropInt("half_size_of_all_so", 0);
            // A zero so size leaves nothing to show, so the flow ends.
            if (halfTotalSize == 0) {
                notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                return;
            }
            List<String> beforeAndAfter = getPromptAffixes(activity, netType);

            String before = beforeAndAfter.get(0);
            String behind = beforeAndAfter.get(1);
            String fileSize = byteToMB(halfTotalSize);
            String dialogMsg = before + fileSize + behind;
            String confirmDialogTip, okBtn, cancelBtn, notNextTime;

            confirmDialogTip = ResourceUtil.getString(activity, "unifix_alert_dialog_tips");
            okBtn = ResourceUtil.getString(activity, "unifix_alert_dialog_positive_bg_download");
            cancelBtn = ResourceUtil.getString(activity, "unifix_alert_dialog_cancel_no_update");
            notNextTime = ResourceUtil.getString(activity, "unifix_alert_dialog_not_next_time");


            // pendingCode carries an earlier answer within this process: 1, which
            // onPreDownloadConfirm sets, finishes at once; 2 starts the so fix without asking; any
            // other value shows the dialog.
            if (SoFixUtils.pendingCode == 1) {
                SoFixUtils.setSoFixActive(true);
                notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            } else if (SoFixUtils.pendingCode == 2) {
                SoFixManager soManager = new SoFixManager(activity);
                soManager.startSoFixLink(null, null, this, updateListener);
            } else {
                // The positive button starts the so fix; the negative one goes to
                // onPreDownloadConfirm, which sets pendingCode to 1 and may start a diff
                // pre-download; the checkbox feeds needRememberSoFix.
                TipDialogUtil dialog = new TipDialogUtil(activity, isChecked -> setSoFixRemembered(isChecked),
                    new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSoFixDownload(activity, dialog, which);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPreDownloadConfirm(activity, netType, dialog, which);
                    }
                });
                dialog.show(confirmDialogTip, dialogMsg, okBtn, cancelBtn, notNextTime);
            }
        }

        /**
         * Forced so-fix dialog: confirm opens UniFixPatchActivity with uncontrollable_ver_force
         * 11, and cancel ends the process; when half_size_of_all_so is 0 it finishes instead of
         * showing anything.
         */
        private void showSoFixDialog(int netType) {
            String confirmDialogTip, okBtn, cancelBtn;
            final Activity activity = activityRef.get();
            int halfTotalSize = ShareFunc.getPropInt("half_size_of_all_so", 0);
            if (halfTotalSize == 0) {
                notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                return;
            }
            List<String> beforeAndAfter = getPromptAffixes(activity, netType);
            String before = beforeAndAfter.get(0);
            String behind = beforeAndAfter.get(1);

            String fileSize     = byteToMB(halfTotalSize);
            String dialogMsg    = before + fileSize + behind;

            confirmDialogTip = ResourceUtil.getString(activity, "unifix_alert_dialog_tips");
            okBtn = ResourceUtil.getString(activity, "unifix_alert_dialog_positive_confirm");
            cancelBtn = ResourceUtil.getString(activity, "unifix_alert_dialog_cancel_exit");

            TipDialogUtil dialog = new TipDialogUtil(activity,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUncontrollableActivity(activity, dialog, which);
                        }
                    }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitProcessOnDismiss(dialog, which);
                }
            });
            dialog.show(confirmDialogTip, dialogMsg, okBtn, cancelBtn, null);
        }

        /**
         * Shows the configured system notification only when notification_prompt is 1 and
         * online_status is non-zero. When called for a package update while a so fix has its own
         * notification, it only sets need_notify_full, so onResult shows this notification if the
         * so fix fails.
         */
        private void showNotification(boolean isNeedSoFix) {
            int notificationPrompt = ShareFunc.getPropInt("notification_prompt", 0);
            int onlineStatus = ShareFunc.getPropInt("online_status", 0);

            if (notificationPrompt == 1 && onlineStatus != 0) {
                int soNotificationPrompt = ShareFunc.getPropInt("so_notification_prompt", 0);
                int soFixFlag = ShareFunc.getPropInt("is_so_fix_flag", 0);
                if (isNeedSoFix) {
                    if (soFixFlag == 1 && soNotificationPrompt == 1) {
                        ShareFunc.setPropInt("need_notify_full", 1);
                        return;
                    }
                }

                String notificationTitle = ShareFunc.getPropStr("prompt_title", "");
                String notificationContent = ShareFunc.getPropStr("prompt_content", "");
                String channelID = ShareFunc.getPropStr("channel_id", "");
                // Notification channels exist from API 26; the channel id also serves as the
                // channel name.
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationUtils.createChannel(activityRef.get(), channelID, channelID);
                }

                int drawable = ResourceUtil.getResourceId(activityRef.get(), "ic_dialog_info", "drawable");

                NotificationUtils.showNotification(activityRef.get(),
                        channelID, notificationTitle, notificationContent, drawable,
                        System.currentTimeMillis());
            }
        }

        /**
         * True when a stored so-fix config with so_fix_flag 1 has targetVersion as its
         * so_version_code; null entries, other flags and unreadable entries are skipped.
         */
        private boolean hasSoFixVersion(int targetVersion) {
            final Activity activity = activityRef.get();
            List<JSONObject> jsonObjectList = SoFixUtils.getConfigs(activity);
            for (JSONObject fixJson : jsonObjectList) {
                try {
                    if (fixJson == null || fixJson.getInt("so_fix_flag") != 1) {
                        continue;
                    }

                    int soVersionCode = fixJson.getInt("so_version_code");
                    if (targetVersion == soVersionCode) {
                        return true;
                    }
                } catch (JSONException e) {
                    Logger2.error("UniFixBase", "compareSoInfo Exception " + e.getMessage());
                }
            }
            return false;
        }

        /**
         * SoFixManager result, always handled on the Activity's UI thread. A success shows the so
         * notification; a failure shows the deferred full notification when need_notify_full is 1.
         * flowState then picks the next step: 0 continueHandle, 1 showFixOverNotify, 2 overlay
         * install; any other value stops without a listener callback.
         */
        @Override
        public void onResult(boolean isSuc, int code) {
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSuc) {
                        Activity activity = activityRef.get();
                        SoFixUtils.showSoPromptNotification(activity);
                    } else {
                        int noticeFullFlag = ShareFunc.getPropInt("need_notify_full", 0);
                        if (noticeFullFlag == 1) {
                            showNotification(false);
                        }
                    }
                    if (flowState == 0) {
                        continueHandle(isSuc);
                    } else if (flowState == 1) {
                        showFixOverNotify(isSuc);
                    } else if (flowState == 2) {
                        handleOverlayInstallApk(activityRef.get(), UniFixUtils.getDir(activityRef.get()), true);
                    }
                }
            });
        }

        /**
         * After a so-only fix (flowState 1) a failure just finishes. Otherwise a restart prompt
         * appears when prompt_after is 1, or when so_prompt_after is 1 and the fix succeeded;
         * confirm restarts the app and cancel finishes.
         */
        private void showFixOverNotify(boolean isSuc) {
            if (flowState == 1 && !isSuc) {
                notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                return;
            }
            int needSoPrompt = ShareFunc.getPropInt("so_prompt_after", 0);
            int needPrompt = ShareFunc.getPropInt("prompt_after", 0);
            Logger2.info("UniFixBase", "fixOverNotify promptAfter: " + needPrompt + " soPromptAfter: " + needSoPrompt);

            if (needPrompt == 1 || (needSoPrompt == 1 && isSuc)) {
                String defInfo = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_info_after_update");
                String configInfo = getFormattedProp("UNIFIX_ALERT_DIALOG_INFO_AFTER_UPDATE");
                final String info;
                if (!TextUtils.isEmpty(configInfo)) {
                    info = configInfo;
                } else {
                    info = defInfo;
                }
                String confirmDialogTip = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_tips");
                String okBtn = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_positive_update");
                String cancelBtn = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_cancel_next_update");

                TipDialogUtil dialogUtil = new TipDialogUtil(activityRef.get(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onRestartClick(dialog, which);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAfterUpdateCancel(dialog, which);
                    }
                });
                dialogUtil.show(confirmDialogTip, info, okBtn, cancelBtn, null);

            } else {
                notifyListener(ShareCallbackCode.UPDATE_FINISHED);
            }
        }

        /**
         * Starts UniFixPatchActivity with uncontrollable_ver_force 11 through HookManager; a
         * context that is not an Activity is only logged.
         */
        private static void startUncontrollableActivity(Context context, DialogInterface dialog, int which) {
            if (context instanceof Activity) {
                Logger2.info("UniFixBase", "to UniFixPatchActivity");
                Intent intent = new Intent();
                intent.setClass(context, UniFixPatchActivity.class);
                intent.putExtra("uncontrollable_ver_force", 11);
                HookManager.startActivity(context, intent);
            } else {
                Logger2.warn("UniFixBase", "intentUPActivity: context is not activity instance");
            }
        }

        /**
         * Runs the prompt at once while visible, else appends it to pendingRunnables for
         * onCountChanged to replay later.
         */
        private void runOrQueue(Runnable runnable) {
            Logger2.debug("UniFixBase", "doShowDialogWithExit thread: " + Thread.currentThread().getName());
            if (activityVisible) {
                runnable.run();
            } else {
                pendingRunnables.add(runnable);
            }
        }

        /**
         * Sends the state with a null message to the listener set in init; without a listener
         * nothing is sent.
         */
        void notifyListener(int state) {
            if (updateListener != null) {
                updateListener.onUniFixUpdateFinish(state, null);
            }
        }

        /**
         * Persists the skip-next-time choice for this diff before starting the diff download.
         */
        private void onBgDownloadClick(DialogInterface dialog, int which) {
            recordNotNextTime("is_not_next_time_unforced", activityRef.get());
            UniFixDownloadManager downloadManager = new UniFixDownloadManager(activityRef.get());
            downloadManager.startDiffDownload(updateListener);
        }

        /**
         * Persists the skip-next-time choice, then clears the in-flight flag and finishes without
         * downloading.
         */
        private void onUnforcedDismiss(final DialogInterface dialog, int which) {
            recordNotNextTime("is_not_next_time_unforced", activityRef.get());
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyListener(ShareCallbackCode.UPDATE_FINISHED);
        }

        /**
         * Checkbox callback; recordNotNextTime copies this value into the other-info file when a
         * button is pressed.
         */
        private static void setNotNextTimeUnforced(boolean isChecked) {
            ShareFunc.setPropInt("is_not_next_time_unforced", isChecked ? 1 : 0);
        }


        /**
         * Opens UniFixPatchActivity without extras for a forced update.
         */
        private static void startUpdateActivity(Context context) {
            if (context instanceof Activity) {
                Intent intent = new Intent();
                intent.setClass(context, UniFixPatchActivity.class);
                HookManager.startActivity(context, intent);
            } else {
                Logger2.warn("UniFixBase", "intentUPActivity: context is not activity instance");
            }
        }

        private void onUpdateConfirm(Context context, DialogInterface dialog, int which) {
            startUpdateActivity(context);
        }

        private void setSoFixRemembered(boolean isChecked) {
            needRememberSoFix = isChecked;
        }

        /**
         * Negative button of the so-fix prompt: marks the so fix active with pendingCode 1, so
         * later passes in this process skip the prompt. With the checkbox ticked,
         * target_so_version_code is stored as forget_current_so_fix_version_code. A pending
         * offline pre-download then starts the diff download on Wi-Fi (netType 0); every other
         * case finishes.
         */
        private void onPreDownloadConfirm(Activity activity, final int netType, DialogInterface dialog, int which) {
            SoFixUtils.setSoFixActive(true);
            SoFixUtils.pendingCode = 1;

            if (needRememberSoFix) {
                int code = ShareFunc.getPropInt("target_so_version_code", 0);
                SoFixUtils.putOtherConfigValue(activity, "forget_current_so_fix_version_code", code);
            }
            final boolean isRecallBack = ShareFunc.getPropInt("pre_download", 0) == 1;
            int onlineStatus = ShareFunc.getPropInt("online_status", 0);
            if (isRecallBack && onlineStatus == 0) {
                baseRef.get().isAppLaunchStatus = false;
                if (netType == 0) {
                    UniFixDownloadManager downloadManager = new UniFixDownloadManager(activityRef.get());
                    downloadManager.startDiffDownload(updateListener);
                } else {
                    ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                    notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                }
            } else {
                notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            }

        }

        /**
         * Checkbox callback for the optional full-APK prompt, persisted by recordNotNextTime.
         */
        private static void setNotNextTimeUncontrollable(boolean isChecked) {
            ShareFunc.setPropInt("is_not_next_time_uncontrollable_ver", isChecked ? 1 : 0);
        }

        /**
         * Persists the checkbox together with apk_md5, then downloads the full APK.
         */
        private void onUncontrollableConfirm(Context context, DialogInterface dialog, int which) {
            recordNotNextTime("is_not_next_time_uncontrollable_ver", context);
            UniFixDownloadManager downloadManager = new UniFixDownloadManager(context);
            downloadManager.startFullApkDownload(updateListener);
        }

        /**
         * Writes the named skip flag plus the checksums that identify what was skipped: apk_md5
         * for the full APK, and diff_md5 and new_apk_md5 for a diff, which showUnforcedDialog
         * compares before honouring the flag. Any other key is only logged.
         */
        private static void recordNotNextTime(String isNotPrompt, Context context) {
            Logger2.info("UniFixBase", "notNextTime...");
            String directory = UniFixUtils.getDir(context);
            if (isNotPrompt.equals("is_not_next_time_uncontrollable_ver")) {
                ConfigStore.putOtherInfo(directory, isNotPrompt, ShareFunc.getPropInt(isNotPrompt, 0));
                ConfigStore.putOtherInfo(directory, "apk_md5", ShareFunc.getPropStr("apk_md5", ""));
            } else if (isNotPrompt.equals("is_not_next_time_unforced")) {
                ConfigStore.putOtherInfo(directory, isNotPrompt, ShareFunc.getPropInt(isNotPrompt, 0));
                ConfigStore.putOtherInfo(directory, "diff_md5", ShareFunc.getPropStr("diff_md5", ""));
                ConfigStore.putOtherInfo(directory, "new_apk_md5", ShareFunc.getPropStr("new_apk_md5", ""));
            } else {
                Logger2.warn("UniFixBase", "type falseness");
            }
        }

        private void onUncontrollableDismiss(Context context, final DialogInterface dialog, final int which) {
            recordNotNextTime("is_not_next_time_uncontrollable_ver", context);
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyListener(ShareCallbackCode.UPDATE_FINISHED);
        }

        /**
         * Opens UniFixPatchActivity with uncontrollable_ver_force 1 for the forced full-APK
         * update.
         */
        private static void startForcedUpdateActivity(Context context, DialogInterface dialog, int which) {
            if (context instanceof Activity) {
                Intent intent = new Intent();
                intent.setClass(context, UniFixPatchActivity.class);
                intent.putExtra("uncontrollable_ver_force", 1);
                HookManager.startActivity(context, intent);
            } else {
                Logger2.warn("UniFixBase", "intentUPActivity: context is not activity instance");
            }
        }

        /**
         * Cancel on the forced full-APK prompt ends the process.
         */
        private static void exitProcessOnCancel(DialogInterface dialog, int which) {
            System.exit(0);
        }

        private static void exitProcessOnExitClick(DialogInterface dialog, int which) {
            System.exit(0);
        }

        /**
         * The next-update button on the restart prompt clears the in-flight flag and finishes.
         */
        private void onAfterUpdateCancel(DialogInterface dialog, int which) {
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyListener(ShareCallbackCode.UPDATE_FINISHED);
        }

        /**
         * Confirm on the after-update prompt restarts the app through UniFixUtils.
         */
        private void onRestartClick(DialogInterface dialog, int which) {
            UniFixUtils.restartApplication(activityRef.get());
        }

        private static void exitProcessOnDismiss(DialogInterface dialog, int which) {
            System.exit(0);
        }

        /**
         * Starts the so fix without an APK path; its result comes back through onResult.
         */
        private void startSoFixDownload(Context context, DialogInterface dialog, int which) {
            SoFixManager soManager = new SoFixManager(context);
            soManager.startSoFixLink(null, null, this, updateListener);
        }

        /**
         * Failure handling with one retry. The first failure only sets IS_RETRY_PATCH to 1 and
         * keeps the files; the next one resets it to 0, deletes the diff and, if the new APK
         * exists, the whole new-APK directory. Both cases then report through
         * postAndWriteOtherInfo and finish; for example, fail then fail keeps the files once and
         * deletes them the second time.
         */
        private void onPatchAndMatchFail(String unifixDir) {
            Logger2.info("UniFixBase", "patchAndMatchFail... ");
            String infoText = VerifyInfoUtils.readFileText(unifixDir + File.separator + "unifixOther.info");
            int isRetry = VerifyInfoUtils.getIntAttribute("IS_RETRY_PATCH", infoText, 0);
            if (isRetry == 0) {
                ConfigStore.putOtherInfo(unifixDir, "IS_RETRY_PATCH", 1);
            } else {
                ConfigStore.putOtherInfo(unifixDir, "IS_RETRY_PATCH", 0);
                File diffFile = new File(unifixDir, ShareFunc.getPropStr("diff_name", ""));
                boolean isDeleteDiff = ConfigStore.deleteFile(diffFile);
                if (isDeleteDiff) {
                    Logger2.info("UniFixBase", "patchAndMatchFail: delete diff file success");
                } else {
                    Logger2.error("UniFixBase", "patchAndMatchFail: delete diff file fail, execute deleteOnExit");
                }
                boolean isExitApk = VerifyInfoUtils
                    .isApkExist(UniFixUtils.getNewApkDir(activityRef.get()), ShareFunc.getPropStr("new_apk_name", ""));
                if (isExitApk) {
                    File newApkFile = new File(UniFixUtils.getNewApkDir(activityRef.get()));
                    boolean isDeleteApk = ConfigStore.deleteDir(newApkFile);
                    if (isDeleteApk) {
                        Logger2.info("UniFixBase", "patchAndMatchFail: delete apk file success");
                    } else {
                        Logger2.error("UniFixBase", "patchAndMatchFail: delete apk file fail, execute deleteOnExit");
                    }
                }
            }
            postAndWriteOtherInfo(unifixDir, activityRef.get());
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyListener(ShareCallbackCode.UPDATE_FINISHED);
        }

        /**
         * The file records 3 while the in-memory status becomes 2, so unifixOnResume runs its
         * checks on the next resume and either finishes or prompts again.
         */
        private void onOverlayInstallCancelled(String dir, DialogInterface dialog, int which) {
            ConfigStore.putOtherInfo(dir, "overlay_install_status", 3);
            ShareFunc.setPropInt("overlay_install_status", 2);
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyListener(ShareCallbackCode.UPDATE_FINISHED);
        }

        /**
         * Optional diff prompt, skipped when the user chose not-next-time for the same diff_md5
         * and new_apk_md5 pair stored in unifixOther.info, so a new diff or APK checksum shows it
         * again. The positive button starts a background download; the negative one finishes.
         */
        private void showUnforcedDialog(Context context, String dialogMsg) {
            Logger2.info("UniFixBase", "showDialogUnforced...");
            String infoText = VerifyInfoUtils.readFileText(UniFixUtils.getDir(context) + File.separator + "unifixOther.info");

            String diff_md5_new = ShareFunc.getPropStr("diff_md5", "");
            String new_apk_md5_new = ShareFunc.getPropStr("new_apk_md5", "");

            // The skip needs both current checksums to pass the UniFixUtils.isNullOrNil check, the
            // saved flag to be 1, and both saved checksums to equal the current ones.
            if (!UniFixUtils.isNullOrNil(diff_md5_new, new_apk_md5_new)
                && VerifyInfoUtils.getIntAttribute("is_not_next_time_unforced", infoText, 0) == 1
                && diff_md5_new.equals(VerifyInfoUtils.getAttributeString("diff_md5", infoText, ""))
                && new_apk_md5_new.equals(VerifyInfoUtils.getAttributeString("new_apk_md5", infoText, ""))) {
                Logger2.info("UniFixBase", "The current version is not prompted");
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                return;
            }

            String confirmDialogTip, okBtn, cancelBtn, notNextTime;

            confirmDialogTip = ResourceUtil.getString(context, "unifix_alert_dialog_tips");
            okBtn = ResourceUtil.getString(context, "unifix_alert_dialog_positive_bg_download");
            cancelBtn = ResourceUtil.getString(context, "unifix_alert_dialog_cancel_no_update");
            notNextTime = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_not_next_time");

            new TipDialogUtil(context, isChecked -> setNotNextTimeUnforced(isChecked),
                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBgDownloadClick(dialog, which);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onUnforcedDismiss(dialog,which);
                }
            }).show(confirmDialogTip, dialogMsg, okBtn, cancelBtn, notNextTime);
        }

        /**
         * Forced prompt: confirm opens UniFixPatchActivity and cancel ends the process.
         */
        private void showForcedUpdateDialog(final Context context, String info) {
            String confirmDialogTip = ResourceUtil.getString(context, "unifix_alert_dialog_tips");
            String okBtn = ResourceUtil.getString(context, "unifix_alert_dialog_positive_confirm");
            String cancelBtn = ResourceUtil.getString(context, "unifix_alert_dialog_cancel_exit");
            new TipDialogUtil(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onUpdateConfirm(context, dialog, which);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitProcessOnExitClick(dialog, which);
                }
            }).show(confirmDialogTip, info, okBtn, cancelBtn, null);
        }

        /**
         * Both wrappers show the same forced prompt; they differ only in which branch queues them.
         */
        private void showOverlayDialog(String withSize) {
            showForcedUpdateDialog(activityRef.get(), withSize);
        }

        private void showOverlayPrompt(String withSize) {
            showForcedUpdateDialog(activityRef.get(), withSize);
        }

        /**
         * Returns the prefix and suffix strings: the Wi-Fi texts for netType 0, the non-Wi-Fi
         * texts for any other value.
         */
        private static List<String> getPromptAffixes(Context context, int netType) {
            String beforeKey, behindKey, before, behind;
            if (netType == 0) {
                beforeKey = "unifix_alert_dialog_info_before_update_prefix";
                behindKey = "unifix_alert_dialog_info_before_update_suffix";
                before = ResourceUtil.getString(context, beforeKey);
                behind = ResourceUtil.getString(context, behindKey);
            } else {
                beforeKey = "unifix_alert_dialog_info_unwifi_before_update_prefix";
                behindKey = "unifix_alert_dialog_info_unwifi_before_update_suffix";
                before = ResourceUtil.getString(context, beforeKey);
                behind = ResourceUtil.getString(context, behindKey);
            }
            return Arrays.asList(before, behind);
        }

        /**
         * Size of the pending package plus halfTotalSize, formatted by byteToMB. A full APK
         * address wins over the diff, and a stored size of 0 makes it ask HttpUtil2.getFileSize
         * with the URL. Example: no full APK, diff_size 3145728 and halfTotalSize 1048576 give
         * 4194304 bytes, shown as 4.0 MB.
         */
        private  static String getFileSizeText(int halfTotalSize) {
            String fileUrl;
            int fileSize;
            Logger2.info("UniFixBase", "getFileSize");

            String fullApkUrl = ShareFunc.getPropStr("new_apk_address", "");
            if (!TextUtils.isEmpty(fullApkUrl)) {
                fileSize = ShareFunc.getPropInt("new_apk_size", 0);
                if (fileSize == 0) {
                    fileSize = HttpUtil2.getFileSize(fullApkUrl);
                }
            } else {
                fileSize = ShareFunc.getPropInt("diff_size", 0);
                if (fileSize == 0) {
                    String diffSizeUrl = ShareFunc.getPropStr("diff_address");
                    if (!TextUtils.isEmpty(diffSizeUrl)) {
                        fileUrl = ShareFunc.getPropStr("diff_address");
                        fileSize = HttpUtil2.getFileSize(fileUrl);
                    }
                }
            }

            fileSize += halfTotalSize;
            return byteToMB(fileSize);
        }

        /**
         * Binary units: 1073741824 bytes or more as GB with one decimal, 1048576 or more as MB,
         * above 1024 as KB, else plain bytes. MB and KB keep one decimal up to 100 and drop it
         * above 100: 157286400 gives 150 MB, 5242880 gives 5.0 MB, 2048 gives 2.0 KB, and exactly
         * 1024 stays 1024 B.
         */
        private static String byteToMB(long size) {
            UniSdkUtils.d("UniFixBase", "byteToMB -> size: " + size);
            final String text;
            final float v;
            if (size >= 1024 * 1024 * 1024) {
                v = (float)size / (1024 * 1024 * 1024);
                text = String.format(Locale.US, "%.1f GB", v);
            } else if (size >= 1024 * 1024) {
                v = (float)size / (1024 * 1024);
                // The MB and KB formats use the default locale, while the GB and byte formats use
                // Locale.US.
                text = String.format((v > 100) ? "%.0f MB" : "%.1f MB", v);
            } else if (size > 1024) {
                v = (float)size / (1024);
                text = String.format((v > 100) ? "%.0f KB" : "%.1f KB", v);
            } else {
                text = String.format(Locale.US, "%d B", size);
            }
            return text;
        }

        /**
         * Returns the configured text for key only in custom update mode (is_unifix_default_update
         * 0) and when it is non-empty, otherwise null, so callers fall back to the bundled
         * strings. Each %s is replaced with the current package size; for a 4194304-byte diff it
         * becomes 4.0 MB.
         */
        private static String getFormattedProp(String key) {
            String result = null;
            String originText = ShareFunc.getPropStr(key);
            if (!TextUtils.isEmpty(originText) && ShareFunc.getPropInt("is_unifix_default_update", 1) == 0) {
                if (originText.contains("%s")) {
                    String fileSizeText = getFileSizeText(0);
                    // replaceAll takes a regex, but %s has no special meaning there, so every
                    // literal %s is replaced by the size text.
                    result = originText.replaceAll("%s", fileSizeText);
                } else {
                    result = originText;
                }
            }
            return result;
        }

        /**
         * Overlay install step; with suc true the split bookkeeping runs first. The pending
         * install is persisted (status 1, name, checksums, optional flag), and an offline
         * pre-download saves config_info_str to unifixPreDownload.info and stops there. Otherwise
         * the installer starts at once when no prompt is configured and the update is not
         * optional; else a dialog lets the user install now or cancel.
         */
        private void handleOverlayInstallApk(Context context, String unifixDir, boolean suc) {
            Logger2.info("UniFixBase", "handlerOverlayInstallApk...");
            if (suc) {
                onSplitApkFinished(unifixDir);
            }
            ConfigStore.putOtherInfo(unifixDir, "overlay_install_status", 1);
            ConfigStore.putOtherInfo(unifixDir, "new_apk_name", ShareFunc.getPropStr("new_apk_name", ""));
            ConfigStore.putOtherInfo(unifixDir, "new_apk_md5", ShareFunc.getPropStr("new_apk_md5", ""));
            ConfigStore.putOtherInfo(unifixDir, "new_apk_md5_hex", ShareFunc.getPropStr("new_apk_md5_hex", ""));
            ConfigStore.putOtherInfo(unifixDir, "overlay_update_optional",
                ShareFunc.getPropInt("overlay_update_optional", 0));

            if (ShareFunc.getPropInt("pre_download", 0) == 1 && ShareFunc.getPropInt("online_status",0) == 0) {
                Logger2.info("UniFixBase", "write unifixPreDownload.info file");
                ConfigStore.writeFile(unifixDir, "unifixPreDownload.info", ShareFunc.getPropStr("config_info_str", ""));
                notifyListener(ShareCallbackCode.UPDATE_FINISHED);
            } else {
                // prompt_after is read from the saved config string here, not from the ShareFunc
                // property that showFixOverNotify reads.
                int promptAfter = VerifyInfoUtils.getIntAttribute("prompt_after", ShareFunc.getPropStr("config_info_str", ""),
                    0);
                Logger2.info("UniFixBase", "handlerOverlayInstallApkForce: promptAfter : " + promptAfter);
                int needSoPrompt = ShareFunc.getPropInt("so_prompt_after", 0);
                int isOverlayOptionalUpdate = ShareFunc.getPropInt("overlay_update_optional", 0);
                if (promptAfter == 0 && needSoPrompt == 0 && isOverlayOptionalUpdate != 1) {
                    ConfigStore.putOtherInfo(unifixDir, "overlay_install_status", 2);
                    ShareFunc.setPropInt("overlay_install_status", 2);
                    // context is cast to Activity, so every caller must pass an Activity.
                    Activity activity = (Activity) context;
                    ApkInstaller
                        .installApk(activity, UniFixUtils.getNewApkDir(context) + File.separator + ShareFunc.getPropStr("new_apk_name", ""));
                    notifyListener(ShareCallbackCode.UPDATE_FINISHED);
                } else {

                    String defAlertTips = ResourceUtil.getString(context, "unifix_alert_dialog_tips");
                    String positiveBtnTxt = ResourceUtil.getString(context, "unifix_alert_dialog_positive_confirm");
                    String negativeBtnTxt = ResourceUtil.getString(context, "unifix_alert_dialog_cancel_cancel");
                    String defAlertInfo = ResourceUtil.getString(context, "unifix_alert_dialog_info_overlay_install_after_update");
                    String configInfo = getFormattedProp("UNIFIX_ALERT_DIALOG_INFO_OVERLAY_INSTALL_AFTER_UPDATE");
                    final String info;
                    if (!TextUtils.isEmpty(configInfo)) {
                        info = configInfo;
                    } else {
                        info = defAlertInfo;
                    }
                    new TipDialogUtil(context, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onOverlayInstallConfirmedInner(unifixDir, context, dialog, which);
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onOverlayInstallCancelled(unifixDir, dialog, which);
                        }

                    }).show(defAlertTips, info, positiveBtnTxt, negativeBtnTxt, null);
                }
            }
        }

        /**
         * Confirm on the overlay prompt: writes status 2 to the file and to memory, starts the
         * installer, then reports UPDATE_FINISHED.
         */
        private void onOverlayInstallConfirmedInner(String dir, Context context, DialogInterface dialog, int which) {
            ConfigStore.putOtherInfo(dir, "overlay_install_status", 2);
            ShareFunc.setPropInt("overlay_install_status", 2);
            Activity activity = (Activity) context;
            ApkInstaller.installApk(activity,
                UniFixUtils.getNewApkDir(context) + File.separator + ShareFunc.getPropStr("new_apk_name", ""));
            notifyListener(ShareCallbackCode.UPDATE_FINISHED);
        }

        /**
         * Bookkeeping after a successful split or overlay step: deletes the diff, clears
         * IS_RETRY_PATCH so a later failure starts a fresh retry cycle, reports code 1, sets
         * unifix_status to 1 and offers the notification, which is deferred when a so fix has its
         * own.
         */
        void onSplitApkFinished(String dir) {
            File file = new File(dir, ShareFunc.getPropStr("diff_name", ""));
            boolean isDeleteDiff = ConfigStore.deleteFile(file);
            if (isDeleteDiff) {
                Logger2.info("UniFixBase", "splitApkFinish: delete diff file success");
            } else {
                Logger2.error("UniFixBase", "splitApkFinish: delete diff file fail, execute delete on exit");
            }

            ConfigStore.putOtherInfo(dir, "IS_RETRY_PATCH", 0);
            PostRequestHelper.getInstance().sendPostRequest(activityRef.get(), ShareFunc.getPropStr("post_url_path", ""),
                1, ShareFunc.getPropInt("new_apk_version_code", 0));

            ConfigStore.putOtherInfo(dir, "unifix_status", 1);
            showNotification(true);
        }

    }

}
