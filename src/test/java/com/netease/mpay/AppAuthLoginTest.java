package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.blizzard.mobile.auth.MobileAuth;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.netease.dtws.douyinapi.DouYinEntryActivity;
import com.netease.dtws.wxapi.WXPayEntryActivity;
import com.netease.dtws.yxapi.YXEntryActivity;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.server.MpayUserApiStandIn;
import com.mostone.open.sdk.MConfigure;
import com.netease.mpay.widget.ActivityTracker;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.api.YXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/**
 * Logins that hand off to another app (WeChat, Yixin, Douyin, Weibo, MoWang; Battle.net's login
 * page): the channel opens its screen, the app is asked, its answer comes back to the game's
 * callback activity (or the screen), and the code it carries is logged in at the mpay server
 * stand-in (or, for the game's getCredentials, handed to the game).
 */
@RunWith(RobolectricTestRunner.class)
public class AppAuthLoginTest extends MpayStandInCase {
    private final User[] user = new User[1];
    private final Object[] credentials = new Object[1];
    private final GetCredentialsCallback credentialsCallback = new GetCredentialsCallback() {
        @Override
        public void onSuccess(Map<String, String> got) {
            credentials[0] = got;
        }

        @Override
        public void onFail(GetCredentialsErrCode errCode) {
            credentials[0] = errCode;
        }
    };

    /** The game set up with the SDK value of the channel (synced from the server, which offers it), the app of that package installed. */
    private MpayConfig withApp(int channelType, String appPackage, String sdkValue) throws Exception {
        MpayServerStandIn.addLoginChannel(channelType, appPackage);
        MpayConfig config = initAndSync(game);
        Bundle meta = new Bundle();
        meta.putString("MPAY_SDK_" + channelType, sdkValue);
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
        PackageInfo app = new PackageInfo();
        app.packageName = appPackage;
        shadowOf(game.getPackageManager()).installPackage(app);
        return config;
    }

    /** The installed app's screen that its launcher opens. */
    private void withLauncher(ComponentName screen) throws Exception {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(screen);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(screen, launcher);
    }

    private void openChannel(MpayConfig config, int channelType) {
        LoginManager.getInstance().startLoginChannelWithParams(game, new AuthCallbackIntent(new BaseIntentParams.AccountParams("g1", "login", config),
                new AuthenticationCallback() {
                    @Override
                    public void onLoginSuccess(User u) {
                        user[0] = u;
                    }
                }, null, false), new LoginManager.LoginChannelParams(channelType, false, false), 30, null);
    }

    /** The login shell the game opened, shown: its first focus sends the request to the app. */
    private MpayLoginActivity shown() throws Exception {
        Intent started = nextStarted(game);
        assertEquals(MpayLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MpayLoginActivity.class, started).setup().windowFocusChanged(true).get();
    }

