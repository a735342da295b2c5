/*
 * Drives login over the TCP connection. universalLogin builds a request from LoginManager's
 * loginType: 100 sends urs and token, 200 sends a ticket, and 7 first runs an HTTP phone check.
 * retryLogin reposts retryTask on the main handler at most once under set conditions, and
 * cancelLogin tears down pending requests and listeners. The fields retryCount, autoLogin and
 * callback carry state between these calls and the handler and runnable objects built with this
 * task. autoLoginOnStartup resets retryCount and logs in only when a login is pending or recorded
 * in UserConfig.
 */
package meltefen;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * 发送登录请求，并在失败时按条件重试
 */
public class LiveLoginTask {

    /**
     * retryLogin allows a retry only while this is below 1; autoLoginOnStartup resets it to 0.
     */
    public int retryCount = 0;  //重试次数
    public boolean autoLogin = false;//是否需要自动登录
    public RoomCallback callback;

    /**
     * Passed to both sendLoginRequest and registerUserInfoBroadcast; universalLogin and
     * loginWithUrsPhone create fresh handler instances instead.
     */
    public TcpResponseHandler loginResponseHandler = new LoginResponseHandler(this);

    /**
     * Posted with a 500 ms delay by retryLogin, and removed by cancelLogin and by retryLogin when
     * no retry is due.
     */
    public Runnable retryTask = new RetryLoginRunnable(this);

    public final void login() {
        universalLogin();
    }

    /**
     * 发登录请求到tcp
     */
    public void sendLoginRequest() {
        // Sends an empty JsonData under tag TAG_LOGIN with sid 6144 and cid 8; cancelLogin cancels
        // by that same tag.
        TcpHelper.getInstance().send("TAG_LOGIN", (short) 6144, (short) 8, new JsonData(), true, false, loginResponseHandler);
    }

    /**
     * 取消登录请求和用户信息广播监听
     */
    public void cancelLogin() {
        // The main handler may be null, so the removal is guarded; the TCP cancels below run
        // either way.
        if (AppContextHolder.getMainHandler() != null) {
            AppContextHolder.getMainHandler().removeCallbacks(retryTask);
        }
        TcpHelper.getInstance().cancel("TAG_USER_INFO");
        TcpHelper.getInstance().cancel("TAG_LOGIN");
        // Both fields are nulled after the cancels; a later sendLoginRequest or
        // registerUserInfoBroadcast would pass the null handler.
        callback = null;
        loginResponseHandler = null;
    }

    /**
     * 注册用户信息广播
     */
    public void registerUserInfoBroadcast() {
        TcpHelper.getInstance().recvBroadcast("TAG_USER_INFO", (short) 6144, (short) 20, true, loginResponseHandler);
    }


    /**
     * 按条件和次数限制尝试重新登录
     *
     * @return 是否会重试
     */
    public boolean retryLogin() {
        CLog.i("TAG_LOGIN", String.format(Locale.getDefault(), "retryLogin > retry count: %d", retryCount));
        // All four must hold: not logged in, live, retryCount below 1, and autoLogin set. For
        // example, with retryCount 0 and autoLogin true while live and logged out, retryTask runs
        // after 500 ms. Once retryCount reaches 1, any pending retryTask is removed instead.
        boolean shouldRetry = !LoginManager.getInstance().isLoggedIn()
                && LiveTaskHolder.isLive()
                && (retryCount < 1) && autoLogin;
        if (shouldRetry) {
            if (AppContextHolder.getMainHandler() != null) {
                AppContextHolder.getMainHandler().postDelayed(retryTask, 500);
            }
        } else {
            if (AppContextHolder.getMainHandler() != null) {
                AppContextHolder.getMainHandler().removeCallbacks(retryTask);
            }
        }
        return shouldRetry;
    }

    /**
     * 启动时自动登录
     */
    public void autoLoginOnStartup() {
        Log.i(FragmentTags.tagDebugAutoLogin, StringUtils2.newBuilder("startUpAutoLogin getLoginState() =").append(LoginManager.getInstance().isLoggedIn()).append("  hasLoginTask=").append(LoginManager.getInstance().isLoginPending()).toString(), true);
        // Reset first so that each startup gets its single retry again.
        retryCount = 0;

        // A pending login task or a saved login state counts as logged in. autoLogin is set before
        // universalLogin so that a failure can be retried and recordLogin receives false.
        if (LoginManager.getInstance().isLoginPending() || UserConfig.getLoginState()) {
            //已登录
            Log.i(FragmentTags.tagDebugAutoLogin, StringUtils2.newBuilder("startUpAutoLogin 已登录:  LoginController.getInstance().getLoginState() = ").append(LoginManager.getInstance().isLoggedIn()).append("  UserConfig.getLoginState() = ").append(UserConfig.getLoginState()).append(" or 有登录task：").append(LoginManager.getInstance().isLoginPending()).toString(), true);
            autoLogin = true;
            universalLogin();
        }

    }


