/*
 * End-to-end checks of what GameClient's launch brings up. startGame starts the launcher entry and
 * subscribes to unisdk's extend-func messages, collecting them into toGame. Each test then drives
 * the SDK through property calls and ntExtendFunc and watches dialogs, started activities and the
 * local servers. startGame must run before anything that uses game or toGame. tearDown runs the
 * activity down, ends the anti-addiction session and stops the servers so that static state does
 * not carry into the next test. until polls a condition while idling the main looper.
 */
package com.netease.dtws0mobilecfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.MmkvStore;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.live.activity.VoiceLiveActivity;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.storage.AccountStore;
import com.netease.neox.EngineHost;
import com.netease.ntunisdk.CcBroadcastCallbackActivity;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.stub.AasServer;
import com.netease.payconfirm.server.ConfirmServerStandIn;

import meltefen.AppContextHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the game's start (its launcher entry, then the game's own calls) leaves running. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.neox", "com.tencent.mmkv"}, shadows = {EngineHost.NativeActivityShadow.class,
        EngineHost.NeoXClientShadow.class, EngineHost.PluginMediaShadow.class,
        EngineHost.PluginNGPushShadow.class, EngineHost.CCPlayerShadow.class, MmkvStore.class})
public class GameSdksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // A copy-on-write list lets calls() and the assertions iterate over the messages while entries
    // are being added, even if the listener adds them from another thread.
    private final List<JSONObject> toGame = new CopyOnWriteArrayList<>();
    // Set by startGame and dereferenced by tearDown, so every test has to call startGame.
    private ActivityController<GameClient> game;
    // Only the real-name test creates a server; it stays null in the other tests, which is why
    // tearDown checks it.
    private AasServer aas;

    @After
    public void tearDown() {
        // The activity is taken through pause, stop and destroy in lifecycle order before the
        // SDK-level cleanup below runs.
        game.pause().stop().destroy();
        // AntiAddiction is reached through getInstance, so its game session is ended explicitly
        // instead of being left for the next test.
        AntiAddiction.getInstance().onGameQuit();
        if (aas != null) {
            aas.stop();
        }
        // Called in every test, including tests that never started these servers.
        MpayServerStandIn.stop();
        ConfirmServerStandIn.clear();
    }

    /** The launcher starts the game's screen; the game listens to unisdk. */
    private GamerInterface startGame() {
        // No live screen of an earlier test is in front.
        AppContextHolder.setCurrentActivity(null);
        // setClass targets GameClient directly, whereas GameClientStart resolves the entry through
        // the package manager.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, GameClient.class);
        game = Robolectric.buildActivity(GameClient.class, launch).setup();
        GamerInterface sdk = SdkMgr.getInst();
        // The listener is registered after setup, so only messages the SDK sends from this point
        // on reach toGame.
        sdk.setExtendFuncListener(json -> {
            try {
                toGame.add(new JSONObject(json));
            } catch (Exception e) {
                // A message that is not a JSON object makes the listener throw instead of being
                // silently dropped.
                throw new IllegalStateException(e);
            }
        });
        return sdk;
    }

    // Builds the extend-func JSON that sends a live call through ccVideoLiveConvertor on
    // cc_broadcast_live. For example, live("openSDK") gives an object with those two values plus
    // func set to openSDK.
    private static String live(String func) throws Exception {
        return new JSONObject().put("methodId", "ccVideoLiveConvertor").put("channel", "cc_broadcast_live")
                .put("func", func).toString();
    }

    // Returns the messages received so far whose methodId equals the one given, as JSON strings in
    // arrival order.
    private List<String> calls(String methodId) {
        List<String> found = new ArrayList<>();
        for (JSONObject json : toGame) {
            if (methodId.equals(json.optString("methodId"))) {
                found.add(json.toString());
            }
        }
        return found;
    }

    // Checks the condition and, for as long as it is false, does three things. It fails once 10
    // seconds have passed, idles the main looper so that posted work runs, and sleeps 20 ms. A
    // condition that is already true returns at once without idling.
    private static void until(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aRealNamePageLeftUnansweredIsClosedWhenTheGameResumes() throws Exception {
        // The server knows the game g-aas and a player who has no real name, so logging in as that
        // player is what brings up the anti-addiction prompt.
        aas = new AasServer("g-aas", "k-secret");
        aas.addPlayerWithoutRealname("u-anon");
        GamerInterface sdk = startGame();
        sdk.setPropStr("JF_GAMEID", "g-aas");
        sdk.setPropStr("JF_LOG_KEY", "k-secret");
        // Points the SDK's anti-addiction requests at the local server's host.
        sdk.setPropStr("UNISDK_JF_GAS3_URL", aas.getHost());
        sdk.setPropStr("JF_LOGIN_AAS_VERSION", "v3");
        sdk.setFeature("FEATURE_HAS_REALNAME_DIALOG", true);
        sdk.ntInit(null);
        String login = new JSONObject().put("aid", "7").put("sdkuid", "u-anon").toString();
        // The login JSON is handed over as UTF-8 bytes, Base64-encoded without line wraps.
        sdk.setPropStr("UNISDK_LOGIN_JSON", Base64.encodeToString(login.getBytes("UTF-8"), Base64.NO_WRAP));
        sdk.setPropStr("UIN", "u-anon");
        sdk.ntLogin();
        sdk.ntExtendFunc("{\"methodId\":\"roleEnter\"}");

        // The anti-addiction's "go real-name" asks the game for its real-name page.
        until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button's id is looked up by resource name in the app's package.
        int verify = app.getResources().getIdentifier("noah_game__aas_confirm", "id", app.getPackageName());
        dialog.findViewById(verify).performClick();
        until(() -> calls("showRealnameDialog").size() == 1);
        // A second click while the page is still unanswered must not ask the game again, so the
        // count stays at 1.
        dialog.findViewById(verify).performClick();
        assertEquals(1, calls("showRealnameDialog").size());

        // The page covers the game and the player comes back without an answer: a while after the
        // game's resume the channel counts the page as closed, and "go real-name" asks again.
        game.pause().stop().restart().resume();
        // Half a second of looper time lets the delayed close that follows the resume run before
        // the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        dialog.findViewById(verify).performClick();
        until(() -> calls("showRealnameDialog").size() == 2);
    }

    @Test
    public void theGameHearsTheAnswersToItsCallsNotTheCallsThemselves() throws Exception {
        GamerInterface sdk = startGame();
        sdk.ntExtendFunc("{\"methodId\":\"roleEnter\"}");
        sdk.ntExtendFunc("{\"methodId\":\"queryAASLeftTime\"}");
        // roleEnter sends nothing back to the game. Only queryAASLeftTime's answer arrives, and it
        // carries a result field.
        assertEquals(1, toGame.size());
        assertEquals("queryAASLeftTime", toGame.get(0).getString("methodId"));
        assertTrue(toGame.get(0).has("result"));
    }

    @Test
    public void theGamesLiveCallStartsTheLiveSdkAndAlipaysReturnLinkBringsTheRealNameScreenBack() throws Exception {
        GamerInterface sdk = startGame();
        // openSDK must initialise the live SDK and report state 1 on the same channel. With no
        // liveType set, it starts LiveSettingActivity.
        sdk.ntExtendFunc(live("openSDK"));
        assertTrue(CCRecordLiveSDKMgr.getInstance().hasInitSDK());
        assertEquals("openSDK", toGame.get(0).getString("func"));
        assertEquals("1", toGame.get(0).getString("state"));
        assertEquals("cc_broadcast_live", toGame.get(0).getString("channel"));
        assertEquals(LiveSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Alipay opens the return link the real-name certify named.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ccrlsdk://zhimaauth/content?biz_no=b1"));
        ActivityInfo target = app.getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(CcBroadcastCallbackActivity.class.getName(), target.name);
        // The callback activity finishes during onCreate and forwards to ZhimaAuthActivity.
        assertTrue(Robolectric.buildActivity(CcBroadcastCallbackActivity.class, link).create().get().isFinishing());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(ZhimaAuthActivity.class.getName(), back.getComponent().getClassName());
        // Masking with both flags checks that CLEAR_TOP and SINGLE_TOP are both set, whatever
        // other flags the intent has. Under those flags an existing ZhimaAuthActivity on top is
        // reused rather than stacked again.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                back.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Test
    public void aPcOrderIsPulledAndConfirmedOverTheGame() throws Exception {
        // The server has to be running before MpayApi is initialised with its URL.
        MpayServerStandIn.start();
        startGame();
        // The device and account an earlier login stored; the game inits mpay with its server.
        Device device = new Device(game.get(), "g-pc");
        device.deviceId = "d-pc";
        AccountStore store = new AccountStore(game.get(), "g-pc");
        store.getLoginStore().saveDeviceInfo(device);
        Account account = new Account();
        account.uid = "u-pc";
        account.name = "u-pc";
        store.accounts().save(account, "login", true);
        new MpayApi(game.get(), "g-pc", "netease").init(new MpayConfig(MpayServerStandIn.URL));
        ConfirmServerStandIn.Order order = ConfirmServerStandIn.placeOrder("ev-pc", "u-pc", "60 gems on PC");
        // Back in front, payconfirm pulls the device's events with its accounts and shows the order.
        game.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.resume();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog's message is the order's description as it was placed.
        assertEquals("60 gems on PC", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // State 1 is what the test takes as confirmed; until keeps polling because the change need
        // not have happened when performClick returns.
        until(() -> order.state == 1);
    }

    @Test
    public void theGamesCloseSdkClosesTheLiveScreens() throws Exception {
        GamerInterface sdk = startGame();
        sdk.ntExtendFunc(live("openSDK"));
        // getNextStartedActivity removes the intent from the queue, and the test builds a real
        // LiveSettingActivity from it so that closeSDK has an open screen to close.
        Intent setting = shadowOf(app).getNextStartedActivity();
        assertNotNull(setting);
        LiveSettingActivity screen = Robolectric.buildActivity(LiveSettingActivity.class, setting).setup().get();
        sdk.ntExtendFunc(live("closeSDK"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theGamesVoiceLiveTypeOpensTheVoiceLiveScreenOfItsGame() throws Exception {
        GamerInterface sdk = startGame();
        // liveType 2 selects the voice screen, and gameType and mainTag are expected among the
        // started intent's extras.
        sdk.setPropInt("liveType", 2);
        sdk.setPropStr("gameType", "1001");
        sdk.setPropStr("gameName", "Ocean Tale");
        sdk.setPropStr("mainTag", "chat");
        sdk.ntExtendFunc(live("openSDK"));
        Intent voice = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceLiveActivity.class.getName(), voice.getComponent().getClassName());
        assertEquals("1001", voice.getStringExtra(VoiceLiveActivity.EXTRA_GAME_TYPE));
        assertEquals("chat", voice.getStringExtra(VoiceLiveActivity.EXTRA_MAIN_TAG));
    }

    @Test
    public void withoutAGameTypeTheSettingScreenRefusesToStart() throws Exception {
        GamerInterface sdk = startGame();
        sdk.setPropStr("gameName", "Ocean Tale");
        // Without gameType, openSDK still starts the setting screen. The check happens only when
        // the start button is tapped, which shows the toast whose exact text is asserted.
        sdk.ntExtendFunc(live("openSDK"));
        LiveSettingActivity screen = Robolectric.buildActivity(LiveSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.btn_start_live).performClick();
        assertEquals("gameType不能为空", ShadowToast.getTextOfLatestToast());
    }
}