    /** WeChat answers the request's state with a code, to the callback the request named. */
    private void weixinAnswers(MpayLoginActivity shell, String code) {
        Intent toWeixin = shadowOf(shell).getNextStartedActivity();
        assertNotNull("WeChat was not asked", toWeixin);
        assertEquals("com.tencent.mm", toWeixin.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req(toWeixin.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = req.state;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = game.getPackageName();
        answer.targetClassName = req.options.callbackClassName;
        answer.content = "weixin://sendresp?appid=wx-app-1";
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(game, answer);
        Intent callback = shadowOf(game).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), callback.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, callback).setup();
        // the broadcast code is handled a second after it came
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Douyin answers the request's state with a code, to the caller's entry. */
    private void douyinAnswers(MpayLoginActivity shell, String code) {
        Intent toDouyin = shadowOf(shell).getNextStartedActivity();
        assertNotNull("Douyin was not asked", toDouyin);
        assertEquals("dy-key-1", toDouyin.getStringExtra(DouYinOpenApiFactory.EXTRA_CLIENT_KEY));
        Intent callback = new Intent().setClassName(game, toDouyin.getStringExtra(DouYinOpenApiFactory.EXTRA_CALLER_ENTRY))
                .putExtra(DouYinOpenApiFactory.EXTRA_TYPE, Authorization.TYPE)
                .putExtra(DouYinOpenApiFactory.EXTRA_ERROR_CODE, 0)
                .putExtra(DouYinOpenApiFactory.EXTRA_AUTH_CODE, code)
                .putExtra(DouYinOpenApiFactory.EXTRA_STATE, toDouyin.getStringExtra(DouYinOpenApiFactory.EXTRA_STATE));
        assertEquals(DouYinEntryActivity.class.getName(), callback.getComponent().getClassName());
        Robolectric.buildActivity(DouYinEntryActivity.class, callback).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Yixin login: the Yixin app, asked through its launcher, answers the request's transaction
     * with a code to the game's Yixin callback; the code is logged in and the account reaches the game.
     */
    @Test
    public void yixinCodeLogsInAndTheAccountReachesTheGame() throws Exception {
        MpayConfig config = withApp(19, "im.yixin", "yx-app-1");
        withLauncher(new ComponentName("im.yixin", "im.yixin.Main"));
        String code = MpayUserApiStandIn.issueAppCode("yixin", "yx-user-1");
        openChannel(config, 19);
        MpayLoginActivity shell = shown();

        Intent toYixin = shadowOf(shell).getNextStartedActivity();
        assertNotNull("Yixin was not asked", toYixin);
        assertEquals("yx-app-1", toYixin.getStringExtra(YXAPIFactory.EXTRA_APP_ID));
        Intent callback = new Intent().setClassName(game, game.getPackageName() + ".yxapi.YXEntryActivity")
                .putExtra(YXAPIFactory.EXTRA_TYPE, SendAuthToYX.TYPE)
                .putExtra(YXAPIFactory.EXTRA_ERR_CODE, 0)
                .putExtra(YXAPIFactory.EXTRA_CODE, code)
                .putExtra(YXAPIFactory.EXTRA_TRANSACTION, toYixin.getStringExtra(YXAPIFactory.EXTRA_TRANSACTION));
        Robolectric.buildActivity(YXEntryActivity.class, callback).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(user);

        assertEquals(code, MpayServerStandIn.lastParams("/api/users/login/yixin/auth").get("code"));
        assertEquals("yixin-yx-user-1", user[0].uid);
        assertEquals(19, user[0].loginType);
        assertTrue(shell.isFinishing());
    }

    /** WeChat login: WeChat's code, handed back to the game's WeChat callback, is logged in and the account reaches the game. */
    @Test
    public void weixinCodeLogsInAndTheAccountReachesTheGame() throws Exception {
        openChannel(withApp(9, "com.tencent.mm", "wx-app-1"), 9);
        MpayLoginActivity shell = shown();
        String code = MpayUserApiStandIn.issueAppCode("weixin", "wx-user-1");
        weixinAnswers(shell, code);
        waitFor(user);

        assertEquals(code, MpayServerStandIn.lastParams("/api/users/login/weixin/auth").get("code"));
        assertEquals("weixin-wx-user-1", user[0].uid);
        assertEquals(9, user[0].loginType);
        assertTrue(shell.isFinishing());
    }

    /** Douyin login: Douyin's code, handed back to the game's Douyin callback, is logged in and the account reaches the game. */
    @Test
    public void douyinCodeLogsInAndTheAccountReachesTheGame() throws Exception {
        openChannel(withApp(21, DouYinOpenApiFactory.DOUYIN_PACKAGE, "dy-key-1"), 21);
        MpayLoginActivity shell = shown();
        String code = MpayUserApiStandIn.issueAppCode("douyin", "dy-user-1");
        douyinAnswers(shell, code);
        waitFor(user);

        assertEquals(code, MpayServerStandIn.lastParams("/api/users/login/douyin/auth").get("code"));
        assertEquals("douyin-dy-user-1", user[0].uid);
        assertEquals(21, user[0].loginType);
        assertTrue(shell.isFinishing());
    }

    /** A code WeChat's app did not issue (Douyin's app did) is refused: the screen shows the server's reason and no account reaches the game. */
    @Test
    public void weixinCodeNotIssuedByWeixinIsRefused() throws Exception {
        openChannel(withApp(9, "com.tencent.mm", "wx-app-1"), 9);
        MpayLoginActivity shell = shown();
        weixinAnswers(shell, MpayUserApiStandIn.issueAppCode("douyin", "dy-user-1"));

        // the refusal is shown half a second after it came
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == null
                || ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_message) == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("the weixin code is not valid",
                ((TextView) alert.findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        assertNull(user[0]);
        assertFalse(shell.isFinishing());
    }

    /** The game's getCredentials for WeChat: WeChat's code goes to the game as it is, no login. */
    @Test
    public void weixinCredentialsHandTheCodeToTheGame() throws Exception {
        withApp(9, "com.tencent.mm", "wx-app-1");
        new MpayApi(game, "g1", "login").getCredentials(9, credentialsCallback);
        MpayLoginActivity shell = shown();
        weixinAnswers(shell, "WXCODE2");
        waitFor(credentials);

        assertEquals("WXCODE2", ((Map<?, ?>) credentials[0]).get("code"));
        assertTrue(shell.isFinishing());
    }

    /** The getCredentials page the user is back on before WeChat's code comes still hands the code to the game. */
    @Test
    public void weixinCredentialsCodeAfterThePageResumedReachesTheGame() throws Exception {
        withApp(9, "com.tencent.mm", "wx-app-1");
        new MpayApi(game, "g1", "login").getCredentials(9, credentialsCallback);
        MpayLoginActivity shell = Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(game)).setup()
                .windowFocusChanged(true).pause().resume().get();
        weixinAnswers(shell, "WXCODE3");
        waitFor(credentials);

        assertEquals("WXCODE3", ((Map<?, ?>) credentials[0]).get("code"));
    }

    /** The game's getCredentials for Douyin: Douyin's code goes to the game as it is, no login. */
    @Test
    public void douyinCredentialsHandTheCodeToTheGame() throws Exception {
        withApp(21, DouYinOpenApiFactory.DOUYIN_PACKAGE, "dy-key-1");
        new MpayApi(game, "g1", "login").getCredentials(21, credentialsCallback);
        MpayLoginActivity shell = shown();
        douyinAnswers(shell, "DYCODE2");
        waitFor(credentials);

        assertEquals("DYCODE2", ((Map<?, ?>) credentials[0]).get("code"));
        assertTrue(shell.isFinishing());
    }

    /**
     * The game's login page opened after the companion app's startlogin link, the app installed
     * with its page for its login link: the page opens the app's channel, whose screen hands the
     * app the server's pre-auth token by that link. The screen, and the loginPage under it.
     */
    private MpayLoginActivity companionAppAsked(MpayLoginActivity[] loginPage) throws Exception {
        withApp(24, "com.netease.gl", "gl-1");
        storeDevice(true);
        ComponentName glLogin = new ComponentName("com.netease.gl", "com.netease.gl.AuthLogin");
        IntentFilter glLink = new IntentFilter(Intent.ACTION_VIEW);
        glLink.addCategory(Intent.CATEGORY_DEFAULT);
        glLink.addDataScheme("neteaseglauthlogin");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(glLogin);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(glLogin, glLink);
        ActivityTracker.getInstance().reset(null);
        Robolectric.buildActivity(MpayRouteActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mpay://route/mpay/login/dashen?action=startlogin"))).setup();

        new MpayApi(game, "g1", "login").login(new AuthenticationCallback() {
            @Override
            public void onLoginSuccess(User u) {
                user[0] = u;
            }
        });
        loginPage[0] = Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(game)).setup().get();
        return Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(loginPage[0])).setup().windowFocusChanged(true).get();
    }

    /** The token the app's link carries. */
    private static String tokenToApp(MpayLoginActivity shell) {
        Uri toApp = shadowOf(shell).getNextStartedActivity().getData();
        assertEquals("neteaseglauthlogin", toApp.getScheme());
        return toApp.getQueryParameter("access_token");
    }

    /** The app's finishlogin link, with the answer of its user; it is handled a second after it came. */
    private static void appAnswers(boolean confirmed) {
        Robolectric.buildActivity(MpayRouteActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mpay://route/mpay/login/dashen?action=finishlogin&code=" + confirmed))).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Companion-app login: the app's startlogin link makes the game's next login page open its
     * channel, which hands the app a pre-auth token by the app's link; the app's finishlogin link
     * then logs in the account the app's user confirmed that token for.
     */
    @Test
    public void companionAppLinksLogInTheAccountItsUserConfirmed() throws Exception {
        MpayLoginActivity[] loginPage = new MpayLoginActivity[1];
        MpayLoginActivity shell = companionAppAsked(loginPage);
        String token = tokenToApp(shell);
        assertNotNull("no token for the app", token);

        MpayUserApiStandIn.confirmPreauthToken(token, "gl-user@163.com");
        appAnswers(true);
        for (int i = 0; i < 500 && !shell.isFinishing(); i++) {
            idle();
        }
        shadowOf(loginPage[0]).receiveResult(shell.getIntent(), shadowOf(shell).getResultCode(), shadowOf(shell).getResultIntent());
        waitFor(user);

        assertEquals(token, MpayServerStandIn.lastParams("/api/users/login/urs_token_login").get("access_token"));
        assertTrue(user[0].uid.startsWith("urs-"));
        assertEquals(24, user[0].loginType);
    }

    /** The app's user refuses: the screen says the login failed and logs nothing in; its retry asks the app again. */
    @Test
    public void companionAppRefusalShowsTheFailureAndRetryAsksAgain() throws Exception {
        MpayLoginActivity shell = companionAppAsked(new MpayLoginActivity[1]);
        tokenToApp(shell);
        appAnswers(false);

        Dialog alert = alertDialog();
        assertEquals(PluginHelper.getString(shell, R.string.netease_mpay__login_failed),
                ((TextView) alert.findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        assertNull(MpayServerStandIn.lastParams("/api/users/login/urs_token_login"));
        click(alert.findViewById(R.id.netease_mpay__alert_positive));
        assertNotNull(tokenToApp(shell));
        assertFalse(shell.isFinishing());
    }

    /** The Weibo app, asked for a result by the shell, hands back its user and an access token. */
    private static void weiboAnswers(MpayLoginActivity shell, String uid, String token) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.IntentForResult toWeibo = shadowOf(shell).getNextStartedActivityForResult();
        assertNotNull("Weibo was not asked", toWeibo);
        assertEquals("wb-key-1", toWeibo.intent.getStringExtra("appKey"));
        shadowOf(shell).receiveResult(toWeibo.intent, Activity.RESULT_OK, new Intent().putExtra("uid", uid).putExtra("access_token", token));
    }

    /**
     * Weibo login: a token Weibo issued to another user is refused at the server and the screen
     * offers a retry, which asks the Weibo app again; the token Weibo issued to the user it hands
     * back logs that user in and the account reaches the game.
     */
    @Test
    public void weiboTokenOfItsUserLogsInAndAnotherIsRefused() throws Exception {
        MpayConfig config = withApp(3, WBAPIFactory.WEIBO_PACKAGE, "wb-key-1");
        withLauncher(new ComponentName(WBAPIFactory.WEIBO_PACKAGE, "com.sina.weibo.Main"));
        openChannel(config, 3);
        MpayLoginActivity shell = shown();
        weiboAnswers(shell, "wb-user-1", WBAPIFactory.issueToken("wb-user-2"));

        Dialog alert = alertDialog();
        assertEquals("weibo did not authorize this login", ((TextView) alert.findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        assertNull(user[0]);
        click(alert.findViewById(R.id.netease_mpay__alert_positive));
        weiboAnswers(shell, "wb-user-1", WBAPIFactory.issueToken("wb-user-1"));
        waitFor(user);

        assertEquals("weibo-wb-user-1", user[0].uid);
        assertEquals(3, user[0].loginType);
        assertTrue(shell.isFinishing());
    }

    /** The game set up Battle.net with its region; the channel opened, the shell asks for the region's login page. */
    private MpayLoginActivity battleNetPageAsked() throws Exception {
        MpayServerStandIn.addLoginChannel(18, "Battle.net");
        MpayConfig config = initAndSync(game);
        Bundle meta = new Bundle();
        meta.putString("MPAY_SDK_18", "bnet-1");
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
        ComponentName page = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(page);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(page, view);
        MpayApp.initBattleNet(game, "{\"appID\":\"bnet-app\",\"urlScheme\":\"bnet-game\",\"regions\":[{\"regionId\":\"CN\","
                + "\"tassadarURL\":\"https://login.battle.example/login\",\"accountCreationURL\":\"https://login.battle.example/create\"}]}");
        openChannel(config, 18);
        return shown();
    }

    /** The login page hands the shell back an account and a token. */
    private static void battleNetPageAnswers(MpayLoginActivity shell, String accountId, String token) {
        ShadowActivity.IntentForResult toPage = shadowOf(shell).getNextStartedActivityForResult();
        assertNotNull("the login page was not opened", toPage);
        assertEquals("https://login.battle.example/login", toPage.intent.getDataString());
        shadowOf(shell).receiveResult(toPage.intent, Activity.RESULT_OK, new Intent().putExtra("account_id", accountId).putExtra("auth_token", token));
    }

    /** Battle.net login: the token Battle.net issued to the page's account logs that account in and it reaches the game, whose user centre takes the session the login left. */
    @Test
    public void battleNetTokenLogsInTheAccountItWasIssuedTo() throws Exception {
        MpayLoginActivity shell = battleNetPageAsked();
        battleNetPageAnswers(shell, "bnet-acc-1", MobileAuth.issueToken("bnet-acc-1"));
        waitFor(user);

        assertEquals("battle_net-bnet-acc-1", user[0].uid);
        assertEquals(18, user[0].loginType);
        assertTrue(shell.isFinishing());

        new MpayApi(game, "g1", "login").showUserDialog(new AuthenticationCallback() {
        });
        MpayUserCenterActivity centre = Robolectric.buildActivity(MpayUserCenterActivity.class, nextStarted(game)).setup().get();
        assertEquals(View.VISIBLE, shown(centre, R.id.netease_mpay__user_center_loaded).getVisibility());
    }

    /** A token Battle.net did not issue is refused at the server: the screen says so and logs nothing in. */
    @Test
    public void battleNetTokenItDidNotIssueIsRefused() throws Exception {
        MpayLoginActivity shell = battleNetPageAsked();
        battleNetPageAnswers(shell, "bnet-acc-1", "bnet-forged");

        Dialog alert = alertDialog();
        assertEquals("battle_net did not authorize this login", ((TextView) alert.findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        assertNull(user[0]);
        assertFalse(shell.isFinishing());
    }

    /**
     * MoWang login: without the MoWang app the channel says it is not installed; with it, the code
     * the app issued to its user logs that user in and the account reaches the game.
     */
    @Test
    public void moWangAppsCodeLogsInItsUserAndWithoutTheAppTheChannelSaysSo() throws Exception {
        MpayServerStandIn.addLoginChannel(23, "MoWang");
        MpayConfig config = initAndSync(game);
        Bundle meta = new Bundle();
        meta.putString("MPAY_SDK_23", "mo-app-1");
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
        openChannel(config, 23);
        assertEquals(game.getString(R.string.netease_mpay__login_err_mowang_not_installed), nextAlert());
        assertNull(shadowOf(game).getNextStartedActivity());

        MConfigure.installApp("mo-user-1");
        try {
            openChannel(config, 23);
            MpayLoginActivity shell = shown();
            waitFor(user);

            assertEquals("mostone-mo-user-1", user[0].uid);
            assertEquals(23, user[0].loginType);
            assertTrue(shell.isFinishing());
        } finally {
            MConfigure.installApp(null);
        }
    }
}
