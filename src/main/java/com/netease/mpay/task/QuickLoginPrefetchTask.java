/*
 * Fetches the device's phone number through the quick-login SDK on a background task and passes
 * it, with a carrier name, to a PrefetchCallback. startPrefetch runs quietly and only fills the
 * static cachedData, which all instances share. continueOrPrefetch later either uses a fresh
 * cached result as a shortcut or prefetches again behind a loading dialog. The useCache flag, set
 * by these two entry points before start(), picks the mode for onPreExecute and
 * prefetchInBackground. The background step waits on a ResultWaiter for the SDK listener, reports
 * timing stats, and onPrefetchDone delivers the result.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.netease.mpay.Logger2;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.task.base.Runner;
import com.netease.mpay.widget.LoadingDialog;
import com.netease.mpay.widget.ResultWaiter;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 一键登录预取任务。AsyncTask 版本。
 *
 * 调用方式：
 *  QuickLoginPrefetchTask task = new QuickLoginPrefetchTask(...);
 *  task.startPrefetch();
 *  // 在 callback 中接收预取结果
 */
public class QuickLoginPrefetchTask extends Runner {

    /**
     * 预取结果回调接口
     */
    public interface PrefetchCallback {
        /**
         * @param shortcut  true 表示直接使用仍有效的缓存预取结果，false 表示其他情况
         * @param mobile    预取到的手机号
         * @param carrier   运营商标识
         */
        void onResult(boolean shortcut, String mobile, String carrier);
    }

    /**
     * Shared by all instances: written on the background thread in quiet mode, then read and
     * cleared by the entry points. An entry with a missing mobile or carrier, or one older than
     * 100 s, fails isValid and is ignored.
     */
    private static PrefetchData cachedData;

    private Activity activity;
    private LoadingDialog progressDialog;
    /**
     * Written by the SDK listener and read after the wait, so volatile makes those writes visible
     * across threads.
     */
    private volatile String prefetchState;
    private volatile boolean prefetching;
    private PrefetchCallback callback;
    private String appId;
    private int timeoutSeconds;
    /**
     * True for the quiet startPrefetch path, which shows no dialog, skips the channel checks and
     * fills cachedData. False for continueOrPrefetch.
     */
    private boolean useCache;

    public QuickLoginPrefetchTask(Activity activity, String appId, int timeoutSeconds, PrefetchCallback callback) {
        this.activity = activity;
        this.appId = appId;
        this.timeoutSeconds = timeoutSeconds;
        this.callback = callback;
        useCache = false;
    }

