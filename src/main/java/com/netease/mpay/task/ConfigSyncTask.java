/*
 * Refreshes three sets of configuration on a background thread: the game login config, the login
 * channels and the common config. It then hands them to a listener in a SyncResult. performSync
 * runs the three steps in order under one static lock, and it skips each step whose cached value,
 * passed in or stored, is still current. A ServerError in any step goes to handleRequestError,
 * which records whether it looks like a network read error and rethrows it, so the remaining steps
 * are skipped. onLoginResult then passes the partly filled result to the listener's onFailure.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.result.TaskResult;

import com.netease.mpay.task.base.ResultCallback2;
import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.logintype.LoginTypes;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.AccountConfig;
import com.netease.mpay.config.model.AccountConfigMap;
import com.netease.mpay.config.model.CommonConfig;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.config.model.ExitInfo;
import com.netease.mpay.config.model.FlagCounterPayload;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.config.model.PairListConfig;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.CommonConfigRequest;
import com.netease.mpay.server.request.GameConfigRequest;
import com.netease.mpay.server.request.LoginChannelsRequest;
import com.netease.mpay.server.response.CommonConfigResponse;
import com.netease.mpay.server.response.GameConfigResponse;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.widget.ExecutorHolder;
import com.netease.mpay.widget.NetworkUtils2;
import com.netease.mpay.widget.net.NetException;
import com.netease.payconfirm.ConfirmApi;

import java.util.Date;

public class ConfigSyncTask extends Request2<Void> {

    private SyncListener listener;
    private LoginConfig loginConfig;
    private LoginChannels loginChannels;
    private boolean forceRefresh;
    /**
     * This field is replaced with a new object at the start of each performSync and is filled in
     * one step at a time. onLoginResult reads it for both success and failure.
     */
    private SyncResult result;
    /**
     * This flag is set only by handleRequestError. onLoginResult uses it to choose between
     * ReadServerError and Unknown.
     */
    private boolean readServerError = false;

    public static class SyncResult {
        public LoginConfig loginConfig;
        public LoginChannels loginChannels;
        public CommonConfig commonConfig;
    }

    /**
     * The lock is static, so performSync is serialized across every ConfigSyncTask instance, not
     * only within one task.
     */
    private static final Object lock = new Object();

    public ConfigSyncTask(Activity context, String appId, LoginConfig loginConfig, LoginChannels loginChannels, SyncListener listener, boolean forceRefresh) {
        super(context, appId, null, null);
        this.loginConfig = loginConfig;
        this.loginChannels = loginChannels;
        this.listener = listener;
        this.forceRefresh = forceRefresh;
        setNoProgress();
        super.setLoginOptional();
    }

    private LoginConfig processGameConfig(final TaskContext params, GameConfigResponse response) {
        // This call must run before saveLoginConfig below. updateAccountsTime compares the new
        // expiry against the login config that is still stored, and once the new config is saved
        // that comparison no longer sees the old value.
        updateAccountsTime(params.session, response.expireTime);

        final LoginConfig cfg = new LoginConfig();
        cfg.loadFrom(response);

        params.session.getConfigStore().saveLoginConfig(cfg);
        // The flag counter is written back only when processFlagCounter reports a change.
        FlagCounterPayload flagCounterPayload = processFlagCounter(response, params.session);
        if (flagCounterPayload != null) {
            params.session.getConfigStore().saveFlagCounter(flagCounterPayload);
        }

        if (null != cfg.exitInfo) {
            // Image preloading runs on the shared executor, so the sync thread and its lock are
            // not held while images download. The Runnable captures cfg and params.
            ExecutorHolder.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    for (ExitInfo.Entry entry : cfg.exitInfo.entries) {
                        params.session.getImageCache().preload(entry.imageUrl);
                    }
                }
            });
        }
        return cfg;
    }

    // Returns the updated counter, or null when the stored one is still current
    private FlagCounterPayload processFlagCounter(GameConfigResponse response, AccountStore accountStore) {
        // The stored counter is loaded and changed in place, so the object that is returned is the
        // same one the store handed out.
        FlagCounterPayload flagCounterPayload = accountStore.getConfigStore().getFlagCounter();
        boolean counterChanged = false;
        // The counter is rewritten when the server reports the flag disabled or a flagTime newer
        // than the stored lastTime. A disabled flag is therefore rewritten and saved on every
        // sync.
        if (!response.flagEnabled || response.flagTime > flagCounterPayload.lastTime) {
            flagCounterPayload.enabled = response.flagEnabled;
            flagCounterPayload.lastTime = response.flagTime;
            // count becomes an absolute deadline in milliseconds, flagDuration seconds from now.
            // For example, a duration of 60 at a current time of 1,000,000 ms gives 1,060,000. A
            // zero or negative duration stores 0.
            flagCounterPayload.count = response.flagDuration > 0 ? new Date().getTime() + response.flagDuration * 1000L : 0;
            counterChanged = true;
        }
        return counterChanged ? flagCounterPayload : null;
    }

    private CommonConfig processCommonConfig(final TaskContext params, CommonConfigResponse response) {
        CommonConfig commonConfig = new CommonConfig();
        commonConfig.version = response.version;
        // structVersion is written as a constant, not taken from the response.
        commonConfig.structVersion = 9;
        commonConfig.uppayPackages = response.uppayPackages;
        commonConfig.externalUrlWhiteList = response.externalUrlWhiteList;
        commonConfig.jsWhiteList = response.jsWhiteList;
        // A zero or negative limit from the server falls back to 3.
        commonConfig.netTestLimitTime = response.netTestLimitTime > 0 ? response.netTestLimitTime : 3;
        // The interval arrives in seconds and is stored in milliseconds, so 30 becomes 30000. A
        // zero or negative value falls back to 600000 ms, which is ten minutes.
        commonConfig.netTestLimitInterval = response.netTestLimitInterval > 0 ? response.netTestLimitInterval * 1000 : 600000;
        commonConfig.payPolicy = response.payPolicy;
        commonConfig.depositJson = response.depositJson;
        commonConfig.loginPolicy = response.loginPolicy;
        commonConfig.bindPolicy = response.bindPolicy;
        commonConfig.verifyPolicy = response.verifyPolicy;
        commonConfig.guestPolicy = response.guestPolicy;
        commonConfig.updatePolicy = response.updatePolicy;
        commonConfig.uploadPolicy = response.uploadPolicy;
        commonConfig.reportPolicy = response.reportPolicy;
        commonConfig.pollingInterval = response.pollingInterval;
        commonConfig.pollingTimeout = response.pollingTimeout;
        commonConfig.pollingIntervalOfPayResult = response.pollingIntervalOfPayResult;
        commonConfig.pollingTimeoutOfPayResult = response.pollingTimeoutOfPayResult;
        commonConfig.pollingIntervalOfMcardResult = response.pollingIntervalOfMcardResult;
        commonConfig.pollingTimeoutOfMcardResult = response.pollingTimeoutOfMcardResult;
        commonConfig.recentAccounts = response.recentAccounts;
        commonConfig.webPolicy = response.webPolicy;
        commonConfig.cachePolicy = response.cachePolicy;
        commonConfig.retryPolicy = response.retryPolicy;
        commonConfig.logPolicy = response.logPolicy;
        commonConfig.sharePolicy = response.sharePolicy;
        commonConfig.pushPolicy = response.pushPolicy;
        commonConfig.feedbackPolicy = response.feedbackPolicy;
        commonConfig.onePass = response.onePass;
        commonConfig.securityPolicy = response.securityPolicy;
        commonConfig.accountPolicy = response.accountPolicy;
        commonConfig.displayPolicy = response.displayPolicy;
        commonConfig.aasTipBefore = response.aasTipBefore;
        commonConfig.aasTipAfter = response.aasTipAfter;
        commonConfig.unRealnameText = response.unRealnameText;
        commonConfig.aasCountryCodes = response.aasCountryCodes;
        commonConfig.ownershipConfirm = response.ownershipConfirm;
        commonConfig.overseaConfirm = response.overseaConfirm;
        commonConfig.host = response.host;
        commonConfig.ticketUrl = response.ticketUrl;
        commonConfig.serviceUrl = response.serviceUrl;


        // The config is persisted before it is returned, so a later sync can reuse it from
        // CommonConfigStore while its version still matches.
        CommonConfigStore store = new CommonConfigStore(context);
        store.saveCommonConfig(commonConfig);
        return commonConfig;
    }

    private void updateAccountsTime(AccountStore accountStore, long gameConfigTime) {
        LoginConfig loginConfig = accountStore.getConfigStore().getLoginConfig();
        // Nothing is written when the stored login config already carries this time, so repeat
        // syncs with an unchanged expiry cost no writes.
        if (loginConfig.accountConfigTime == gameConfigTime) {
            return;
        }

        for (Account account : accountStore.accounts().all()) {
            // accountExpiryEnabled comes from the stored config, not from the new response. When
            // it is false, the loop writes nothing.
            if (loginConfig.accountExpiryEnabled && LoginTypes.isPrivilegedType(account.loginType)) {
                // Accounts without a uid are skipped because per-account configs are keyed by uid.
                if (account.uid != null) {
                    AccountConfig accountConfig = accountStore.accountConfigStore().getConfig(account.uid);
                    accountConfig.setConfigTime(gameConfigTime);
                    accountStore.accountConfigStore().saveConfig(account.uid, accountConfig);
                }
            }
        }
    }

    private void handleRequestError(ServerError e) throws ServerError {
        // The flag is true only when the code is -2, the underlying code is retryable, and the
        // network is reported available. getCodeOrDefault(0) is used for the retryable check when
        // there is no inner code. The error is always rethrown, so at most one error is recorded
        // per sync.
        readServerError = (-2 == e.getCode()
                && NetException.ErrorCodes.isRetryableCode(e.getCodeOrDefault(0))
                && NetworkUtils2.isNetworkAvailable(context));
        throw e;
    }

    protected Void performSync(TaskContext params) throws ServerError {
        synchronized (lock) {
            // A fresh result keeps values from an earlier run out of this one.
            this.result = new SyncResult();

            CommonConfig commonConfig = null;
            Device device = params.session.getLoginStore().getDeviceInfo();
            // The game config is fetched when none was passed in or its expireTime, in epoch
            // milliseconds, has passed. The loginConfig field itself is not updated; the new
            // config travels only in result.
            if (loginConfig == null || loginConfig.expireTime < new Date().getTime()) {
                try {
                    // appId is passed to UrlBuilder in both the appId and the key positions,
                    // because this task's base key is null. forceRefresh is forwarded to every
                    // request in the sync.
                    GameConfigResponse gameConfigResponse = (GameConfigResponse) new UrlBuilder<>(context, appId, appId).sendWithRefresh(new GameConfigRequest(appId, device != null ? device.deviceId : null), forceRefresh);

                    // The push flag is applied before the response is processed, so it takes
                    // effect even if storing the config fails later.
                    ConfirmApi.getInstance().setNgPushEnabled(gameConfigResponse.ngPushEnabled);
                    this.result.loginConfig = processGameConfig(params, gameConfigResponse);

                } catch (ServerError e) {
                    handleRequestError(e);
                }
            }


            // Channels are refetched when none were passed in or their updateTime has passed. An
            // updateTime of -1 keeps the cached channels no matter how much time has gone by.
            if (loginChannels == null || (loginChannels.updateTime != -1 && loginChannels.updateTime < new Date().getTime())) {
                try {
                    AccountConfigMap accountConfigMap = params.session.channelConfigStore().getConfigMap();
                    PairListConfig pairListConfig = null;
                    if (accountConfigMap != null) {
                        // The currently stored pair list is sent with the request. It is also the
                        // baseline the fetched title is compared against below.
                        pairListConfig = accountConfigMap.getCurrent();
                    }
                    this.result.loginChannels = (LoginChannels) new UrlBuilder<>(context, appId, appId).sendWithRefresh(new LoginChannelsRequest(appId, device != null ? device.deviceId : null, SdkSupportUtils.isChineseRegion(context), pairListConfig), forceRefresh);
                    // A null response, or one without mobile params, leaves the stored map
                    // untouched.
                    PairListConfig payConfig = this.result.loginChannels != null ? this.result.loginChannels.getMobileParams() : null;
                    if (payConfig != null && !TextUtils.isEmpty(payConfig.title)) {
                        // The key config map is saved only when the fetched title is non-empty
                        // and differs from the current one. This avoids a store write on every
                        // sync.
                        if (pairListConfig == null || !TextUtils.equals(pairListConfig.title, payConfig.title)) {
                            if (accountConfigMap == null) {
                                // When no map is stored yet, a new one is created, so the first
                                // non-empty title is still saved.
                                accountConfigMap = new AccountConfigMap();
                            }
                            accountConfigMap.setCurrent(payConfig);

                            params.session.channelConfigStore().saveConfigMap(accountConfigMap);
                        }
                    }
                } catch (ServerError e) {
                    handleRequestError(e);
                }
            }

            CommonConfigStore store = new CommonConfigStore(context);
            // The stored common config is reused when its version matches the commonConfigVersion
            // in the stored login config. The game-config step above may have just replaced that
            // login config, so a new version there forces a fetch here.
            commonConfig = store.getCommonConfig();
            if (commonConfig != null && commonConfig.isVersionMatch(params.session.getConfigStore().getLoginConfig().commonConfigVersion)) {
                this.result.commonConfig = commonConfig;
            } else {
                try {
                    CommonConfigResponse commonConfigResponse = (CommonConfigResponse) new UrlBuilder<>(context, appId, appId).sendWithRefresh(new CommonConfigRequest(), forceRefresh);
                    this.result.commonConfig = processCommonConfig(params, commonConfigResponse);
                } catch (ServerError e) {
                    handleRequestError(e);
                }
            }
            // The task produces no value; everything it collects is passed on through this.result.
            return null;
        }
    }

    @Override
    protected void onLoginResult(TaskResult requestResult, ResultCallback2 callback) {
        // A null listener is allowed; the base handling still runs.
        super.onLoginResult(requestResult, callback);
        if (null != listener) {
            if (requestResult.success) {
                listener.onSuccess(this.result);
            } else {
                // The result is passed even on failure, so the caller can use fields from steps
                // that finished before the error. Fields for steps that never ran stay null.
                listener.onFailure(readServerError ? SyncErrorType.ReadServerError : SyncErrorType.Unknown, requestResult.message, this.result);
            }
        }

    }

    @Override
    protected Void runInBackground(TaskContext params) throws ServerError {
        return performSync(params);
    }

    /**
     * ReadServerError is reported only when handleRequestError set its flag. Every other failure
     * is reported as Unknown.
     */
    public static enum SyncErrorType {
        ReadServerError,
        Unknown
    }

    /**
     * Both callbacks receive the same SyncResult. A field stays null when its step was skipped
     * because the cached value was current, so callers need to fall back to the values they passed
     * in.
     */
    public interface SyncListener {

        public void onSuccess(SyncResult result);

        public void onFailure(SyncErrorType type, String msg, SyncResult result);
    }

}
