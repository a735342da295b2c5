/*
 * Caches, per app id and locale, the login configuration, login channels and common config, and
 * fetches them with a ConfigSyncTask. load waits for the cloud-game bridge to call back. It then
 * either fetches, when any cached part is missing or the product tag has changed, or answers from
 * the cache and refreshes in the background. Concurrent requests for one key queue their callbacks
 * on the entry, and only a request that finds the entry idle starts a task. The task's listener
 * merges the result, drains the queue and answers every queued callback, running the one-time
 * time-offset and bootstrap steps on the way.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.bridge.BridgeCallback;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.CommonConfig;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.task.ConfigSyncTask;
import com.netease.mpay.widget.ExecutorHolder;
import com.netease.mpay.widget.LoadingDialog;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.net.HttpStackFactory;
import com.netease.mpay.widget.time.TimeOffset;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginCache {

    /**
     * Receives either the entry's config and channels, after a sync or straight from the cache, or
     * the error type and message from a failed sync.
     */
    public interface LoadCallback {
        void onLoaded(LoginConfig config, LoginChannels response);

        void onError(ConfigSyncTask.SyncErrorType errorType, String errorMsg);
    }

    /**
     * One dialog is shared by all entries. It is created by the first fetch in view mode and
     * dismissed and nulled when any fetch finishes.
     */
    private LoadingDialog loadingDialog;
    private HashMap<String, CacheEntry> entries;
    /**
     * These flags belong to the instance, not to an entry, so the time offset and the bootstrap
     * each run at most once until clearInstance.
     */
    private boolean loginSynced;
    private boolean configSynced;
    /**
     * Makes the callback add and the loading check-and-set one step, so an entry has only one sync
     * task running at a time.
     */
    private final Object lock = new Object();

    private static volatile LoginCache instance;

    private LoginCache() {
        entries = new HashMap<>();
        loginSynced = false;
        configSynced = false;
    }

    /**
     * Double-checked singleton. The field is volatile.
     */
    public static LoginCache getInstance(Context context) {
        // The context is ignored. Once the instance is set, callers return here without locking.
        if (instance != null) {
            return instance;
        } else {
            synchronized (LoginCache.class) {
                if (instance == null) {
                    instance = new LoginCache();
                }
            }
            return instance;
        }
    }

    /**
     * Builds the key from the app id plus the account manager's locale tag, if one is set: app id
     * "a1" with tag "en" gives "a1_en", and without a manager just "a1". An entry is created on
     * first use, so this never returns null.
     */
    private CacheEntry getEntry(Context context, String appId) {
        synchronized (CacheEntry.class) {
            if (entries == null) {
                entries = new HashMap<>();
            }
            StringBuilder cacheKeyBuilder = new StringBuilder(appId);
            if (ServerConfig.accountManager != null) {
                cacheKeyBuilder.append("_");
                cacheKeyBuilder.append(ServerConfig.accountManager.getLocaleTag());
            }
            String key = cacheKeyBuilder.toString();
            if (entries.get(key) == null) {
                entries.put(key, new CacheEntry());
            }
            return entries.get(key);
        }
    }

    private void fetchAndNotify(final Activity activity, final String appId, boolean viewMode, final LoadCallback callback) {

        synchronized (lock) {
            getEntry(activity, appId).callbacks.add(callback);
            // A sync is already running for this key, so the callback only waits in the queue and
            // is answered by that task's listener.
            if (getEntry(activity, appId).loading) {
                return;
            }
            getEntry(activity, appId).loading = true;
        }

        if (viewMode) {
            if (loadingDialog == null)
                loadingDialog = LoadingDialog.create(activity, false);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        // The task receives the currently cached config and channels, which may be null. The last
        // argument is true only for the quiet refresh started by load.
        ConfigSyncTask task = new ConfigSyncTask(activity, appId, getEntry(activity, appId).loginConfig,
                getEntry(activity, appId).serverResponse, new ConfigSyncTask.SyncListener() {

            // Copies only the non-null parts of the result, so a partial or failed result keeps
            // older cached values. It then clears loading, runs the one-time steps, and swaps in a
            // fresh callback list, returning the old one.
            private ArrayList<LoadCallback> drainCallbacks(String iAppId, ConfigSyncTask.SyncResult res) {
                // The tag is stored even on failure. load compares it with ServerConfig.productTag
                // to decide whether the cache is stale.
                getEntry(activity, iAppId).tag = ServerConfig.productTag;

                if (res != null && res.loginConfig != null) {
                    getEntry(activity, iAppId).loginConfig = res.loginConfig;
                }
                if (res != null && res.loginChannels != null) {
                    getEntry(activity, iAppId).serverResponse = res.loginChannels;
                }
                if (res != null && res.commonConfig != null) {
                    getEntry(activity, iAppId).userInfo = res.commonConfig;
                }
                synchronized (lock) {
                    getEntry(activity, iAppId).loading = false;
                }
                LoginConfig loginConfig = getEntry(activity, iAppId).loginConfig;
                if (!loginSynced && loginConfig != null) {
                    loginSynced = true;
                    ExecutorHolder.getExecutor().execute(new Runnable() {

                        @Override
                        public void run() {
                            long serverTime = HttpStackFactory.getStack().getServerTime();
                            long diffSeconds = 0;
                            if (serverTime > 0) {
                                // The server time is compared with currentTimeMillis, so both are
                                // taken as milliseconds. For example, 125000 against 120500 gives
                                // 4500 / 1000 = 4 seconds, with the remainder truncated. A server
                                // time of zero or less leaves the offset at 0.
                                diffSeconds = (serverTime - System.currentTimeMillis()) / 1000;
                            }
                            TimeOffset.setOffset(diffSeconds);

                            StatsTracker.getInstance().setTimeOffset(TimeOffset.getOffset());
                        }
                    });
                }
                if (!configSynced && loginConfig != null) {
                    // Bootstrap needs the flag and API level 14 or higher. configSynced is set
                    // either way, so a skipped bootstrap is not retried.
                    if (loginConfig.bootstrapEnabled
                            && Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                        Device device = new AccountStore(activity, iAppId)
                                .getLoginStore().getDeviceInfo();
                        ChannelBootstrap.start(activity.getApplication(), iAppId,
                                device == null ? null : device.deviceId, loginConfig.bootstrapConfig);
                    }
                    configSynced = true;
                }
                // A quiet refresh also dismisses a dialog that a view-mode fetch opened.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                ArrayList<LoginCache.LoadCallback> callbacks = getEntry(activity, iAppId).callbacks;
                getEntry(activity, iAppId).callbacks = new ArrayList<>();
                return callbacks;
            }

            @Override
            public void onSuccess(ConfigSyncTask.SyncResult res) {
                // The login store's account is cleared on every successful sync, before any
                // callback runs.
                new AccountStore(activity, appId).getLoginStore().clearAccount();
                for (LoginCache.LoadCallback callback : drainCallbacks(appId, res)) {
                    if (callback != null) {
                        // Callbacks get the entry's merged values, not the raw result.
                        callback.onLoaded(getEntry(activity, appId).loginConfig, getEntry(activity, appId).serverResponse);
                    }
                }
            }

            @Override
            public void onFailure(ConfigSyncTask.SyncErrorType errorType, String errorMsg, ConfigSyncTask.SyncResult res) {
                // On failure the entry keeps whatever partial data was merged, and callbacks
                // receive only the error.
                for (LoginCache.LoadCallback loadCallback : drainCallbacks(appId, res)) {
                    if (loadCallback != null) {
                        loadCallback.onError(errorType, errorMsg);
                    }
                }
            }
        }, callback == null);
        task.execute();
    }

    /**
     * Returns an empty LoginChannels instead of null when nothing is cached yet.
     */
    public LoginChannels getServerInfo(Context context, String appId) {
        LoginChannels serverResponse = getEntry(context, appId).serverResponse;
        return serverResponse == null ? new LoginChannels() : serverResponse;
    }

    /**
     * The next getInstance builds a new cache with empty entries and reset flags. References to
     * the old instance keep working on their own state.
     */
    public void clearInstance() {
        instance = null;
    }

    public void load(final Activity activity, final String appId, final boolean viewMode, final LoadCallback callback) {

        MPayBridge.getInstance().initCloudGame(activity, new BridgeCallback() {
            @Override
            public void onResult(JSONObject data) {
                CacheEntry entry = getEntry(activity, appId);
                // Any missing part, or a tag recorded under a different product tag, forces a full
                // fetch that shows the dialog if viewMode is set.
                if (entry.loginConfig == null || entry.serverResponse == null || entry.userInfo == null
                        || !TextUtils.equals(entry.tag, ServerConfig.productTag)) {
                    fetchAndNotify(activity, appId, viewMode, callback);
                    return;
                }
                // Answer from the cache, then refresh it quietly.
                if (callback != null) {
                    callback.onLoaded(entry.loginConfig, entry.serverResponse);
                }
                // The refresh queues a null callback, which the listener's loops skip, and it
                // never shows the dialog.
                fetchAndNotify(activity, appId, false, null);
            }
        });

    }

    /**
     * Holds one key's cached data, its pending callbacks and a boxed loading flag, which is
     * unboxed when fetchAndNotify checks it.
     */
    private class CacheEntry {
        ArrayList<LoadCallback> callbacks;
        Boolean loading;
        LoginConfig loginConfig;
        LoginChannels serverResponse;
        CommonConfig userInfo;
        String tag;

        CacheEntry() {
            callbacks = new ArrayList<>();
            loading = false;
            loginConfig = null;
            serverResponse = null;
            userInfo = null;
            tag = null;
        }
    }
}
