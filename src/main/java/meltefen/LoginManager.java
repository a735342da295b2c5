/*
 * Tracks one login session and turns the login task's results into EventBus events and SDK
 * callbacks. The ticket and password login methods check their input, store the credentials in
 * fields, and then do one of two things: start LiveLoginTask.universalLogin right away, or set
 * loginPending when the TCP link is not yet connected and device-registered. LiveLoginTask reports
 * back through the RoomCallback methods on this object: onError handles a successful login,
 * onFailure a failed one, onCancel a timeout and onSuccess a forced logout. Those handlers post
 * BundleParams, BundleLoginEvent or DefaultBundleParams, and the @Subscribe methods here update
 * loggedIn and retryCount when those events arrive. Most entry points do nothing beyond logging
 * unless LiveTaskHolder.isLive() is true.
 */
package meltefen;

import android.app.Activity;
import android.os.Bundle;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.jwt.JwtHelper;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login state holder and driver; receives the login results from LiveLoginTask and republishes them
 * as EventBus events and SDK callbacks. Credentials are kept in plain fields until resetLoginState
 * blanks them.
 */
public class LoginManager implements RoomCallback {
    /**
     * Set only by saveLoginInfo; on a successful login it is written to UserConfig, and also to
     * AppConfig for type 7.
     */
    public String loginToken;
    public String userName;
    public String password;
    /**
     * Holds the ticket for type 200 logins, stored by loginWithTicket only after the ticket passes
     * its empty check.
     */
    public String userTicket;
    /**
     * 200 means ticket login; 100 and 7 are password logins as dispatched by handleLoginRequest; 0
     * after resetLoginState. Only type 7 mirrors credentials into AppConfig on success and clears
     * them there on logout.
     */
    public int loginType;
    public static LoginManager instance;
    public LiveLoginTask loginHelper;
    /**
     * Counts BundleLoginEvents carrying code 4100 since the last BundleParams (success) event;
     * canRetryLogin reads it.
     */
    public int retryCount = 0;
    public boolean loggedIn = false;
    /**
     * True when a login was requested before the TCP link was ready; cleared by onFailure, onError
     * and resetLoginState.
     */
    public boolean loginPending = false;
    /**
     * Passed to every SDK callback; it starts null, so callbacks receive null until something
     * stores an Activity here.
     */
    public Activity activity = null;

    /**
     * Wires the task's callback back to this object, so login results arrive in onError,
     * onFailure, onCancel and onSuccess below.
     */
    public LoginManager() {
        this.loginHelper = new LiveLoginTask();
        this.loginHelper.callback = this;
        ResourceHelper.register(this);
    }

    /**
     * Creates the shared instance on first use; later calls return the same object.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Only the type and user name are logged; the password and token are kept out of the log.
     */
    public void saveLoginInfo(int loginType, String userName, String password, String loginToken) {
        this.loginType = loginType;
        this.userName = userName;
        this.password = password;
        this.loginToken = loginToken;
        Log.i("LoginInfo_SAVE", "saveLoginInfo loginType: " + loginType + " userName: " + userName, true);
    }