    /** 根据运营商和网络类型推断运营商名字，取不到时使用 ServerConfig 中的值 */
    private static String resolveOperator(Activity activity) {
        String carrierName = null;
        // Below KitKat, or when SDK 7 is unavailable, this returns null without trying the
        // ServerConfig fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && SdkSupportUtils.isSdkAvailable(activity, 7)) {
            JSONObject result = AuthnHelper.getInstance(activity).getNetworkType(activity);
            int netOperator = result.optInt("operatortype");
            switch (netOperator) {
                case 1:
                    carrierName = "china_mobile"; break;
                case 2:
                    carrierName = "china_unicom"; break;
                case 3:
                    carrierName = "china_telecom"; break;
            }
            int networkType = result.optInt("networktype");
            // A carrier is kept only for network type 1 or 3. For example, operatortype 2 with
            // networktype 2 yields null here and falls through to the fallback.
            if (carrierName == null || (1 != networkType && 3 != networkType)) {
                carrierName = null;
            }
            // The platform carrier is returned as is, so the result can still be null or empty.
            if (TextUtils.isEmpty(carrierName) && ServerConfig.currentPlatform != null) {
                carrierName = ServerConfig.currentPlatform.carrier;
            }
        }
        return carrierName;
    }

    /** 回调 */
    private void notifyCallback(boolean shortcut, String mobile, String carrier) {
        if (callback != null) {
            callback.onResult(shortcut, mobile, carrier);
        }
    }

    public static boolean isPrefetchAvailable(Activity activity, String appId) {
        String operator = getCarrierNameIfEligible(activity, appId);
        return operator != null;
    }

    /**
     * Eligible only when channel 7 is enabled and its detail supports prefetch. Even then the
     * carrier comes from resolveOperator, which may return null.
     */
    static String getCarrierNameIfEligible(Activity activity, String appId) {
        LoginChannels channels = LoginChannels.load(activity, appId);
        if (!channels.findEntry(7).enabled) {
            return null;
        }

        if (!channels.getChannelDetail(7).supportsPrefetch) {
            return null;
        }

        return resolveOperator(activity);
    }

    private boolean hasLocalAccounts() {
        AccountStore accountStore = new AccountStore(activity, appId);
        ArrayList<Account> accountList = accountStore.accounts().all();
        // A null list and an empty list both count as no accounts.
        return accountList != null && accountList.size() > 0;
    }

    protected PrefetchData prefetchInBackground(Void... params) {
        String operator;
        // The quiet path skips the channel checks, so continueOrPrefetch checks eligibility again
        // before it uses what was cached.
        if (useCache) {
            operator = resolveOperator(activity);
        } else {
            operator = getCarrierNameIfEligible(activity, appId);
        }

        PrefetchData prefetchData = null;
        if (operator != null) {
            String uucunAppId = (String) SdkSupportUtils.getValue(activity, 7);
            QuickLogin quickLogin = QuickLogin.getInstance(activity.getApplicationContext(), uucunAppId);
            quickLogin.setPrefetchNumberTimeout(timeoutSeconds);

            final ResultWaiter<PrefetchData> waiter = new ResultWaiter<>();
            final String finalCarrier = operator;
            Logger2.log("one prefetch at " + System.currentTimeMillis());
            StatsTracker.reportError(this.activity, "quickpass");
            long startTime = System.currentTimeMillis();
            prefetching = true;
            // Preset to fail so that a wait ending with no listener call is reported as fail.
            prefetchState = "fail";
            quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                @Override
                public void onGetMobileNumberError(String ydToken, String message) {
                    Logger2.log(String.format("one prefetch error: at %d, %s, %s", System.currentTimeMillis(), ydToken, message));
                    prefetching = false;
                    prefetchState = "fail";
                    waiter.setResult(null);
                }

                @Override
                public void onGetMobileNumberSuccess(String ydToken, String mobileNumber) {
                    Logger2.log(String.format("one prefetch done: at %d, %s, %s", System.currentTimeMillis(), ydToken, mobileNumber));
                    prefetching = false;
                    prefetchState = "success";
                    waiter.setResult(new PrefetchData(mobileNumber, finalCarrier));
                }
            });
            // The same timeoutSeconds goes to the SDK in seconds and to the waiter in
            // milliseconds, e.g. 5 becomes 5000 ms.
            waiter.setTimeout(timeoutSeconds * 1000);
            // Waits on this background thread for the listener's setResult, bounded by the
            // timeout. The error callback stores null, so a failed prefetch leaves prefetchData
            // null.
            waiter.await();
            prefetchData = waiter.getResult();

            long end = System.currentTimeMillis();
            Map<String, Object> custom = new HashMap<>();
            // A value of true here means neither listener callback ran before the wait ended.
            custom.put("fetch_mobile_timeout", prefetching);
            custom.put("fetch_mobile_consume_time", end - startTime);
            StatsTracker.reportThirdAppData(this.activity, "quickpass", prefetchState, custom);
        }
        if (useCache) {
            // On the quiet path a failed prefetch still caches an entry with a null mobile, so
            // isValid rejects it and the cache is never taken as usable.
            cachedData = prefetchData != null ? prefetchData : new PrefetchData(null, operator);
            if (cachedData == null && ServerConfig.currentPlatform != null) {
                cachedData = ServerConfig.currentPlatform;
            }
        }
        return prefetchData;
    }

    /**
     * 主动发起预取（进游戏首次调用），不展示 loading。
     * 结果通过 {@link PrefetchCallback} 返回，shortcut 均为 false：
     *  - 已有账号 → 不带号码
     *  - 缓存仍有效 → 不回调，也不重复预取
     *  - 预取完成 → 带上预取结果（失败时使用 ServerConfig 中的值）
     */
    public void startPrefetch() {
        // Must be set before start() so onPreExecute skips the loading dialog and
        // prefetchInBackground stores its result in cachedData.
        useCache = true;

        // 已有本地账号 → 不走快捷登录
        if (hasLocalAccounts()) {
            notifyCallback(false, null, null);
            return;
        }

        // 缓存仍有效 → 不重复预取
        if (cachedData != null && cachedData.isValid()) {
            return;
        }

        start();
    }

    protected void onPrefetchDone(PrefetchData result) {
        super.onPostExecute(result);
        Logger2.log("one prefetch task done at " + System.currentTimeMillis());

        if (progressDialog != null && progressDialog.isShowing() && !UiUtils.isActivityAlive(activity)) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Every outcome calls back with shortcut false. On failure, the ServerConfig platform's
        // mobile and carrier are used instead when a platform is present.
        if (result != null) {
            // 预取成功 → 返回预取到的号码
            notifyCallback(false, result.mobile, result.carrier);
        } else {
            if (ServerConfig.currentPlatform != null) {
                notifyCallback(false, ServerConfig.currentPlatform.mobile, ServerConfig.currentPlatform.carrier);
            } else {
                notifyCallback(false, null, null);
            }
        }
    }

    /**
     * 使用仍有效的缓存，或重新发起预取（会展示 loading）。
     *
     * @param anySavedAccounts true 表示先检查本地账号
     * @param preTask true 表示优先使用缓存的预取结果
     */
    public void continueOrPrefetch(boolean anySavedAccounts, boolean preTask) {
        // Cleared before start() so a loading dialog is shown and the result is not cached.
        useCache = false;

        // 已有本地账号 → 不走快捷登录
        if (anySavedAccounts && hasLocalAccounts()) {
            notifyCallback(false, null, null);
            return;
        }

        // 优先使用仍有效的缓存
        if (preTask) {
            if (cachedData != null && cachedData.isValid()) {
                // Eligibility is checked again because the quiet path resolved the carrier without
                // the channel checks. If the check fails now, the cache is dropped and no numbers
                // are sent.
                if (getCarrierNameIfEligible(activity, appId) != null) {
                    notifyCallback(true, cachedData.mobile, cachedData.carrier);
                } else {
                    notifyCallback(false, null, null);
                }
                // A cached entry is used only once, so any later call prefetches anew.
                cachedData = null;
                return;
            }
        }

        // A stale or unused cache is discarded before a fresh prefetch, whose result goes only to
        // the callback.
        cachedData = null;
        start();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return prefetchInBackground();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because prefetchInBackground returns either a PrefetchData or null.
        onPrefetchDone((PrefetchData) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!useCache) {
            progressDialog = LoadingDialog.create(activity, false);
            progressDialog.show();
        }
    }

    /**
     * 预取数据容器
     */
    public static class PrefetchData {
        String mobile;
        String carrier;
        long timestamp = 0;

        public PrefetchData(String mobile, String carrier) {
            this.mobile = mobile;
            this.carrier = carrier;
            // elapsedRealtime counts from boot and ignores wall-clock changes, so the age check in
            // isValid cannot be thrown off by a clock reset.
            timestamp = SystemClock.elapsedRealtime();
            Logger2.log(String.format("PrefetchData prefetchTimestamp: %d", timestamp));
        }

        boolean isValid() {
            long elapsedDelta = SystemClock.elapsedRealtime() - timestamp;
            Logger2.log(String.format("PrefetchData isValid() elapsedTimeMillis: %d", elapsedDelta));
            // Valid only when mobile and carrier are non-empty and the age is under 100000 ms. For
            // example, an entry created at 50000 and checked at 140000 is 90000 old and valid;
            // checked at 160000 it is 110000 old and invalid.
            return !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(carrier) && elapsedDelta < 100000;
        }
    }
}
