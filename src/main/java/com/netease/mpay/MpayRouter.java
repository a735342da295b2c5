/*
 * Routes DaShen, CBG and H5 login requests to the running game through a process-wide singleton.
 * When no RouteListener is set, the game is treated as not running: the package's launch activity
 * is started and the request is saved in the matching state object. setListener then replays a
 * pending CBG or H5 login, while a pending DaShen login is only kept as a flag. While a CBG or H5
 * state is blocking, calls to authenticateUser or quickAuthenticateUser are held back and replayed
 * through notifyBlockedMethodCall when blocking is turned off. CbgLoginCallback describes where a
 * CBG login result goes, either a URL or another app's activity, and checks that target against
 * JSON allow-lists.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.IntentExtraKey;
import com.netease.mpay.widget.UiUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MpayRouter {

    public final CbgLoginState cbgLogin = new CbgLoginState();
    public final H5LoginState h5Login = new H5LoginState();
    public final DaShenLoginState daShenLogin = new DaShenLoginState();

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * router.
     */
    private static volatile MpayRouter sInstance = null;

    /**
     * Null is treated as "game not started": notify calls launch the game and save a pending
     * request, and blocked calls are dropped.
     */
    private RouteListener listener;

    private MpayRouter() {
    }

    public static MpayRouter getInstance() {
        if (sInstance == null) {
            synchronized (MpayRouter.class) {
                if (sInstance == null) {
                    sInstance = new MpayRouter();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads the MPAY_ROUTE_JF_GAME_ID meta-data from the manifest entry of MpayRouteActivity; any
     * failure, including missing meta-data, is logged and null is returned.
     */
    public static String getJfGameId(Context context) {

        String jfGameId = null;
        try {
            ComponentName cn = new ComponentName(context, MpayRouteActivity.class);
            ActivityInfo ai = context.getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
            jfGameId = ai.metaData.getString("MPAY_ROUTE_JF_GAME_ID");
            Logger2.log("MpayRoute: MPAY_ROUTE_JF_GAME_ID : " + jfGameId + " componentName : " + cn);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logException(e);
        } catch (Exception e){
            Logger2.logException(e);
        }

        return jfGameId;
    }

    /**
     * 启动游戏
     * @param activity activity基类
     */
    private void launchGame(Activity activity) {
        // 根据包名获取要启动的Activity的Intent,启动主Activity
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Passing 0 for both animations below starts the game without a transition animation.
        HookManager.startActivity(activity, intent);
        activity.overridePendingTransition(0,0);
    }

    public void notifyDaShenLogin(Activity activity) {
        if(listener == null) {
            Logger2.log("MpayRoute: notifyDaShenLogin : game not start，start game");
            launchGame(activity);

            // The flag is set after launching; setListener does not replay it, so it stays until
            // someone reads and clears it through DaShenLoginState.
            daShenLogin.setShouldDaShenLogin(true);
        } else {
            Logger2.log("MpayRoute: notifyDaShenLogin : game is running，notify MpayApi");
            listener.onDaShenLogin();
        }
    }

    public void notifyCbgLogin(Activity activity, CbgLoginCallback cbgCallback) {
        if(listener == null) {
            Logger2.log("MpayRoute: notifyCBGLogin : game not start，start game");
            launchGame(activity);

            // The callback is kept with the flag so setListener can hand it to the listener once
            // the game registers.
            cbgLogin.setCbgLoginPending(true, cbgCallback);
        } else {
            Logger2.log("MpayRoute: notifyCBGLogin : game is running，notify MpayApi");
            listener.onCbgLogin(cbgCallback);
        }
    }

    public void notifyH5Login(Activity activity, String h5Data) {
        if(listener == null) {
            Logger2.log("MpayRoute: notifyH5Login : game not start，start game");
            launchGame(activity);

            h5Login.setH5LoginPending(true, h5Data);
        } else {
            Logger2.log("MpayRoute: notifyH5Login : game is running，notify MpayApi");
            listener.onH5Login(h5Data);
        }
    }

    /**
     * Setting a listener replays any pending CBG login and then any pending H5 login, so both can
     * fire in one call, and each is cleared after delivery; a null listener only clears the
     * reference.
     */
    public void setListener(RouteListener listener) {
        this.listener = listener;
        // 待处理的CBG登录
        if(this.listener != null && cbgLogin.isCbgLoginPending()) {
            this.listener.onCbgLogin(cbgLogin.cbgCallback);
            cbgLogin.setCbgLoginPending(false, null);
        }
        // 待处理的H5登录
        if(this.listener != null && h5Login.isH5LoginPending()) {
            this.listener.onH5Login(h5Login.h5Data);
            h5Login.setH5LoginPending(false, null);
        }
    }

    /**
     * With no listener the blocked call is dropped, not queued.
     */
    public void notifyBlockedMethodCall(String methodName, Integer requestCode) {
        if (listener == null) {
            Logger2.log("MpayRoute: notifyBlockedMethodCall : game not start，ignore");
        } else {
            Logger2.log("MpayRoute: notifyBlockedMethodCall : methodName = " + methodName
                    + ", requestCode = " + requestCode);
            listener.onBlockedMethodCall(methodName, requestCode);
        }
    }

    public synchronized boolean hasPendingLogin() {
        return cbgLogin.isBlocking() || h5Login.isBlocking();
    }

    /**
     * CBG is asked first and the || short-circuits, so when CBG blocks a call the H5 state never
     * records it.
     */
    public synchronized boolean blockLoginCall(String methodName, Integer requestCode) {
        return cbgLogin.blockLoginCall(methodName, requestCode)
                || h5Login.blockLoginCall(methodName, requestCode);
    }

    /**
     * Pending CBG login plus the blocking switch for login API calls; all mutators synchronize on
     * this object.
     */
    public static final class CbgLoginState {
        private volatile boolean shouldCbgLogin = false;
        private volatile CbgLoginCallback cbgCallback = null;

        private volatile boolean blocking = false;
        private volatile BlockedCall blockedCall = null;

        private CbgLoginState() {
        }

        /**
         * Replay happens only on a true-to-false change, while holding this lock and before the
         * flag is cleared; setting false when already false replays nothing.
         */
        public synchronized void setBlocking(boolean blocking) {
            // 取消阻塞时，如果存在未执行的API调用，则执行这个调用
            // 取消阻塞之后无需缓存
            if (this.blocking && !blocking
                    && blockedCall != null) {
                MpayRouter.getInstance().notifyBlockedMethodCall(blockedCall.methodName, blockedCall.requestCode);
                blockedCall = null;
            }
            this.blocking = blocking;
        }

        public synchronized void setCbgLoginPending(boolean shouldCbgLogin, CbgLoginCallback cbgCallback) {
            Logger2.log("MpayRoute: setShouldCBGLogin to : " + shouldCbgLogin);
            this.shouldCbgLogin = shouldCbgLogin;
            this.cbgCallback = cbgCallback;
        }

        public synchronized boolean isCbgLoginPending() {
            return shouldCbgLogin;
        }

        public synchronized boolean blockLoginCall(String methodName, Integer requestCode) {
            if (!this.blocking) {
                return false;
            }
            // 只阻塞登录相关的API
            if ("authenticateUser".equals(methodName)
                    || "quickAuthenticateUser".equals(methodName)) {
                // Overwrites any earlier blocked call, so only the latest is replayed: blocking
                // authenticateUser and then quickAuthenticateUser replays only
                // quickAuthenticateUser.
                blockedCall = new BlockedCall(methodName, requestCode);
                Logger2.log("MpayRoute: CBGLogin blockCallLoginMethod : methodName = " + methodName);
                return true;
            } else {
                return false;
            }
        }

        public synchronized boolean isBlocking() {
            return blocking;
        }

        static final class BlockedCall {
            final String methodName;
            final Integer requestCode;

            public BlockedCall(String methodName, Integer requestCode) {
                this.methodName = methodName;
                this.requestCode = requestCode;
            }
        }
    }

    /**
     * Return target of a CBG login: type "1" sends the result by opening callbackUrl, type "2" by
     * starting an activity in callbackPkg; any other type does nothing.
     */
    public static final class CbgLoginCallback {
        private static final List<UrlOrigin> allowedOrigins = new ArrayList<UrlOrigin>() {{
            add(new UrlOrigin("https", "market.example"));
        }};

        private static final List<PkgSignature> allowedPackages = new ArrayList<PkgSignature>() {{
            add(new PkgSignature("com.netease.cbg", "07f55e16bef6eb8a7ca20f2cffa222ce"));
            add(new PkgSignature("com.netease.cbg.debug", "2bb1856d44af5187570f47ee7a79fac1"));
        }};


        public final String type;
        public final String reqCode;
        public final String callbackUrl;
        public final String callbackPkg;

        public CbgLoginCallback(String type, String reqCode, String callbackUrl, String callbackPkg) {
            this.type = type;
            this.reqCode = reqCode;
            this.callbackUrl = callbackUrl;
            this.callbackPkg = callbackPkg;
        }

        private static UrlOrigin parseOrigin(String url) {
            try {
                URL url1 = new URL(url);
                return new UrlOrigin(url1.getProtocol(), url1.getHost());
            } catch (MalformedURLException e) {
                Logger2.logException(e);
            }
            return null;
        }

        public static CbgLoginCallback fromIntent(Intent intent) {
            return new CbgLoginCallback(
                    BaseIntentParams.getString(intent, IntentExtraKey.CBG_TYPE),
                    BaseIntentParams.getString(intent, IntentExtraKey.CBG_REQ_CODE),
                    BaseIntentParams.getString(intent, IntentExtraKey.CBG_CALLBACK_URL),
                    BaseIntentParams.getString(intent, IntentExtraKey.CBG_CALLBACK_PKG_NAME)
            );
        }

        /**
         * A malformed entry stops parsing at that point, and the entries read before it are still
         * returned.
         */
        private static List<PkgSignature> parsePkgSignatures(JSONArray array) {
            List<PkgSignature> out = new ArrayList<>();
            if (array == null) {
                return out;
            }
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject pkgSignatureJson = array.getJSONObject(i);
                    out.add(new PkgSignature(
                            pkgSignatureJson.getString("pkg_name"),
                            pkgSignatureJson.getString("pkg_sign")));
                }
            } catch (JSONException e) {
                Logger2.logException(e);
            }
            return out;
        }

        private static boolean matchesPattern(String url, JSONArray patterns) {
            Logger2.log("MpayRoute: " + url + " \n" + patterns);
            if(patterns == null) {
                return false;
            }
            for (int i = 0; i < patterns.length(); i++) {
                String pattern = patterns.optString(i);
                if(TextUtils.isEmpty(pattern)) {
                    continue;
                }
                if (Pattern.matches(pattern, url)) {
                    return true;
                }
            }
            return false;
        }

        private static boolean isAllowedUrl(String callbackUrl, JSONArray allowedOriginsKSArray, JSONArray allowedOriginsPatternsKSArray) {
            if (TextUtils.isEmpty(callbackUrl)) {
                return false;
            }
            UrlOrigin urlOrigin = parseOrigin(callbackUrl);
            if (urlOrigin == null || !urlOrigin.isValid()) {
                return false;
            }

            if(parseOrigins(allowedOriginsKSArray).contains(urlOrigin)) {
                return true;
            }

            return matchesPattern(String.format("%s://%s", urlOrigin.protocol, urlOrigin.host), allowedOriginsPatternsKSArray);
        }

        /**
         * As with package signatures, the first malformed string or URL ends parsing, and the
         * origins read before it are kept.
         */
        private static List<UrlOrigin> parseOrigins(JSONArray allowOrigins) {
            List<UrlOrigin> out = new ArrayList<>();
            if (allowOrigins == null) {
                return out;
            }
            try {
                for (int i = 0; i < allowOrigins.length(); i++) {
                    String s = allowOrigins.getString(i);
                    URL url = new URL(s);
                    out.add(new UrlOrigin(url.getProtocol(), url.getHost()));
                }
            } catch (JSONException | MalformedURLException e) {
                Logger2.logException(e);
            }
            return out;
        }

        /**
         * A loginResult of 4 sends code "1" with message "cancel"; any other value sends "2" with
         * "fail".
         */
        public void returnLoginCancel(Activity activity, int loginResult, String message) {
            boolean isCancel = loginResult == 4;

	    String thirdCode = isCancel ? "1" : "2";
            try {
                String thirdMsg = isCancel ? "cancel" : "fail";
                if ("1".equals(type)) {
                    // The code and message are appended as query parameters to the original
                    // callback URL, keeping any parameters it already had.
                    String callbackUrl = Uri.parse(this.callbackUrl)
                            .buildUpon()
                            .appendQueryParameter("mpay_third_code", thirdCode)
                            .appendQueryParameter("mpay_third_msg", thirdMsg)
                            .build()
                            .toString();
                    UiUtils.openUrl(activity, callbackUrl);
                } else if ("2".equals(type)) {
                    // Explicit intent to UrsLoginActivity inside callbackPkg; NEW_TASK is added
                    // because the target runs in another app.
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName(callbackPkg, "com.netease.cbg.urssdk.ui.activity.UrsLoginActivity");
                    intent.putExtra("req_code", reqCode);
                    intent.putExtra("cross_app_type", "mpay_auth_login_callback");
                    intent.putExtra("mpay_third_code", thirdCode);
                    intent.putExtra("mpay_third_msg", thirdMsg);
                    HookManager.startActivity(activity, intent);
                }
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }

        /**
         * Same two routes as returnLoginCancel, with code "0", message "ok", and the token as
         * mpay_user_ticket.
         */
        public void returnLoginSuccess(Activity activity, String token) {
            try {
                if ("1".equals(type)) {
                    String callbackUrl = Uri.parse(this.callbackUrl)
                            .buildUpon()
                            .appendQueryParameter("mpay_third_code", "0")
                            .appendQueryParameter("mpay_third_msg", "ok")
                            .appendQueryParameter("mpay_user_ticket", token)
                            .build()
                            .toString();
                    UiUtils.openUrl(activity, callbackUrl);
                } else if ("2".equals(type))
                {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName(callbackPkg, "com.netease.cbg.urssdk.ui.activity.UrsLoginActivity");
                    intent.putExtra("req_code", reqCode);
                    intent.putExtra("cross_app_type", "mpay_auth_login_callback");
                    intent.putExtra("mpay_third_code", "0");
                    intent.putExtra("mpay_third_msg", "ok");
                    intent.putExtra("mpay_user_ticket", token);
                    HookManager.startActivity(activity, intent);
                }
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }

        /**
         * Writes the same four keys that fromIntent reads, so the callback can be rebuilt from
         * these extras.
         */
        public void saveToBundle(Bundle bundle) {
            BaseIntentParams.putString(bundle, IntentExtraKey.CBG_TYPE, type);
            BaseIntentParams.putString(bundle, IntentExtraKey.CBG_REQ_CODE, reqCode);
            BaseIntentParams.putString(bundle, IntentExtraKey.CBG_CALLBACK_URL, callbackUrl);
            BaseIntentParams.putString(bundle, IntentExtraKey.CBG_CALLBACK_PKG_NAME, callbackPkg);
        }

        public boolean isUrlCallback() {
            return "1".equals(type);
        }

        /**
         * Only checks that the target can be reached (a parseable URL, or an installed package),
         * not that it is allowed; isAuthorized does that check.
         */
        public boolean isAvailable(Context context) {
            if ("1".equals(type)) {
                if (TextUtils.isEmpty(callbackUrl)) {
                    return false;
                }
                if (parseOrigin(callbackUrl) == null) {
                    return false;
                }
                return true;
            } else if ("2".equals(type)) {
                if (TextUtils.isEmpty(callbackPkg)) {
                    return false;
                }
                return AppInstallUtil.isPackageInstalled(context, callbackPkg);
            }
            return false;
        }

        /**
         * Type "1" is checked against the origin lists; type "2" needs the package to be listed,
         * installed and signed with the listed signature.
         */
        public boolean isAuthorized(Context ctx, JSONArray allowedAppsKSArray, JSONArray allowedOriginsKSArray, JSONArray allowedOriginsPatternsKSArray) {
            if ("1".equals(type)) {
                return isAllowedUrl(callbackUrl, allowedOriginsKSArray, allowedOriginsPatternsKSArray);
            } else if ("2".equals(type)) {
                if (TextUtils.isEmpty(callbackPkg)) {
                    return false;
                }
                List<PkgSignature> allowedApps = parsePkgSignatures(allowedAppsKSArray);
                for (PkgSignature pkgSignature : allowedApps) {
                    if (TextUtils.equals(callbackPkg, pkgSignature.pkgName)) {
                        // The signature is checked only when the package is installed.
                        boolean isInstalled = AppInstallUtil.isPackageInstalled(ctx, callbackPkg);
                        boolean hasSignature = isInstalled && AppInstallUtil.hasSignature(ctx, callbackPkg, pkgSignature.pkgSign);
                        Logger2.log("MpayRoute: " + isInstalled + " " + hasSignature);
                        // 只校验第一个包名匹配的条目
                        return isInstalled && hasSignature;
                    }
                }
                return false;
            }
            return false;
        }

        /**
         * One allow-list entry pairing a package name with the signature value expected for it.
         */
        private static final class PkgSignature {
            private final String pkgName;
            private final String pkgSign;

            public PkgSignature(String pkgName, String pkgSign) {
                this.pkgName = pkgName;
                this.pkgSign = pkgSign;
            }
        }

        /**
         * Origin compared by value in isAllowedUrl's contains call; no hashCode override is
         * present, so it is only compared through equals.
         */
        private static final class UrlOrigin {
            private final String protocol;
            private final String host;

            public UrlOrigin(final String protocol, final String host) {
                this.protocol = protocol;
                this.host = host;
            }

            boolean isValid() {
                return !TextUtils.isEmpty(protocol)
                        && !TextUtils.isEmpty(host);
            }

            @Override
            public boolean equals(final Object o) {
                if (this == o) {
                    return true;
                }
                if (o == null || getClass() != o.getClass()) {
                    return false;
                }

                final UrlOrigin that = (UrlOrigin) o;

                // True only when both protocol and host are equal by case-sensitive, null-safe
                // comparison.
                return !(!TextUtils.equals(protocol, that.protocol)
                        || !TextUtils.equals(host, that.host));
            }
        }
    }

    /**
     * Same pending-login and blocking logic as CbgLoginState, but for H5 data, plus a relogin flag
     * and a check for a held call.
     */
    public static final class H5LoginState {
        private volatile boolean shouldH5Login = false;
        private volatile String h5Data = null;

        private volatile boolean blocking = false;
        private volatile BlockedCall blockedCall = null;
        /** The H5 login in hand came back after logging in again (its page opens a little later). */
        private volatile boolean relogin = false;

        private H5LoginState() {
        }

        /**
         * Not synchronized; the volatile field alone gives readers the latest value.
         */
        public boolean isRelogin() {
            return relogin;
        }

        public void setRelogin(boolean relogin) {
            this.relogin = relogin;
        }

        public synchronized void setBlocking(boolean blocking) {
            // 取消阻塞时，如果存在未执行的API调用，则执行这个调用
            // 取消阻塞之后无需缓存
            if (this.blocking && !blocking
                    && blockedCall != null) {
                MpayRouter.getInstance().notifyBlockedMethodCall(blockedCall.methodName, blockedCall.requestCode);
                blockedCall = null;
            }
            this.blocking = blocking;
        }

        public synchronized void setH5LoginPending(boolean shouldH5Login, String data) {
            Logger2.log("MpayRoute: setShouldH5Login to : " + shouldH5Login);
            this.shouldH5Login = shouldH5Login;
            this.h5Data = data;
        }

        public synchronized boolean isH5LoginPending() {
            return shouldH5Login;
        }

        public synchronized boolean blockLoginCall(String methodName, Integer requestCode) {
            if (!this.blocking) {
                return false;
            }
            // 只阻塞登录相关的API
            if ("authenticateUser".equals(methodName)
                    || "quickAuthenticateUser".equals(methodName)) {
                blockedCall = new BlockedCall(methodName, requestCode);
                Logger2.log("MpayRoute: H5Login blockCallLoginMethod : methodName = " + methodName);
                return true;
            } else {
                return false;
            }
        }

        public synchronized boolean isBlocking() {
            return blocking;
        }

        /**
         * Lets callers see whether a login call is waiting to be replayed when blocking is turned
         * off.
         */
        public synchronized boolean hasBlockedCall() {
            return blockedCall != null;
        }

        static final class BlockedCall {
            final String methodName;
            final Integer requestCode;

            public BlockedCall(String methodName, Integer requestCode) {
                this.methodName = methodName;
                this.requestCode = requestCode;
            }
        }
    }

    /***
     * 大神角色登录的状态，仅包含是否进行大神角色登录
     */
    public static final class DaShenLoginState {
        private volatile boolean shouldDaShenLogin = false;

        private DaShenLoginState() {
        }

        public void setShouldDaShenLogin(boolean shouldDaShenLogin) {
            Logger2.log("MpayRoute: setShouldDaShenLogin to : " + shouldDaShenLogin);
            this.shouldDaShenLogin = shouldDaShenLogin;
        }

        public boolean isShouldDaShenLogin() {
            return shouldDaShenLogin;
        }
    }

    /**
     * Implemented by the game side; each notify method calls it directly when it is set, and
     * otherwise the request waits in the state objects.
     */
    interface RouteListener {
        void onDaShenLogin();
        void onCbgLogin(CbgLoginCallback cbgCallback);
        void onH5Login(String h5Data);
        void onBlockedMethodCall(String methodName, Integer requestCode);
    }
}