    @Override
    public void onFailure(JSONObject error) {
        // A missing "result" becomes -1, and a missing "reason" becomes "result:<code>", e.g.
        // "result:-1".
        int errorCode = error.optInt("result", -1);
        String reason = error.optString("reason", StringUtil.formatLocale("result:%s", errorCode));
        CrashReporter.reportLoginFail(userName, errorCode, reason, getInstance().loginType, "2-1");
        // 自动重试过程中忽略失败事件
        boolean autoRetry = (AutoLoginRetry.errorCodes.contains("" + errorCode)) && (getInstance().isAutoLoginRetrying());
        // The code is matched as a string against AutoLoginRetry.errorCodes. When it is listed and
        // a retry is running, the failure is dropped entirely: no state change, event or callback.
        if (autoRetry) {
            CLog.i(FragmentTags.tagDebugAutoLogin,"retry auto login, ignore event!");
            return;
        }
        // From here on the failure is final, so the pending flag and the saved login state are
        // cleared before anyone is notified.
        loginPending = false;
        Bundle bundleParams = new Bundle();
        UserConfig.setLoginState(false);
        bundleParams.putInt("loginCode", errorCode);
        bundleParams.putString("loginFailTip", reason);
        // The BundleLoginEvent subscriber below sets loggedIn to false and bumps retryCount when
        // the code is 4100.
        EventBus.getDefault().post(BundleLoginEvent.fromBundle(bundleParams));
        Log.i("TAG_LOGIN", "onLoginFailure result: " + errorCode + ", reason:" + reason, true);
        // 登录失败回调
        notifyLoginCallback(isAutoLogin(), errorCode, reason);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isLoginPending() {
        return loginPending;
    }

    public boolean isAutoLogin() {
        return this.loginHelper.autoLogin;
    }

    /**
     * True only when all of these hold: the SDK has an init config; its ticketType is neither a
     * ticket login type nor a Unisdk target ticket type; its urs is non-empty and equals
     * AppConfig's third-party login info; and AppConfig holds a non-empty URS token.
     */
    public boolean isUrsLoginValid() {
        LiveSDKInitConfig liveSDKInitConfig = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig();
        return liveSDKInitConfig != null &&
                !CCRecordLiveSDKMgr.getInstance().getCcSDKController().isTicketLoginType(liveSDKInitConfig.ticketType) &&
                StringUtil.isNotEmptyOrNull(liveSDKInitConfig.urs) &&
                liveSDKInitConfig.urs.equals(AppConfig.getThirdLoginInfo("")) &&
                StringUtil.isNotEmptyOrNull(AppConfig.getUrsToken()) &&
                !CCRecordLiveSDKMgr.getInstance().isUnisdkTargetTicketType(liveSDKInitConfig.ticketType);
    }

    /**
     * Reads loginType before resetLoginState zeroes it; otherwise the type 7 cleanup of AppConfig
     * would never run.
     */
    public void logout() {
        if (loginType == 7) { //登录类型为7时，退出时重置AppConfig里面的登录信息
            AppConfig.saveUrsLoginInfo("", "", loginType, "");
        }
        // loginHelper.sendLoginRequest is called only while loggedIn is true, and always before
        // the state is wiped.
        if (getInstance().isLoggedIn()) {
            loginHelper.sendLoginRequest();
        }
        resetLoginState();
        UserConfig.clear();
    }

    /**
     * retryCount 0 or 1 allows a retry; after two 4100 failures the count is 2 and this returns
     * false.
     */
    public boolean canRetryLogin() {
        return retryCount <= 1;
    }

    /**
     * Clears both UserInfoController's copy of the user and this object's fields. UserConfig is
     * left alone, which is why logout and onSuccess call UserConfig.clear separately.
     */
    public void resetLoginState() {
        UserInfoController userInfoController = UserInfoController.getInstance();
        userInfoController.uid = "";
        userInfoController.ccId = "";
        userInfoController.nickname = "";
        userInfoController.userName = "";
        userInfoController.userJson = null;
        userInfoController.userDetail = null;
        loggedIn = false;
        loginPending = false;
        loginType = 0;
        userName = "";
        password = "";
        userTicket = "";
        loginToken = "";
    }

    /**
     * Delegates to loginHelper.retryLogin(), the same call onCancel makes to attempt a retry.
     */
    public boolean isAutoLoginRetrying() {
        return this.loginHelper.retryLogin();
    }

    /**
     * Calls loginHelper.registerUserInfoBroadcast and then loginHelper.autoLoginOnStartup, in that
     * order.
     */
    public void stopLoginTasks() {
        this.loginHelper.registerUserInfoBroadcast();
        this.loginHelper.autoLoginOnStartup();
    }

    /**
     * Main-thread handler for the forced-logout event posted by onSuccess. It clears state again
     * and, when live, sends onBeLogoutNotify to the registered live info; cast or callback
     * exceptions are logged and swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DefaultBundleParams params) {
        resetLoginState();

        // 执行登出通知
        if (isSdkInitialized()) {
            try {
                if (LiveTaskHolder.getLiveInfo() != null) {
                    LiveMarker entry = LiveTaskHolder.getLiveInfo();
                    ((SdkCallbackProxy) entry).onBeLogoutNotify(activity);
                }
            } catch (Exception e) {
                Log.w("TAG_LOGIN", "onBeLogoutNotify exception!", true);
            }
        } else {
            Log.w("TAG_LOGIN", "onBeLogoutNotify() not need callback!", true);
        }
        // Runs whether or not the SDK was notified, so loggedIn always ends false.
        setLoggedIn(false);
    }

    /**
     * Handles a successful login result: it persists the credentials, stores the returned user
     * fields, requests user info and fans, and publishes code 0 both on EventBus and to the SDK
     * callback.
     */
    @Override
    public void onError(JSONObject params) {
        Log.i("TAG_LOGIN", "onLoginSuccess: ", true);
        loginPending = false;
        // loginPending is cleared before this check, so a result arriving while not live still
        // ends the pending state but saves nothing.
        if (!LiveTaskHolder.isLive()) {
            return;
        }
        UserConfig.saveLoginInfo(userName, password, loginType, loginToken);

        if (loginType == 7) { // 登录类型为7时，登录成功后保存登录信息到AppConfig当中
            AppConfig.saveUrsLoginInfo(userName, password, loginType, loginToken);
        }

        UserConfig.setLoginState(true);
        RealNameConfig.clear();
        // LoginTask3 is created once and reused on later logins.
        if(CcUtils.callbackManager == null) {
            CcUtils.callbackManager = new LoginTask3();
        }
        CcUtils.callbackManager.startTask();
        CcUtils.checkRealNameInfo();
        CcUtils.fetchPhoneBindInfo(false);
        JwtHelper.jwtToken = null;


        // The user record arrives under the keys "uid", "eid", "2" and "4".
        String uid = params.optString("uid");
        String ccId = params.optString("eid");
        String nickname = params.optString("2");
        // This local shadows the userName field. The field keeps the name used to log in, while
        // the server's value goes only to UserInfoController and UserConfig.
        String userName = params.optString("4");

        UserInfoController.getInstance().userJson = params;
        UserInfoController userInfoController = UserInfoController.getInstance();
        userInfoController.uid = uid;
        userInfoController.ccId = ccId;
        userInfoController.nickname = nickname;
        userInfoController.userName = userName;
        UserConfig.saveUserAccount(uid, ccId, nickname, userName);

        // 拉取用户信息
        UserInfoController currentUserInfo = UserInfoController.getInstance();
        // Reads the uid just stored above; the uid is converted with parseIntSafe and sent to
        // TcpHelper under the TAG_USER_INFO tag.
        String currentUid = currentUserInfo.uid;
        TcpResponseHandler responseHandler = currentUserInfo.handler;
        if (currentUid == null) {
            Log.e("TAG_USER_INFO", "fetchUserInfo > uid is null", true);
        } else {
            JsonData data = JsonData.obtain();
            try {
                data.mJsonData.put("uid", StringUtil.parseIntSafe(currentUid));
                TcpHelper.getInstance().send("TAG_USER_INFO", (short) 6144, (short) 13, data, true, true, null);
            } catch (JSONException e) {
                Log.e("TAG_USER_INFO", "fetchUserInfo >", true);
                Log.e("TAG_USER_INFO", e, true);
            }
        }
        currentUserInfo.fetchFans(StringUtil.parseIntSafe(currentUserInfo.uid));

        // 通知登录结果给外部
        String tip =  StringUtil.formatLocale("%s:%s",
                TCPClient.getInstance().getIp(), TCPClient.getInstance().getPort());
        // The tip records the server address as "ip:port", formatted from the current TCPClient.
        CrashReporter.reportLogin(
                AppContextHolder.getApplication(), 0, tip, loginType);


        Bundle bundleParams = new Bundle();

        bundleParams.putInt("loginCode", 0);
        EventBus bus = EventBus.getDefault();
        // Posting BundleParams triggers the subscriber below, which zeroes retryCount and sets
        // loggedIn to true.
        BaseLoginEvent event = new BundleParams();
        event.data = bundleParams;
        bus.post(event);
        notifyLoginCallback(isAutoLogin(), 0, "login successful!");
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Handles a login timeout. It first asks the login task to retry, and posts a failure event
     * only when no retry was started.
     */
    @Override
    public void onCancel() {
        // 1.重试逻辑
        boolean retried = this.loginHelper.retryLogin();
        Log.i("TAG_LOGIN", "onLoginTimeout  retryLogin：" + retried + ", isAutoLogin:" + isAutoLogin(), true);
        if(!retried) {
            // 1.登录失败处理
            Log.w("TAG_LOGIN", "onLoginTimeout > login failure", true);
            Bundle bundleParams = new Bundle();
            // -204595 is not 4100, so a timeout never raises retryCount.
            bundleParams.putInt("loginCode", -204595);
            EventBus.getDefault().post(BundleLoginEvent.fromBundle(bundleParams));
        }

        // 通知登录结果给外部
        notifyLoginCallback(isAutoLogin(), -5, "login timeout!");
        // Both this report and the -5 callback above fire even when a retry was started.
        CrashReporter.reportLoginFail("", -1, "timeout", LoginManager.getInstance().loginType, "2-1");
    }

    /**
     * Any login failure event marks the user logged out; only code 4100 counts toward the
     * canRetryLogin limit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BundleLoginEvent event) {
        if (event.getInt("loginCode") == 4100) {
            retryCount++;
        }
        setLoggedIn(false);
    }

    /**
     * A success event resets the retry budget and marks the user logged in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BundleParams params) {
        retryCount = 0;
        setLoggedIn(true);
    }

    /**
     * Handles a forced logout by the server: it publishes a DefaultBundleParams event flagged
     * "param_kick", then wipes local and stored login state.
     */
    @Override
    public void onSuccess(JSONObject response) {
        Log.i("TAG_LOGIN", "onKickedOut: postevent", true);
        Bundle bundleParams = new Bundle();
        bundleParams.putBoolean("param_kick", true);
        // The account is read from UserConfig before UserConfig.clear at the end of the method;
        // reversing the order would send an emptied value.
        bundleParams.putString("urs", UserConfig.getUserAccount());
        EventBus bus = EventBus.getDefault();
        BaseLoginEvent event = new DefaultBundleParams();
        event.data = bundleParams;
        bus.post(event);
        resetLoginState();
        UserConfig.clear();
    }

    public static boolean isSdkInitialized() {
        if (!LiveTaskHolder.isLive()) {
            Log.w("TAG_LOGIN", "sdk has not init!", true);
            return false;
        }
        return true;
    }
    /**
     * Delivers a login result to the SDK's live info object. It is skipped when not live or when
     * there is no live info; exceptions, including a failed cast to SdkCallbackProxy, are logged
     * and dropped.
     */
    public final void notifyLoginCallback(boolean autoLogin, int resultCode, String reason) {
        if (!isSdkInitialized()) {
            Log.w("TAG_LOGIN", String.format(Locale.getDefault(), "onLoginCallBack(%s, %s, %s) but sdk has not init or not in room!", autoLogin, resultCode, reason), true);
            return;
        }
        try {
            if (LiveTaskHolder.getLiveInfo() == null) {
                return;
            }
            LiveMarker entry = LiveTaskHolder.getLiveInfo();
            ((SdkCallbackProxy) entry).onLoginCallBack(activity, autoLogin, resultCode, reason);
        } catch (Exception e) {
            Log.w("TAG_LOGIN", "onLoginCallBack exception!", true);
        }
    }

    /**
     * The autoLogin flag is copied even for types not handled here; any type other than 200, 100
     * or 7 then does nothing.
     */
    public void handleLoginRequest(LoginTask loginTask) {
        this.loginHelper.autoLogin = loginTask.autoLogin;
        switch (loginTask.loginType) {
            case 200:// ticket登录
            {
                // For ticket logins the ticket travels in the task's password field.
                loginWithTicket(loginTask.password);
                break;
            }
            case 100: // urs登录
            {
                loginWithPassword(loginTask.username, loginTask.password, loginTask.extra, 100);
                break;
            }
            case 7:
            {
                loginWithPassword(loginTask.username, loginTask.password, loginTask.extra, 7);
                break;
            }
        }
    }

    public void loginWithTicket(String userTicket) {
        // 不在日志中输出ticket
        Log.i("TAG_LOGIN", StringUtil.formatLocale("login userTicket:%s", "******"));

        // 未初始化sdk, 提示并返回
        if (!LiveTaskHolder.isLive()) {
            Log.w("TAG_LOGIN", StringUtil.formatLocale("login(%s) but sdk has not init!", "******"), true);
            return;
        }

        // 通知登录失败
        if (StringUtil.isNullOrEmpty(userTicket)) {
            // Code 4100 is reported only through the SDK callback; no BundleLoginEvent is posted,
            // so retryCount does not change here.
            notifyLoginCallback(isAutoLogin(), 4100, "userTicket can't empty!");
            return;
        }
        // Unlike loginWithPassword, this path has no network check before storing the ticket.
        this.userTicket = userTicket;
        loginType = 200;
        if (TCPClient.getInstance(AppContextHolder.getApplication()).isConnectedAndRegisterDevice()) {
            Log.i("TAG_LOGIN", "login() has tcp connect and register device!", true);
            this.loginHelper.universalLogin();
        } else {
            Log.i("TAG_LOGIN", "login() has not tcp connect and set mHasLoginTask=true!", true);
            loginPending = true;
        }
    }

    /**
     * Checks run in order: SDK live, then urs non-empty (-1), then token or password non-empty
     * (-2), then network available (-4). Each check reports its code through notifyLoginCallback
     * and returns.
     */
    public final void loginWithPassword(String urs, String tokenOrPwd, String uniqueId, int targetLoginType) {
        // 不在日志中输出token或密码
        Log.i("TAG_LOGIN", StringUtil.formatLocale("login urs:%s, tokenOrPwd:%s, loginType:%s", urs, "******", targetLoginType));

        // 未初始化sdk, 提示并返回
        if (!LiveTaskHolder.isLive()) {
            Log.w("TAG_LOGIN", StringUtil.formatLocale("login(%s, %s) but sdk has not init!", urs, "******"), true);
            return;
        }

        // 通知登录失败
        if (StringUtil.isNullOrEmpty(urs)) {
            notifyLoginCallback(isAutoLogin(), -1, "urs can't empty!");
            return;
        }

        if (StringUtil.isNullOrEmpty(tokenOrPwd)) {
            notifyLoginCallback(isAutoLogin(), -2, "tokenOrPwd can't empty!");
            return;
        }

        // 通知登录失败
        if (!ResourceHelper.isNetworkAvailable(AppContextHolder.getApplication())) {
            notifyLoginCallback(isAutoLogin(), -4, "hasn't network connection!");
            return;
        }

        // Fields are overwritten only after every check passes, so a rejected call leaves the
        // previous credentials in place.
        loginType = targetLoginType;
        userName = urs;
        password = tokenOrPwd;

        // If the link is not ready, loginPending records the request instead of starting the
        // login.
        if (TCPClient.getInstance(AppContextHolder.getApplication()).isConnectedAndRegisterDevice()) {
            Log.i("TAG_LOGIN", "login() has tcp connect and register device!", true);
            this.loginHelper.universalLogin();
        } else {
            Log.i("TAG_LOGIN", "login() has not tcp connect and set mHasLoginTask=true!", true);
            loginPending = true;
        }
    }

}