    /**
     * 根据情况 选择登录的方式
     */
    public void universalLogin() {
        try {
            final int loginType = LoginManager.getInstance().loginType;
            String userName = LoginManager.getInstance().userName;
            String password = LoginManager.getInstance().password;
            String userTicket = LoginManager.getInstance().userTicket;
            Log.d("TAG_LOGIN", String.format("universalLogin > userName = %s  password = %s loginType = %s userTicket = %s", userName, "***", loginType, "***"));
            JsonData jsd;
            // Cases 100 and 200 both send on sid 2 cid 1. Case 7 passes the one-click config id as
            // mob_id and the stored password as the token. Any other type sends nothing but is
            // still recorded below.
            switch (loginType) {
                case 100: {
                    jsd = new JsonData();
                    try {
                        jsd.mJsonData.put("urs", userName);
                        jsd.mJsonData.put("token", password);
                        // 登录请求发往 tcp
                        TcpHelper.getInstance().send("TAG_LOGIN", (short) 2, (short) 1, jsd, true, false, new TcpDispatchHandler(this));
                    } catch (JSONException e1) {
                        Log.w("TAG_LOGIN", "loginWithToken > ", e1, true);
                    }
                }
                break;
                case 200:
                    jsd = new JsonData();
                    try {
                        jsd.mJsonData.put("mpay_ticket", userTicket);
                        TcpHelper.getInstance().send("TAG_LOGIN", (short) 2, (short) 1, jsd, true, false, new LoginResponseHandler(this));
                    } catch (JSONException ex) {
                        Log.w("TAG_LOGIN", "loginWithTicket > ", ex, true);
                    }
                    break;
                //手机号一键登录
                case 7:
                    checkUrsPhoneOAuth(URSdk.getConfig("yijiankaibo").getId(), password, loginType);
                    break;
                default:
                    break;
            }
            // Runs for every loginType, unknown ones included, unless an exception jumped to the
            // catch; the first argument is true for a non-automatic login.
            CrashReporter.recordLogin(!autoLogin, loginType);
        } catch (Exception e) {
            Log.w("TAG_LOGIN", "universalLogin > ", e, true);
        }

    }

    /**
     * 到服务端校验手机号登录信息
     */
    public final void checkUrsPhoneOAuth(final String mob_id, final String mob_token, final int loginType) {
        // If getConfig returns null, getKey throws; when called from universalLogin, that lands in
        // its catch and is only logged.
        final NEConfig neConfig = URSdk.getConfig("yijiankaibo");

        //构造form请求map
        Map<String, String> formMap = new HashMap<>();
        formMap.put("mobileid", mob_id);
        formMap.put("urs_token", mob_token);
        formMap.put("aes_key", neConfig.getKey());

        // The token and key are masked in the logs, and only the form's key names are logged
        // below.
        CLog.d("TAG_LOGIN", String.format("checkUrsPhoneOAuth mob_id = %s mob_token = %s aes_key = %s", mob_id, "***", "***"));

        UrsPhoneOAuthObserver observer = new UrsPhoneOAuthObserver(this, mob_id, mob_token);
        CLog.i("LoginHttp", "checkUrsPhoneOAuth params=" + formMap.keySet());

        PostRequestBuilder requestBuilder = HttpRequestFactory.post();
        String path = UrlPaths.mobileLoginCheckPath;
        // 相对路径需要拼接接口域名
        requestBuilder.name = CcUtils.isNotAbsoluteUrl(path)
                ? (UrlPaths.betaMode ? "https://api.dev.example" : "https://api.example") + path
                : path;
        requestBuilder.extras = formMap;
        // The same map serves as both extras and body.
        requestBuilder.body = formMap;

        // The HTTP check is subscribed on the io scheduler and its result is mapped by
        // CheckPhoneOAuthFunction. UrsPhoneOAuthObserver, built with the same mob_id and
        // mob_token, receives the outcome.
        requestBuilder.build().observe().flatMap(new CheckPhoneOAuthFunction()).subscribeOn(Schedulers.io()).subscribe(observer);
    }

    /**
     * 使用手机号校验结果向tcp发送登录请求
     */
    public final void loginWithUrsPhone(String mob_id, String mob_token) {
        JsonData jsd = new JsonData();
        try {
            jsd.mJsonData.put("mob_id", mob_id);
            jsd.mJsonData.put("mob_token", mob_token);
            TcpHelper.getInstance().send("TAG_LOGIN", (short) 2, (short) 1, jsd, true, false, new LoginResponseHandler(this));
        } catch (JSONException ex) {
            Log.w("TAG_LOGIN", "loginWithUrsPhone > ", ex, true);
        }
    }

    /**
     * 设置自动登录
     */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }


}
