/*
 * Coordinates login and related account flows through one process-wide instance. It keeps callback
 * registries, per-appId MpayConfig objects and a static API-availability flag that the call
 * throttle reads. Entry points check the channel entry, SDK availability and installed apps, then
 * hand prepared intent parameters to ActivityLauncher, or run a task directly for the guest and
 * channel 24 paths. Login outcomes come back through handleLoginResponse and handleLoginError,
 * which either launch a follow-up verification page or deliver a result through notifyResult. init
 * must run first: it stores the appId's config, detects the realname SDK and starts a quick-login
 * prefetch. requestPermissionsAndLogin then loads the login config and applies it before the
 * caller's SimpleCallback runs.
 */
package com.netease.mpay;

import com.netease.mpay.task.base.ResultCallback2;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.codescanner.QrScannerOptions;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.logintype.LoginTypes;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.CommonConfig;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.config.model.NetTestRecord;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.storage.NetTestStore;
import com.netease.mpay.intent.ActionParams;
import com.netease.mpay.intent.AccountSelectIntent;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.BindIntent;
import com.netease.mpay.intent.CallbackIntent;
import com.netease.mpay.intent.DaShenIntent;
import com.netease.mpay.intent.ErrorIntent;
import com.netease.mpay.intent.ExtraOnePass;
import com.netease.mpay.intent.FacebookLoginIntent;
import com.netease.mpay.intent.GetCredentialsParams;
import com.netease.mpay.intent.GoogleLoginIntent;
import com.netease.mpay.intent.LoginIntentParams;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.intent.SmsLoginIntent;
import com.netease.mpay.intent.SmsPreferIntent;
import com.netease.mpay.intent.TokenLoginIntent;
import com.netease.mpay.intent.UserTicketParams;
import com.netease.mpay.intent.WebLinkIntent;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.realname.RealnameApi;
import com.netease.mpay.realname.RealnameBuilder;
import com.netease.mpay.realname.RealnameFaceVerifier;
import com.netease.mpay.server.response.AccountPairResponse;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.server.response.LoginEntry;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.server.task.WebLinkTask;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.ConfigSyncTask;
import com.netease.mpay.task.DeviceInfoTask;
import com.netease.mpay.task.GuestLoginTask;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.task.QuickLoginPrefetchTask;
import com.netease.mpay.task.UrsDeviceIdTask;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.ActivityTracker;
import com.netease.mpay.widget.CallbackList;
import com.netease.mpay.widget.ChannelFlags;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.image.BitmapCache;
import com.netease.payconfirm.ConfirmApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginManager {
    public static Boolean debugMode = false;

    /**
     * Static, so it is shared by every caller in the process. updateApiState sets it, ApiResetTask
     * sets it back to true, and checkFrequency and isApiAvailable read it. While it is false,
     * checkFrequency rejects every non-null function name.
     */
    private static Boolean apiAvailable = true;

    /**
     * Holds the hashCode of the activity passed to the most recent updateApiState call.
     * ApiResetTask compares its own captured hash with this value, so a reset scheduled for an
     * earlier activity does nothing once a different activity has updated the state.
     */
    private static int lastActivityHash = 0;

    /**
     * Volatile because getInstance reads it outside the lock. Without volatile, another thread
     * could see a reference to an object whose construction it cannot yet see.
     */
    private static volatile LoginManager instance;

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private LoginManager() {
    }

    /**
     * Double-checked locking. The first read skips the lock once the instance exists. The second
     * check inside the class lock makes concurrent first callers share a single object instead of
     * each creating one.
     */
    public static LoginManager getInstance() {
        if (null != instance) {
            return instance;
        }
        synchronized (LoginManager.class) {
            if (null == instance) {
                instance = new LoginManager();
            }
            return instance;
        }
    }

    /**
     * 用户登录验证回调
     */
    public CallbackList<AuthenticationCallback> authenticationCallbacks = new CallbackList<>();

    /**
     * 后台登录验证回调
     */
    public CallbackList<BackgroundAuthenticationCallback> backgroundAuthCallbacks = new CallbackList<>();
    /**
     * 在线账号页回调
     */
    public CallbackList<WebLinkTask.LinkCallback> onlineAccountCallbacks = new CallbackList<>();
    /**
     * 二维码扫描回调
     */
    public CallbackList<QrCodeScannerCallback> qrCodeScannerCallbacks = new CallbackList<>();
    /**
     * 二维码扫描界面选项
     */
    public CallbackList<QrScannerOptions> qrScannerOptions = new CallbackList<>();
    /**
     * 支付回调
     */
    public CallbackList<PaymentCallback> paymentCallbacks = new CallbackList<>();
    /**
     * 权限请求回调
     */
    public CallbackList<PermissionActivity2.PermissionCallback> permissionCallbacks = new CallbackList<>();
    /**
     * Uri访问结束回调
     */
    public CallbackList<UriAccessActivity.FinishCallback> sessionCallbacks = new CallbackList<>();
    /**
     * 设置实名回调
     */
    public CallbackList<SetRealnameCallback> setRealnameCallbacks = new CallbackList<>();
    /**
     * 手机绑定回调
     */
    public CallbackList<MobileBindCallback> mobileBindCallbacks = new CallbackList<>();
    /**
     * 支付通道签约回调
     */
    public CallbackList<SignPayChannelCallback> signPayChannelCallbacks = new CallbackList<>();
    /**
     * 获取登录凭证回调
     */
    public CallbackList<GetCredentialsCallback> getCredentialsCallbacks = new CallbackList<>();
    /**
     * 用户票据回调
     */
    public CallbackList<UserTicketCallback> userTicketCallbacks = new CallbackList<>();
    /**
     * 二维码登录回调
     */
    public CallbackList<QrLoginActivity.QrLoginCallback> confirmCallbacks = new CallbackList<>();
    /**
     * 网页链接回调
     */
    public CallbackList<WebLinkIntent.WebLinkCallback> intentCallbacks = new CallbackList<>();
    /**
     * 统一客户端入口回调
     */
    public CallbackList<UCEntryCallback> ucEntryCallbacks = new CallbackList<>();
    /**
     * 通用Mpay扩展回调
     */
    private CommonMpayExtCallback extCallback;

    /**
     * requestPermissionsAndLogin calls onAccepted only after permissions are granted and the login
     * config has loaded, and only after the config's AAS, platform and channel flags have been
     * applied.
     */
    public interface SimpleCallback {

        void onAccepted();
    }

    /**
     * Maps a function name to the SystemClock.elapsedRealtime value of its last accepted call.
     * Rejected calls never update the entry, so the one-second window is measured from the last
     * accepted call.
     */
    private final HashMap<String, Long> lastCallTimes = new HashMap<>();

    /**
     * 接口不可用或同一接口1秒内重复调用时返回false
     */
    public boolean checkFrequency(String funcName) {
        // A null name is always accepted and never recorded. Example for "login": a call at 5000
        // ms is accepted and stored. A call at 5600 ms is rejected because 600 < 1000, and the
        // stored value stays 5000. A call at 6000 ms is accepted because 1000 >= 1000, and 6000 is
        // stored. elapsedRealtime counts from boot, so changing the wall clock does not affect the
        // window.
        boolean result = true;
        if (funcName == null) {
            return result;
        }
        // When the API is unavailable the call is rejected before the timestamp map is touched.
        // The first call after availability returns is therefore never blocked because of a call
        // that was rejected while unavailable.
        if (!apiAvailable) {
            Logger2.debug("Enter " + funcName + " failed, api is not available");
            result = false;
        } else {
            Long lastCallTime = lastCallTimes.get(funcName);
            if (lastCallTime == null || (SystemClock.elapsedRealtime() - lastCallTime >= 1000)) {
                lastCallTimes.put(funcName, SystemClock.elapsedRealtime());
            } else {
                Logger2.debug("Enter " + funcName + " too frequent");
                result = false;
            }
        }
        return result;
    }

    /**
     * checkBindable uses this to return a localized reason whenever it answers false.
     */
    public interface MessageCallback {

        void onMessage(String msg);
    }

    /**
     * handleLoginError calls onDone only for errors it did not handle itself, so the caller can
     * fall back to its own error handling.
     */
    public interface ActionCallback {

        void onDone();
    }

    /**
     * notifyResult delivers results in the shape of Activity.onActivityResult. It passes the
     * caller's request code, the result code and intent built by the handler, and the handler
     * itself.
     */
    public interface ActivityResultCallback {

        void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler result);
    }

    /**
     * Runs on the Handler that updateApiState creates. It captures the activity hash at scheduling
     * time so that it can later tell whether the same activity is still the latest one.
     */
    private static class ApiResetTask implements Runnable {

        int activityHash;

        ApiResetTask(int activityHashCode) {
            activityHash = activityHashCode;
        }

        @Override
        public void run() {
            // Example: activity A with hash 111 disables the API, which schedules
            // ApiResetTask(111). If activity B calls updateApiState within the 3 seconds,
            // lastActivityHash becomes B's hash, so this check fails and the flag keeps whatever
            // value B set.
            if (activityHash == LoginManager.lastActivityHash) {
                Logger2.info("reset ApiAvailable to true");
                LoginManager.apiAvailable = true;
            }
        }
    }

    /**
     * Carries the channel id and per-channel options into startLoginChannel. Channels 7 and 14
     * read uid and extra. Channel 1 reads accountName, extra and uid. Channel 4 reads channelName,
     * and channel 5 reads preferGuest and preferSms.
     */
    public static class LoginChannelParams {

        public int channelType;
        public String accountName;
        public String uid;
        public String channelName;
        public String extra;
        public boolean preferSms;
        public boolean preferGuest;

        /**
         * @param channelType  登录渠道ID
         */
        public LoginChannelParams(int channelType, boolean preferSms, boolean preferGuest) {
            // The account fields start as null. fillFromAccount and setExtra fill them later and
            // return this, so the calls can be chained after the constructor.
            this.channelType = channelType;
            this.preferSms = preferSms;
            this.preferGuest = preferGuest;
            accountName = null;
            uid = null;
            channelName = null;
            extra = null;
        }

        /**
         * @param account 账号
         * @return LoginChannelParams
         */
        public LoginChannelParams fillFromAccount(Account account) {
            // A null account leaves the fields unchanged and still returns this, so a chain keeps
            // working when no stored account is found.
            if (account != null) {
                accountName = account.name;
                uid = account.uid;
                channelName = account.channelName;
            }
            return this;
        }

        public LoginChannelParams setExtra(String extra) {
            this.extra = extra;
            return this;
        }
    }

    /**
     * @param activity  上下文
     */
    public static ActivityLauncher.ActivityType getSelectPayChannelActivity(Activity activity, String appId) {
        // Reads the stored login config for this appId on every call. The useV2Pages flag selects
        // the version-2 pay-channel page, and getPayResultActivity makes the same choice for the
        // result page.
        if (new AccountStore(activity, appId).getConfigStore().getLoginConfig().useV2Pages) {
            return ActivityLauncher.ActivityType.SelectPayChannel2Activity;
        } else {
            return ActivityLauncher.ActivityType.SelectPayChannelActivity;
        }
    }

    private RealnameApi realnameApi;
    /**
     * Holds the MpayConfig for each appId. init writes entries while synchronized on this map, and
     * getConfig looks them up.
     */
    private final HashMap<String, MpayConfig> configs = new HashMap<>();

    /**
     * Tolerates a null list, so release can pass any registry field.
     */
    private void clearQueue(CallbackList list) {
        if (list != null) {
            list.clear();
        }
    }

    /**
     * @param activity  上下文
     */
    public static ActivityLauncher.ActivityType getPayResultActivity(Activity activity, String appId) {
        if (new AccountStore(activity, appId).getConfigStore().getLoginConfig().useV2Pages) {
            return ActivityLauncher.ActivityType.PayResult2Activity;
        } else {
            return ActivityLauncher.ActivityType.PayResultActivity;
        }
    }

    /**
     * @return MpayConfig，未配置时返回默认配置
     */
    public MpayConfig getConfig(String appId) {
        // An appId that init never registered gets a new default MpayConfig. That object is not
        // stored in the map, so changes made to it are not seen by later calls.
        MpayConfig config = null;
        if (null != this.configs) {
            config = this.configs.get(appId);
        }
        if (null == config) {
            config = new MpayConfig();
        }
        return config;
    }

    /**
     * 将自定义权限追加到默认权限列表
     */
    public ArrayList<PermissionUtils.PermissionItem> mergePermissions(PermissionUtils.PermissionItem[] customPermissionItems) {
        // With custom items, it copies the default list and appends the custom items after it, so
        // defaults come first and duplicates are kept. A null or empty array returns
        // ServerConfig.permissionItems itself rather than a copy.
        if (customPermissionItems != null && customPermissionItems.length > 0) {
            ArrayList<PermissionUtils.PermissionItem> permissions = new ArrayList<>(ServerConfig.permissionItems);
            for (PermissionUtils.PermissionItem permissionItem : customPermissionItems) {
                permissions.add(permissionItem);
            }
            return permissions;
        }
        return ServerConfig.permissionItems;
    }

    /**
     * @param activity  上下文
     */
    public void release(Activity activity) {
        // Clears the login cache, stops stats tracking, resets the server mode and clears the
        // bitmap cache. It then empties only the authentication and background-authentication
        // callback lists; the other registries keep their entries.
        LoginCache.getInstance(activity).clearInstance();
        StatsTracker.getInstance().stop(activity);
        ServerConfig.resetServerMode();
        BitmapCache.getInstance().clear();
        clearQueue(this.authenticationCallbacks);
        clearQueue(this.backgroundAuthCallbacks);
        // When the activity is null, the tracker reset receives null instead of an Application.
        ActivityTracker.getInstance().reset(null != activity ? activity.getApplication() : null);
    }

    /**
     * @param activity  上下文
     * @param accountParams login params
     * @param channelType 渠道类型
     * @param checkAuthValidCallback 检查授权结果回调
     */
    public void checkAuthValid(final Activity activity, final BaseIntentParams.AccountParams accountParams, final int channelType, final CheckAuthValidCallback checkAuthValidCallback) {
        // With no callback there is nowhere to report a result, so the method returns without
        // doing anything.
        if (null == checkAuthValidCallback) {
            return;
        }

        // Outcomes: a type that LoginTypes.isBattleNet rejects gets isAuthValid(4, false). An
        // accepted type other than 18 returns with no callback at all. For 18, an unavailable SDK
        // gives (8, false), and a missing account or empty token gives (1, false). Otherwise
        // BattleNetAuthChecker reports asynchronously with the stored token.
        if (LoginTypes.isBattleNet(channelType)) {
            if (18 != channelType) {
                return;
            }

            if (!SdkSupportUtils.isSdkAvailable(activity, 18)) {
                checkAuthValidCallback.isAuthValid(8, false);
                return;
            }

            // The stored account is looked up by accountParams.channel in this appId's account
            // store. Only an account with a non-empty token is passed on to the checker.
            Account account = new AccountStore(activity, accountParams.appId).accounts().findAccount(accountParams.channel);
            if (null != account && !TextUtils.isEmpty(account.token)) {
                BattleNetAuthChecker.check(account.token, checkAuthValidCallback);
            } else {
                checkAuthValidCallback.isAuthValid(1, false);
            }
        } else {
            checkAuthValidCallback.isAuthValid(4, false);
        }
    }

    /**
     * @param activity  上下文
     * @param accountParams  登录参数
     * @param channelType 渠道类型
     * @param getCredentialsCallback 获取登录凭证回调
     */
    public void getCredentials(final Activity activity, final BaseIntentParams.AccountParams accountParams, final int channelType, final GetCredentialsCallback getCredentialsCallback) {
        // Like checkAuthValid, a null callback makes this a silent no-op because no failure could
        // be reported.
        if (null == getCredentialsCallback) {
            return;
        }

        ActivityLauncher.ActivityType activityType = null;
        // Only types accepted by LoginTypes.isSpecialType go further; any other type fails with
        // TYPE_NOT_SUPPORT. Among the accepted types only 9, 18 and 21 map to an activity. Any
        // other accepted type falls into the final else and returns without calling back.
        if (!LoginTypes.isSpecialType(channelType)) {
            getCredentialsCallback.onFail(GetCredentialsErrCode.TYPE_NOT_SUPPORT);
            return;
        } else if (9 == channelType) {
            // For type 9 the install check runs before the SDK check. When both fail,
            // NOT_INSTALLED is reported rather than NOT_INITIALIZED.
            if (!AppInstallUtil.isWeChatInstalled(activity)) {
                getCredentialsCallback.onFail(GetCredentialsErrCode.NOT_INSTALLED);
                return;
            } else if (!SdkSupportUtils.isSdkAvailable(activity, 9)) {
                getCredentialsCallback.onFail(GetCredentialsErrCode.NOT_INITIALIZED);
                return;
            } else {
                activityType = ActivityLauncher.ActivityType.WeixinGetCredentialsActivity;
            }
        } else if (18 == channelType) {
            if (!SdkSupportUtils.isSdkAvailable(activity, 18)) {
                getCredentialsCallback.onFail(GetCredentialsErrCode.NOT_INITIALIZED);
                return;
            } else {
                activityType = ActivityLauncher.ActivityType.BattleNetGetCredentialsActivity;
            }
        } else if (21 == channelType) {
            if (!SdkSupportUtils.isSdkAvailable(activity, 21)) {
                getCredentialsCallback.onFail(GetCredentialsErrCode.NOT_INITIALIZED);
                return;
            } else {
                activityType = ActivityLauncher.ActivityType.DouYinGetCredentialsActivity;
            }
        } else {
            return;
        }

        // The callback travels inside GetCredentialsParams, so the launched activity is the one
        // that reports success or failure. The launch uses no options and no request code.
        GetCredentialsParams params = new GetCredentialsParams(accountParams, getCredentialsCallback);
        ActivityLauncher.launch(activity, activityType, params, null, null);
    }

    /**
     * 启动登录页面
     *
     * @param activity     上下文
     * @param accountParams login params
     * @param actionType   操作类型
     * @param extraData    额外数据
     * @param options      启动选项
     * @param callback     验证结果回调
     * @param requestCode  请求码
     */
    public void startLogin(final Activity activity, final BaseIntentParams.AccountParams accountParams, final ActionParams.ActionType actionType, final String extraData,
                           final ActivityLauncher.LaunchOptions options, final AuthenticationCallback callback, final Integer requestCode) {

        // Refreshes the stored account list against the current login config before the page
        // starts, so the login page sees accounts as the config currently filters them.
        AccountStore accountStore = new AccountStore(activity, accountParams.appId);
        accountStore.accounts().refresh(activity, accountStore.getConfigStore().getLoginConfig());
        // Final because the prefetch callback below fills in this same object before launching.
        final ActionParams actionParams = new ActionParams(new AuthCallbackIntent(accountParams, callback, null, false), actionType, extraData);
        LoginChannels channels = LoginChannels.load(activity, accountParams.appId);
        // Looks up the entry for channel 26. The quick-login prefetch runs only when the channel
        // list is not enabled and that entry is not primary; otherwise the page opens at once.
        LoginEntry entry = channels.findEntry(26);
        if (!channels.enabled && !entry.primary) {
            new QuickLoginPrefetchTask(activity, accountParams.appId, 2, new QuickLoginPrefetchTask.PrefetchCallback() {
                @Override
                public void onResult(boolean isConsumed, String token, String uid) {
                    // ExtraOnePass is attached only when both token and uid are non-empty. The
                    // launch happens in every case, so a failed or empty prefetch still opens the
                    // login page, just without the pre-filled pass.
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
                        actionParams.setExtraOnePass(new ExtraOnePass(token, uid, isConsumed));
                    }
                    ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.LoginActivity, actionParams, options, requestCode);
                }
            }).continueOrPrefetch(true, true);
        } else {
            // 正常拉起窗口
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.LoginActivity, actionParams, options, requestCode);
        }
    }

    /**
     *
     * @param activity 上下文
     * @param accountParams login params
     * @param isBind bind/unbind
     * @param callback 验证结果回调
     * @param options 启动选项
     * @param requestCode 请求码
     */
    public void startBindActivity(final Activity activity, final BaseIntentParams.AccountParams accountParams, final boolean isBind,
                                  final AuthenticationCallback callback, final ActivityLauncher.LaunchOptions options
                                  , final Integer requestCode) {
        // Wraps the caller's callback in an AuthCallbackIntent with no account name. BindIntent
        // adds whether the flow binds or unbinds.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.BindActivity,
                new BindIntent(new AuthCallbackIntent(accountParams, callback, null, true), isBind), options, requestCode);
    }

    /**
     *
     * @param activity  上下文
     * @param authParams 启动登录的参数
     * @param accountType 登录渠道ID
     * @param requestCode 请求码
     */
    public void startLoginChannelById(Activity activity, AuthCallbackIntent authParams, int accountType, Integer requestCode) {
        // Rebuilds the AuthCallbackIntent from the caller's source and callback with no account
        // name and the flag set to true. All channel preferences default to false. The
        // ActivityResultCallback is null here, so results that startLoginChannel sends through
        // notifyResult, such as those from guest login, are not delivered on this path.
        startLoginChannel(activity, new AuthCallbackIntent(authParams.getSource(), authParams.callback, null, true),
                new LoginChannelParams(accountType, false, false), requestCode, null);
    }

    /**
     *
     * @param activity  上下文
     * @param authParams 启动登录的参数
     * @param params  登录参数
     * @param requestCode 请求码
     */
    public void startLoginChannelWithParams(Activity activity, AuthCallbackIntent authParams, LoginChannelParams params,
                                            Integer requestCode, ActivityResultCallback callback) {
        // Unlike startLoginChannelById, this puts params.accountName into the intent with the flag
        // set to false, and forwards the caller's ActivityResultCallback so that notifyResult can
        // deliver results.
        startLoginChannel(activity, new AuthCallbackIntent(authParams.getSource(), authParams.callback, params.accountName, false),
                params, requestCode, callback);
    }

    /**
     * Checks run in a fixed order. A non-primary entry gives an alert. An entry with a tip goes to
     * the web login page. Otherwise the switch picks a target activity and its parameters, or an
     * error message. Channels 2 and 24 complete asynchronously through tasks and return early;
     * every other path ends in either a launch or an alert.
     */
    private void startLoginChannel(Activity activity, AuthCallbackIntent authParams, LoginChannelParams params,
                                   final Integer requestCode, final ActivityResultCallback callback) {
        // The final copies exist so the anonymous task callbacks can reach the intent and the
        // activity after this method has returned.
        final AuthCallbackIntent authCallbackIntent = authParams;
        final Activity outerActivity = activity;
        // Starts as the plain intent. Only the channels that need extra data replace it with a
        // subclass carrying that data.
        AuthCallbackIntent launchParams = authParams;
        LoginChannels channels = LoginChannels.load(activity, authCallbackIntent.getAppId());
        LoginEntry entry = channels.findEntry(params.channelType);
        // A channel whose entry is not primary gets only an alert. Nothing is launched and no
        // callback fires.
        if (!entry.primary) {
            new Alerters(activity).showAlerter(PluginHelper.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available));
            return;
        }

        // A non-empty tip sends the user to WebLinksActivity in WEB_LOGIN mode, carrying the tip,
        // the account name and the guest-bind flag. No SDK or install checks run on this path.
        if (!TextUtils.isEmpty(entry.tip)) {
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntent(authParams.getSource()
                    , LoginRequestTask.LoginType.WEB_LOGIN).setLoginInfo(entry.tip, params.accountName, authParams.isGuestBind), null, requestCode);
            return;
        }

        // Login data is saved for every channel except 1, 7 and 14. This happens before the
        // switch, so it is saved even for channels whose availability check fails below.
        if (params.channelType != 1 &&
                params.channelType != 7 &&
                params.channelType != 14) {
            SdkContext.getInstance().saveLoginData(params.channelType, false);
        }

        // 点击登录渠道后需要先检查SDK是否初始化
        int err;
        // Stays null unless a specific check fails. After the switch, a null message together with
        // a missing activity falls back to the generic "channel not available" text.
        String msg = null;
        ActivityLauncher.ActivityType activityType = null;
        switch (params.channelType) {
            case 2:
                // Guest login needs no activity and runs the login task directly. An
                // ERR_ACCOUNT_HAS_BEEN_DELETED failure only shows a dialog and delivers nothing.
                // Every other failure, and any success, goes through notifyResult with this call's
                // requestCode and callback.
                new GuestLoginTask(activity, authCallbackIntent.getAppId(), authCallbackIntent.getChannel(), authCallbackIntent.getConfig(), new BaseLoginTask.LoginCallback() {
                    @Override
                    public void onFailure(ResultCallback2.ErrorCode errCode, String reason) {
                        if (errCode == ResultCallback2.ErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                            new Alerters(outerActivity).createDialog(PluginHelper.getString(outerActivity, R.string.netease_mpay__login_guest_account_has_been_deleted_tips), PluginHelper.getString(outerActivity, R.string.netease_mpay__ok));
                        } else {
                            notifyResult(outerActivity, authCallbackIntent, new ErrorIntent(reason, false), requestCode, callback);
                        }
                    }

                    @Override
                    public void onSuccess(String accountId, LoginStateResponse loginStateResponse) {
                        notifyResult(outerActivity, authCallbackIntent, new LoginSuccessResult(accountId, loginStateResponse), requestCode, callback);
                    }
                }).login();
                // Returns because the result arrives asynchronously; falling through would show
                // the unavailable alert at the bottom.
                return;
            case 7:
                activityType = ActivityLauncher.ActivityType.EnterMobileActivity;
                // Channels 7 and 14 differ only in the target activity. Both wrap uid and extra in
                // LoginIntentParams.
                launchParams = new LoginIntentParams(authParams, params.uid, params.extra);
                break;
            case 14:
                activityType = ActivityLauncher.ActivityType.EnterMobile2Activity;
                launchParams = new LoginIntentParams(authParams, params.uid, params.extra);
                break;
            case 1:
                activityType = ActivityLauncher.ActivityType.UrsLoginActivity;
                // Channel 1 passes accountName, extra and uid in AccountSelectIntent, in that
                // order.
                launchParams = new AccountSelectIntent(authParams, params.accountName, params.extra, params.uid);
                break;
            case 3:
                // This failure pattern repeats in the cases below: a failed SDK check sets msg and
                // breaks with activityType still null, so the code after the switch shows the
                // message instead of launching.
                if (!SdkSupportUtils.isSdkAvailable(activity, params.channelType)) {
                    err = R.string.netease_mpay__login_err_login_channel_not_available;
                    msg = PluginHelper.getString(activity, err);
                    break;
                }
                activityType = ActivityLauncher.ActivityType.WeiboSSOLoginActivity;
                break;
            case 9:
                if (!SdkSupportUtils.isSdkAvailable(activity, params.channelType)) {
                    err = R.string.netease_mpay__login_err_login_channel_not_available;
                    msg = PluginHelper.getString(activity, err);
                    break;
                }
                // When isWeChatInstalled reports false, channel 9 does not fail. It switches to
                // the QR-code login activity instead.
                if (!AppInstallUtil.isWeChatInstalled(activity)) {
                    activityType = ActivityLauncher.ActivityType.WxQrCodeLoginActivity;
                } else {
                    activityType = ActivityLauncher.ActivityType.WeixinLoginActivity;
                }
                break;
            case 10:
                if (!SdkSupportUtils.isSdkAvailable(activity, params.channelType)) {
                    err = R.string.netease_mpay__login_err_login_channel_not_available;
                    msg = PluginHelper.getString(activity, err);
                    break;
                }
                activityType = ActivityLauncher.ActivityType.QQLoginActivity;
                break;
            case 4:
                if (!SdkSupportUtils.isSdkAvailable(activity, params.channelType)) {
                    err = R.string.netease_mpay__login_err_login_channel_not_available;
                    msg = PluginHelper.getString(activity, err);
                    break;
                }
                activityType = ActivityLauncher.ActivityType.FacebookLoginActivity;
                // Channel 4 forwards channelName through FacebookLoginIntent.
                launchParams = new FacebookLoginIntent(authParams, params.channelName);
                break;
            case 5:
                if (!SdkSupportUtils.isSdkAvailable(activity, params.channelType)) {
                    err = R.string.netease_mpay__login_err_login_channel_not_available;
                    msg = PluginHelper.getString(activity, err);
                    break;
                }
                activityType = ActivityLauncher.ActivityType.GoogleLoginActivity;
                // Channel 5 forwards preferGuest and preferSms, in that order, through
                // GoogleLoginIntent.
                launchParams = new GoogleLoginIntent(authParams, params.preferGuest, params.preferSms);
                break;
            case 18:
                if (!SdkSupportUtils.isSdkAvailable(activity, params.channelType)) {
                    err = R.string.netease_mpay__login_err_login_channel_not_available;
                    msg = PluginHelper.getString(activity, err);
                    break;
                }
                activityType = ActivityLauncher.ActivityType.BattleNetLoginActivity;
                break;
            // Channel 22 launches with no SDK or install check.
            case 22:
                activityType = ActivityLauncher.ActivityType.AppleLoginActivity;
                break;
            case 21:
                if (!SdkSupportUtils.isSdkAvailable(activity, params.channelType)) {
                    err = R.string.netease_mpay__login_err_login_channel_not_available;
                    msg = PluginHelper.getString(activity, err);
                    break;
                }
                activityType = ActivityLauncher.ActivityType.DouYinLoginActivity;
                break;
            case 19:
                // Channel 19 checks the install before the SDK. A missing app shows its own
                // message rather than the generic one.
                if (!AppInstallUtil.isYixinInstalled(activity)) {
                    err = R.string.netease_mpay__login_err_yixin_not_installed;
                    msg = PluginHelper.getString(activity, err);
                    break;
                }
                if (!SdkSupportUtils.isSdkAvailable(activity, params.channelType)) {
                    err = R.string.netease_mpay__login_err_login_channel_not_available;
                    msg = PluginHelper.getString(activity, err);
                    break;
                }
                activityType = ActivityLauncher.ActivityType.YiXinLoginActivity;
                break;
            // Channel 20 never launches anything; it always reports the channel as unavailable.
            case 20:
                err = R.string.netease_mpay__login_err_login_channel_not_available;
                msg = PluginHelper.getString(activity, err);
                break;
            case 23:
                // The install check for channel 23 takes no activity argument. As with channel 19,
                // its specific message takes precedence over the SDK check.
                if (!AppInstallUtil.isMoAppInstalled()) {
                    err = R.string.netease_mpay__login_err_mowang_not_installed;
                    msg = PluginHelper.getString(activity, err);
                    break;
                }
                if (!SdkSupportUtils.isSdkAvailable(activity, params.channelType)) {
                    err = R.string.netease_mpay__login_err_login_channel_not_available;
                    msg = PluginHelper.getString(activity, err);
                    break;
                }
                activityType = ActivityLauncher.ActivityType.MoWangLoginActivity;
                break;
            // Channels 17 and 25 launch directly with no checks.
            case 17:
                activityType = ActivityLauncher.ActivityType.QrCodeLoginActivity;
                break;
            case 25:
                activityType = ActivityLauncher.ActivityType.UrsOAuthLoginActivity;
                break;
            case 24:
                // Channel 24 passes install and SDK checks, then asks DeviceInfoTask for a
                // message. A non-empty message is wrapped in DaShenIntent and launched with no
                // options. An empty message or a task error only shows the generic alert.
                if (!AppInstallUtil.isNeteaseGlInstalled(activity)) {
                    err = R.string.netease_mpay__login_err_dashen_not_installed;
                    msg = PluginHelper.getString(activity, err);
                    break;
                }
                if (!SdkSupportUtils.isSdkAvailable(activity, params.channelType)) {
                    err = R.string.netease_mpay__login_err_login_channel_not_available;
                    msg = PluginHelper.getString(activity, err);
                    break;
                }
                new DeviceInfoTask(activity, authCallbackIntent.getAppId(), new ResultCallback2<MessageResponse>() {
                    @Override
                    public void onSuccess(MessageResponse data) {
                        String message = data.message;
                        if (!TextUtils.isEmpty(message)) {
                            DaShenIntent daShenIntent = new DaShenIntent(authCallbackIntent, message);
                            ActivityLauncher.ActivityType activityType = ActivityLauncher.ActivityType.DaShenLoginActivity;
                            ActivityLauncher.launch(outerActivity, activityType, daShenIntent, null, requestCode);
                        } else {
                            new Alerters(outerActivity).showAlerter(PluginHelper.getString(outerActivity, R.string.netease_mpay__login_err_login_channel_not_available));
                        }
                    }

                    @Override
                    public void onError(ResultCallback2.ErrorCode errCode, String errMsg) {
                        new Alerters(outerActivity).showAlerter(PluginHelper.getString(outerActivity, R.string.netease_mpay__login_err_login_channel_not_available));
                    }
                }).execute();
                // Returns because the launch or alert happens inside the task callback, after this
                // method has already finished.
                return;
            // Any channel id not listed leaves activityType null, so the user sees the generic
            // unavailable alert.
            default:
                break;
        }
        // Because launchParams defaults to the original intent, a launch here depends on the
        // switch having set activityType.
        if (null != activityType && null != launchParams) {
            ActivityLauncher.launch(activity, activityType, launchParams, null, requestCode);
        } else {
            // Fills in the generic message when no specific check produced one, for example for
            // the default case or channel 2's unused path.
            if (null == msg) {
                msg = PluginHelper.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available);
            }
            new Alerters(activity).showAlerter(msg);
        }
    }

    /**
     * Only ERR_SMS_VERIFY and ERR_SET_PASS are handled, and only when the account exists with a
     * non-empty name; each case launches a follow-up page. Any other error, or a missing account,
     * leaves processed false, and onDone is then called so the caller handles the error. onDone is
     * not called when this method has handled the error itself.
     */
    public void handleLoginError(final Activity activity, final AuthCallbackIntent authCallbackIntent, ResultCallback2.ErrorCode loginError,
                                 Account account, final ActivityLauncher.LaunchOptions options, final Integer requestCode, ActionCallback onProcessed) {
        boolean processed = true;
        switch (loginError) {
            case ERR_SMS_VERIFY:
                if (null == account || TextUtils.isEmpty(account.name)) {
                    processed = false;
                } else {
                    // Opens the mobile verification page with the account's name and mobile, and
                    // the SmsLoginIntent flag set to true.
                    LoginManager.getInstance().startMobileVerifyActivity(activity, new SmsLoginIntent(authCallbackIntent, account.name, account.mobile, true), options, requestCode);
                }
                break;
            case ERR_SET_PASS:
                if (null == account || TextUtils.isEmpty(account.name)) {
                    processed = false;
                } else {
                    TokenLoginIntent tokenLoginIntent;
                    // Opens the set-password page with the account's uid, channel name and token,
                    // the authorized argument fixed to true, and LOGIN as the origin.
                    tokenLoginIntent = new TokenLoginIntent(authCallbackIntent, account.uid, account.channelName, account.token, true, SmsPreferIntent.MobileLoginFrom.LOGIN);
                    LoginManager.getInstance().startSetPassActivity(activity, tokenLoginIntent, options, requestCode);
                }
                break;
            default:
                processed = false;
                break;
        }

        if (!processed) {
            if (null != onProcessed) {
                onProcessed.onDone();
            }
        }
    }

    /**
     * Branches are checked in order: SMS verification, then isAvailable (set-password page), then
     * the extra-verify dialog, otherwise direct success. Only the first match runs, so a response
     * that needs SMS verification never reaches the later checks.
     */
    public void handleLoginResponse(final Activity activity, final AuthCallbackIntent authCallbackIntent, final String accountId, final LoginStateResponse loginResponse,
                                    final ActivityLauncher.LaunchOptions options, final Integer requestCode, final ActivityResultCallback callback) {
        if (loginResponse.needsSmsVerification()) {
            LoginManager.getInstance().startMobileVerifyActivity(activity, new SmsLoginIntent(authCallbackIntent, loginResponse.accountName, loginResponse.getDisplayName(), false), options, requestCode);
        } else if (loginResponse.isAvailable()) {
            TokenLoginIntent tokenLoginIntent;
            // Unlike handleLoginError's set-password path, this passes the response's own
            // authorized value instead of true.
            tokenLoginIntent = new TokenLoginIntent(authCallbackIntent, loginResponse.uid, loginResponse.channelName, loginResponse.token, loginResponse.authorized, SmsPreferIntent.MobileLoginFrom.LOGIN);
            LoginManager.getInstance().startSetPassActivity(activity, tokenLoginIntent, options, requestCode);
        } else if (loginResponse.needsExtraVerify()) {
            // Fills the security-guide template with the response's channel name.
            String msg = String.format(PluginHelper.getString(activity, R.string.netease_mpay__login_mobile_guide_set_security_template), loginResponse.channelName);
            String negativeButtonTxt = PluginHelper.getString(activity, R.string.netease_mpay__try_next_time);
            DialogInterface.OnClickListener tryLaterListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choosing to try later still completes the login with a success result; the
                    // extra verification is optional here.
                    notifyResult(activity, authCallbackIntent, new LoginSuccessResult(accountId, loginResponse), requestCode, callback);
                }
            };
            DialogInterface.OnClickListener setPassword = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the online account index page. Cancel, success and error all deliver
                    // the same success result, so the login completes whatever happens on that
                    // page. onError simply delegates to onCancel.
                    ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity,
                            new WebLinkIntent(authCallbackIntent.getSource(), LoginRequestTask.LoginType.ONLINE_ACCOUNT_INDEX)
                                    .setVerifyCallback(new WebLinkTask.LinkCallback() {
                                        @Override
                                        public void onCancel() {
                                            notifyResult(activity, authCallbackIntent, new LoginSuccessResult(accountId, loginResponse), requestCode, callback);
                                        }

                                        @Override
                                        public void onSuccess(String accountName) {
                                            notifyResult(activity, authCallbackIntent, new LoginSuccessResult(accountId, loginResponse), requestCode, callback);
                                        }

                                        @Override
                                        public void onError(String reason) {
                                            onCancel();
                                        }
                                    }),
                            null, null);
                }
            };
            String positiveButtonTxt = PluginHelper.getString(activity, R.string.netease_mpay__login_do_set);
            new Alerters(activity).createDialog(msg, positiveButtonTxt, setPassword, negativeButtonTxt, tryLaterListener, false);
        } else {
            // No follow-up is needed, so the success result is delivered right away.
            notifyResult(activity, authCallbackIntent, new LoginSuccessResult(accountId, loginResponse), requestCode, callback);
        }
    }

    private void notifyResult(Activity activity, AuthCallbackIntent callbackIntent, ActivityResultHandler defaultResult, Integer requestCode, ActivityResultCallback callback) {
        // resolveResult lets the intent replace the default result with its own before anything is
        // delivered.
        ActivityResultHandler result = callbackIntent.resolveResult(activity, defaultResult);
        // Delivery needs both a request code and a callback. If either is null, the result is
        // still resolved but goes nowhere.
        if (null != requestCode && null != callback) {
            callback.onActivityResult(requestCode, result.getResultCode(), result.buildResultIntent(), result);
        }
    }

    /**
     *
     * @param activity  上下文
     * @param loginParams 登录参数
     * @param options 启动选项
     * @param requestCode 请求码
     */
    public void startSetPassActivity(final Activity activity, TokenLoginIntent loginParams, ActivityLauncher.LaunchOptions options, final Integer requestCode) {
        // Shared by handleLoginError and handleLoginResponse to open the set-password page.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.MobileSetPassActivity, loginParams, options, requestCode);
    }

    /**
     *
     * @param activity  上下文
     * @param authCallbackIntent 验证参数
     * @param options 启动选项
     * @param requestCode 请求码
     */
    public void startMobileVerifyActivity(final Activity activity, SmsLoginIntent authCallbackIntent, ActivityLauncher.LaunchOptions options, final Integer requestCode) {
        // Shared by handleLoginError and handleLoginResponse to open the mobile verification page.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.MobileVerifyActivity, authCallbackIntent, options, requestCode);
    }

    /**
     * 通知已同意用户协议
     *
     * @param activity
     * @param appId
     */
    public void notifyAgreeProtocol(Activity activity, String appId) {
        // Does nothing unless SdkSupportUtils.isNeteaseSdkAvailable is true and a user-protocol
        // callback is registered statically in MpayConfig. The confirmation is saved for the given
        // appId.
        if (SdkSupportUtils.isNeteaseSdkAvailable()) {
            Logger2.debug("Enter notifyAgreeProtocol");
            UserProtocolCallback callback = MpayConfig.getUserProtocolCallback();
            if (null != callback) {
                callback.saveConfirmByUid(appId);
            }
        }
    }

    /**
     *
     * @param activity  上下文
     * @param cbgLoginCallback 回调
     * @param ticketCallback 票据回调
     * @param requestCode 请求码
     */
    public void startCbgLogin(Activity activity, String appId, MpayConfig config, MpayRouter.CbgLoginCallback cbgLoginCallback,
                              UserTicketCallback ticketCallback, Integer requestCode) {
        // Always uses the fixed channel "webLogin" with the given config. The launch uses no
        // options, and both callbacks travel inside UserTicketParams.
        UserTicketParams ticketParams = new UserTicketParams(
                new BaseIntentParams.AccountParams(appId, "webLogin", config), ticketCallback, cbgLoginCallback);
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.CBGLoginActivity, ticketParams, null, requestCode);
    }

    /**
     * 初始化
     * @param activity 上下文
     * @param appId
     * @param channel
     * @param mpayConfig
     */
    public void init(Activity activity, String appId, String channel, MpayConfig mpayConfig) {
        // Registers the activity with the tracker before anything else is initialized.
        ActivityTracker.getInstance().register(activity);

        boolean hasRealNameSdk = false;
        // Detects the realname SDK by loading one of its classes. When loading fails, the
        // exception is caught and logged, realnameApi becomes null, and getRealnameApi returns
        // null afterwards.
        try {
            Class clz = Class.forName("com.netease.mpay.realname.activity.BaseActivity");
            if (clz != null) {
                hasRealNameSdk = true;
            }
        } catch (Exception e) {
            Logger2.debug("real name sdk NOT installed");
        }
        this.realnameApi = hasRealNameSdk ? new RealnameBuilder(appId, channel, "netease").getApi() : null;

        // Writes under the map's lock. Calling init again for the same appId replaces the earlier
        // config.
        synchronized (configs) {
            configs.put(appId, mpayConfig);
        }
        AASProxy.getInstance().initMpayAAS(activity, appId, channel, mpayConfig);

        // Starts a prefetch with mode 5 and no callback, so a later startLogin or
        // startRoleBindLogin prefetch may find data already available.
        new QuickLoginPrefetchTask(activity, appId, 5, null).startPrefetch();
    }

    /**
     *
     * @param activity  上下文
     * @param appId
     * @param channel
     * @param config 配置参数
     * @param simpleCallback 允许获取权限后的执行的回调
     * @param customPermissionItems  自定义权限列表
     * @param requestCode
     * @param onFailureListener
     */
    public void requestPermissionsAndLogin(final Activity activity, final String appId, final String channel, final MpayConfig config,
                                           final SimpleCallback simpleCallback, final PermissionUtils.PermissionItem[] customPermissionItems,
                                           final Integer requestCode, final LoginResultHandler onFailureListener) {
        // Sends the merged permission list. With no failure listener the authentication flag
        // defaults to true; otherwise the listener decides.
        PermissionUtils.requestPermissions(activity, appId, channel, config, mergePermissions(customPermissionItems), null == onFailureListener ? true : onFailureListener.needsAuthentication(), new PermissionActivity2.PermissionCallback() {
            @Override
            public void onGranted() {
                // After permissions are granted, loads this appId's login config and channel list
                // through LoginCache. This happens before simpleCallback so the caller starts with
                // config already applied.
                LoginCache.getInstance(activity).load(activity, appId, true, new LoginCache.LoadCallback() {
                    @Override
                    public void onLoaded(LoginConfig loginConfig, LoginChannels loginChannels) {
                        // A null config skips every flag update, but onAccepted still runs.
                        if (loginConfig != null) {
                            if (loginConfig.aasRollback) {
                                AASProxy.getInstance().setAasRollback();
                            }
                            ServerConfig.ForcedPlatform.setForcedMuMuPlatform(loginConfig.forcedMuMuPlatform);
                            CommonConfigStore commonConfigStore = new CommonConfigStore(activity);
                            CommonConfig commonConfig = commonConfigStore.getCommonConfig();
                            AASProxy.getInstance().setAASStatus(loginConfig.aasStatus, loginConfig.aasMode, loginConfig.aasLevel,
                                    commonConfig.aasTipBefore, commonConfig.aasTipAfter, loginConfig.aasFlag);
                            AASProxy.getInstance().setUnRealnameText(commonConfig.unRealnameText, commonConfig.unRealnameText);
                            ChannelFlags.apply(loginConfig.channelFlags);
                        }
                        simpleCallback.onAccepted();
                    }

                    @Override
                    public void onError(ConfigSyncTask.SyncErrorType errorType, final String msg) {
                        // Applies only when reading from the server fails and the listener needs
                        // authentication. Each such failure is counted with recordAttempt using
                        // the configured interval. For example, with netTestLimitTime 3, once
                        // attempts reaches 3 the record is cleared and a dialog offers the network
                        // test instead of the usual error alert.
                        if (ConfigSyncTask.SyncErrorType.ReadServerError == errorType
                                && null != onFailureListener && onFailureListener.needsAuthentication()) {
                            final AccountStore accountStore = new AccountStore(activity, appId);
                            CommonConfigStore commonConfigStore = new CommonConfigStore(activity);
                            CommonConfig commonConfig = commonConfigStore.getCommonConfig();
                            NetTestStore netTestStore = accountStore.getNetTestStore();
                            NetTestRecord netTestRecord = netTestStore.getRecord();
                            Date now = new Date();
                            netTestRecord.recordAttempt(now.getTime(), commonConfig.netTestLimitInterval);
                            if (netTestRecord.attempts >= commonConfig.netTestLimitTime) {
                                netTestStore.clear();
                                new Alerters(activity).createDialog(PluginHelper.getString(activity, R.string.netease_mpay__network_err_goto_net_test)
                                        , PluginHelper.getString(activity, R.string.netease_mpay__net_check_ok)
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The network test page receives the listener's
                                                // callback and LaunchOptions(true), so its result
                                                // goes to the original caller.
                                                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.NetTestActivity,
                                                        new CallbackIntent(new BaseIntentParams.AccountParams(appId, channel, config),
                                                                onFailureListener.getCallback()), new ActivityLauncher.LaunchOptions(true), requestCode);
                                            }
                                        }
                                        , PluginHelper.getString(activity, R.string.netease_mpay__cancel)
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancelling the network-test offer reports failure
                                                // with an empty message.
                                                onFailureListener.handleFailure("");
                                            }
                                        }, false);
                                // Returns so the generic error alert below is not shown as well.
                                return;
                            } else {
                                // Below the limit, the updated record is saved and handling falls
                                // through to the normal error alert.
                                netTestStore.save(netTestRecord);
                            }
                        }

                        // When authentication is needed, the message is shown as an alert, or
                        // through a callback, before handleFailure runs. Otherwise handleFailure
                        // runs at once. With no listener the error is dropped and simpleCallback
                        // never runs.
                        if (null != onFailureListener && onFailureListener.needsAuthentication()) {
                            new Alerters(activity).showAlertOrCallback(msg, PluginHelper.getString(activity, R.string.netease_mpay__confirm)
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            onFailureListener.handleFailure(msg);
                                        }
                                    });
                        } else if (null != onFailureListener) {
                            onFailureListener.handleFailure(msg);
                        }
                    }
                });
            }

            @Override
            public void onDenied(String err) {
                // A denied permission request reports the denial text, but only when a listener
                // exists.
                if (null != onFailureListener) {
                    onFailureListener.handleFailure(err);
                }
            }
        });
    }

    /**
     * 获取URS设备ID
     * @param activity  上下文
     * @param appId
     * @param channel
     * @param callback 回调
     */
    public void getUrsDeviceId(Activity activity, String appId, String channel, final UrsDeviceIdCallback callback) {
        UrsDeviceIdTask task = new UrsDeviceIdTask(activity, appId, channel, new ResultCallback2<AccountPairResponse>() {

            @Override
            public void onError(ResultCallback2.ErrorCode errCode, String errMsg) {
                // Maps task errors to plain codes: ERR_LOGOUT gives 1, ERR_RETRY gives 2, and any
                // other error gives 3.
                int errorCode = 3;
                if (ResultCallback2.ErrorCode.ERR_LOGOUT == errCode) {
                    errorCode = 1;
                } else if (ResultCallback2.ErrorCode.ERR_RETRY == errCode) {
                    errorCode = 2;
                }
                callback.onFailure(errorCode, errMsg);
            }

            @Override
            public void onSuccess(AccountPairResponse accountPair) {
                // Success hands over the account and password from the returned pair.
                callback.onSuccess(accountPair.account, accountPair.password);
            }
        });
        // The task is run as a chain: init, then prepare, then execute.
        task.init().prepare().execute();
    }

    /**
     * 实名人脸验证
     * @param activity  上下文
     * @param appId
     * @param channel
     * @param cusDetectData 自定义检测数据，可为null
     */
    public void getRealnameVerify(Activity activity, String appId, String channel, GLFaceDetectData cusDetectData, com.netease.mpay.realname.FaceVerifyCallback callback) {
        RealnameFaceVerifier realnameFaceVerifier = new RealnameFaceVerifier(activity, appId, channel);
        // Custom detect data is applied only when it is supplied; otherwise the verifier keeps its
        // own defaults.
        if (cusDetectData != null) {
            realnameFaceVerifier.withCustomVerifyData(cusDetectData);
        }
        realnameFaceVerifier.verify(callback);
    }

    public void updateApiState(Activity activity, boolean available) {
        // Records the activity's hash and sets the shared flag.
        Logger2.info(String.format("updateApiState : %b, ", available) + activity);
        lastActivityHash = activity.hashCode();
        apiAvailable = available;
        if (!available) {
            // 3秒后若仍是同一个Activity，恢复接口可用
            Handler handler = new Handler();
            // Example: if the API is disabled at time t, ApiResetTask restores it at t + 3000 ms,
            // unless another activity called updateApiState in the meantime. Setting available to
            // true schedules nothing.
            handler.postDelayed(new ApiResetTask(lastActivityHash), 3000);
        }
    }

    /**
     * 设置通用Mpay扩展回调实例
     *
     * @param extCallback
     */
    public void setExtCallback(CommonMpayExtCallback extCallback) {
        // Replaces any earlier callback. Passing null makes saveClientLog drop log entries.
        this.extCallback = extCallback;
    }

    /**
     * 回调客户端日志
     *
     * @param batchSeq
     * @param itemSeq
     * @param logEntity
     */
    public void saveClientLog(String batchSeq, String itemSeq, Map<String, String> logEntity) {
        // With no extension callback set, the log entry is silently discarded.
        if (this.extCallback != null) {
            this.extCallback.onSaveClientLog(batchSeq, itemSeq, logEntity);
        }
    }

    /**
     * 刷新confirm内部保存的账号列表
     *
     * @param accounts
     */
    public void updateAccountList(List<Account> accounts) {
        // A null list is ignored. Otherwise account names are collected in list order and passed
        // to ConfirmApi. Any exception raised while collecting or updating is logged instead of
        // being thrown.
        if (accounts == null) {
            return;
        }
        try {
            List<String> accountList = new ArrayList<>();
            for (Account account : accounts) {
                accountList.add(account.name);
            }
            ConfirmApi.getInstance().updateAccountList(accountList);
        } catch (Exception ex) {
            Logger2.error(ex);
        }
    }

    /**
     * 判断账号是否可绑定
     *
     * @param activity  上下文
     * @param appId     游戏id
     * @param uid       账号
     * @param callback  失败回调
     * @return
     */
    public boolean checkBindable(Activity activity, String appId, String uid, MessageCallback callback) {
        // Checks run in order and the first failure decides the message. A missing device id or
        // token, or a missing, token-less or logged-out account gives no_login. A login type other
        // than 2 gives no_support_bind. A disabled channel 2, or no visible entries, gives
        // bind_disabled. The callback is optional.
        LoginChannels channels = LoginChannels.load(activity, appId);
        final AccountStore accountStore = new AccountStore(activity, appId);
        final Account account = accountStore.accounts().findAccount(uid);
        Device device = accountStore.getLoginStore().getDeviceInfo();
        if (null == device || null == device.deviceId || null == device.token || null == account || TextUtils.isEmpty(account.token) || !account.isLogged) {
            if (null != callback) {
                callback.onMessage(PluginHelper.getString(activity, R.string.netease_mpay__err_no_login));
            }
            return false;
        }

        if (account.loginType != 2) {
            if (null != callback) {
                callback.onMessage(PluginHelper.getString(activity, R.string.netease_mpay__login_err_no_support_bind));
            }
            return false;
        }

        // Binding also requires the detail for channel 2 to be enabled in a freshly loaded channel
        // list.
        if (!LoginChannels.load(activity, appId).getChannelDetail(2).enabled) {
            if (null != callback) {
                callback.onMessage(PluginHelper.getString(activity, R.string.netease_mpay__login_bind_disabled));
            }
            return false;
        }

        ArrayList<LoginEntry> entries = channels.getVisibleEntries(activity);
        // At least one visible entry must remain for a bind target to exist; otherwise binding is
        // reported as disabled.
        if (null != entries && entries.size() >= 1) {
            return true;
        }
        if (null != callback) {
            callback.onMessage(PluginHelper.getString(activity, R.string.netease_mpay__login_bind_disabled));
        }
        return false;
    }

    /**
     * Null when init did not detect the realname SDK, or when init has not yet run.
     */
    public RealnameApi getRealnameApi() {
        return realnameApi;
    }

    /**
     * 角色绑定登录
     *
     * @param activity
     * @param accountParams
     * @param actionType
     * @param extraData
     * @param options
     * @param callback
     * @param requestCode
     */
    public void startRoleBindLogin(Activity activity, BaseIntentParams.AccountParams accountParams, ActionParams.ActionType actionType, String extraData,
                                     ActivityLauncher.LaunchOptions options, AuthenticationCallback callback, Integer requestCode) {
        // Follows startLogin's prefetch path, but always runs the prefetch, skips the account
        // refresh and opens RoleBindLoginActivity. As in startLogin, ExtraOnePass is attached only
        // when both token and uid are non-empty, and the page opens in every case.
        final ActionParams actionParams = new ActionParams(new AuthCallbackIntent(accountParams, callback, null, false), actionType, extraData);
        new QuickLoginPrefetchTask(activity, accountParams.appId, 2, new QuickLoginPrefetchTask.PrefetchCallback() {

            @Override
            public void onResult(boolean isConsumed, String token, String uid) {
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
                    actionParams.setExtraOnePass(new ExtraOnePass(token, uid, isConsumed));
                }
                // 正常拉起窗口
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.RoleBindLoginActivity, actionParams, options, requestCode);
            }
        }).continueOrPrefetch(true, true);
    }

    /**
     * Reports the shared flag that updateApiState and ApiResetTask change. It is not reset by the
     * one-second throttle in checkFrequency.
     */
    public boolean isApiAvailable() {
        return apiAvailable;
    }
}
