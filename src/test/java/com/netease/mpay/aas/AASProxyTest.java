package com.netease.mpay.aas;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayStandInCase;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.stub.AasServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AASProxyTest extends MpayStandInCase {
    /**
     * Each test assigns this before calling unisdkAt, which reads its host.
     */
    private AasServer server;

    @After
    public void tearDown() throws Exception {
        // Both copies are quit so neither carries a session into the next test.
        AntiAddiction.getInstance().onGameQuit();
        com.netease.mpay.aas.origin.AntiAddiction.getInstance().onGameQuit();
        server.stop();
        // the proxy's choice outlives a test
        Field instance = AASProxy.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The game's unisdk, pointed at the AAS server stand-in (the settings the game's channel sets). */
    private GamerInterface unisdkAt(Activity game) {
        SdkMgr.init(game);
        GamerInterface sdk = SdkMgr.getInst();
        // The game id and log key match the pair each test passes to the AasServer constructor.
        sdk.setPropStr("JF_GAMEID", "g-aas");
        sdk.setPropStr("JF_LOG_KEY", "k-secret");
        sdk.setPropStr("UNISDK_JF_GAS3_URL", server.getHost());
        sdk.setPropStr("LOGIN_CHANNEL", "netease");
        return sdk;
    }

    @Test
    public void withTheRollbackConfigTheOlderCopyShowsTheServersTimeUp() throws Exception {
        server = new AasServer("g-aas", "k-secret");
        server.addMinor("u-minor", 0);
        // The mpay server's config now carries the rollback flag that the proxy should pick up
        // once the config syncs.
        MpayServerStandIn.setAasRollback(true);
        // The game set the AAS server up in the unisdk, then inits mpay (which inits both copies).
        GamerInterface sdk = unisdkAt(game);
        com.netease.mpay.aas.origin.AntiAddiction.getInstance().onGameQuit(); // another test's init may hold it
        MpayApi mpay = new MpayApi(game, "g-aas", "netease");
        mpay.init(new MpayConfig(MpayServerStandIn.URL));
        // The game's call syncs the login config first; the server's says to roll back.
        mpay.showRealnameDialog(false, null, null);
        // Up to 500 rounds of idling plus a 20 ms sleep, about ten seconds, for the synced config
        // to switch the proxy to rollback.
        for (int i = 0; i < 500 && !AASProxy.getInstance().isAasRollback(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no rollback from the synced config", AASProxy.getInstance().isAasRollback());

        // u-minor was added with 0 seconds left, so the older copy should answer with its time-up
        // alert.
        AASProxy.getInstance().checkRealnameWithSn("sn-1", 7, "u-minor", "role-1", 3, "", "u-minor@game");
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no dialog on the server's answer", ShadowAlertDialog.getLatestAlertDialog());
        // The alert's whole custom view is this TextView, so the view is cast directly.
        TextView message = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("今日游戏时长已用完", message.getText().toString());
    }

    @Test
    public void theServersAasStatusReachesTheUnisdkLibrary() throws Exception {
        server = new AasServer("g-aas", "k-secret");
        // 1800 seconds of play time left, the value the game must hear back below.
        server.addMinor("u-minor", 1800);
        // The game's config at the mpay server keeps anti-addiction on (status 0 would switch it off).
        MpayServerStandIn.setAasStatus(1, 0, false, false);
        GamerInterface sdk = unisdkAt(game);
        // A copy-on-write list lets the polling loop iterate while the listener may still be
        // adding messages.
        final List<JSONObject> toGame = new CopyOnWriteArrayList<JSONObject>();
        sdk.setExtendFuncListener(new OnExtendFuncListener() {
            @Override
            public void onExtendFuncCall(String json) {
                try {
                    toGame.add(new JSONObject(json));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // The library is set to v3 and inited before mpay syncs, so it is present when the proxy
        // makes its choice.
        sdk.setPropStr("JF_LOGIN_AAS_VERSION", "v3");
        sdk.ntInit(null);
        initAndSync(game);

        // With the library on, the minor's play time comes from the AAS server.
        AASProxy.getInstance().roleEnter("sn-1", 7, "u-minor", "role-1", 3, "", "u-minor@game");
        JSONObject leftTime = null;
        for (int i = 0; i < 500 && leftTime == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // Every message heard so far is scanned on each round; the last aasLeftTime one is
            // kept.
            for (JSONObject json : toGame) {
                if ("aasLeftTime".equals(json.optString("methodId"))) {
                    leftTime = json;
                }
            }
        }
        assertNotNull("the game heard no play time", leftTime);
        assertEquals(1, leftTime.getInt("needAAS"));
        assertEquals(1800, leftTime.getLong("leftTimeSeconds"));
    }

    @Test
    public void realnameCheckThroughTheProxyShowsTheServersRefusal() throws Exception {
        server = new AasServer("g-aas", "k-secret");
        server.addPlayerWithoutRealname("u-anon");
        // The game's channel set the unisdk anti-addiction up, pointed at the AAS server.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GamerInterface sdk = unisdkAt(game);
        sdk.setPropStr("JF_LOGIN_AAS_VERSION", "v3");
        sdk.ntInit(null);
        // The login JSON is Base64 with NO_WRAP, so the property holds a single line; with UIN
        // set, ntLogin logs u-anon in to the library.
        String loginJson = new JSONObject().put("aid", "7").put("sdkuid", "u-anon").put("username", "u-anon@game").toString();
        sdk.setPropStr("UNISDK_LOGIN_JSON", Base64.encodeToString(loginJson.getBytes("UTF-8"), Base64.NO_WRAP));
        sdk.setPropStr("UIN", "u-anon");
        sdk.ntLogin();

        // With the unisdk library present the proxy uses it, not the older copy.
        assertFalse(AASProxy.getInstance().isAasRollback());
        AASProxy.getInstance().checkRealnameWithSn("sn-1", 7, "u-anon", "role-1", 3, "", "u-anon@game");

        // Here the wait is bounded by ten seconds of wall-clock time instead of a round count.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog on the server's answer", dialog);
        Context context = dialog.getContext();
        // The message view's id is looked up by name through getIdentifier, because the test
        // refers to it without an R constant.
        TextView message = dialog.findViewById(context.getResources().getIdentifier("noah_game__aas_alert_message", "id", context.getPackageName()));
        assertEquals("请先完成实名认证", message.getText().toString());
    }
}
