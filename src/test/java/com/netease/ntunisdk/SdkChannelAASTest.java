package com.netease.ntunisdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.util.Base64;

import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.request.AasConfigRequest;
import com.netease.ntunisdk.aas.request.AasConfigResult;
import com.netease.ntunisdk.core.model.ApiCallException;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.stub.AasServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkChannelAASTest {
    private AasServer server;
    private GamerInterface sdk;
    private final List<JSONObject> toGame = new CopyOnWriteArrayList<JSONObject>();

    @Before
    public void setUp() throws Exception {
        // Start from a fresh anti-addiction singleton: an earlier mpay login (game config
        // aas_status 0) leaves it switched off.
        AntiAddiction.getInstance().onGameQuit();
        server = new AasServer("g-aas", "k-secret");
        server.addMinor("u-minor", 1800);
        server.addPlayerWithoutRealname("u-anon");
        server.addMinor("u-minor-spent", 0);
        // The channel hooks ran at the game's start (UFProxyApplication, then NtSdkApplication).
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(game);
        sdk = SdkMgr.getInst();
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
        sdk.setPropStr("JF_GAMEID", "g-aas");
        sdk.setPropStr("JF_LOG_KEY", "k-secret");
        sdk.setPropStr("UNISDK_JF_GAS3_URL", server.getHost());
        sdk.setPropStr("LOGIN_CHANNEL", "netease");
        sdk.setPropStr("JF_LOGIN_AAS_VERSION", "v3");
        sdk.setPropStr("USERINFO_UID", "role-1");
        sdk.setPropInt("USERINFO_HOSTID", 3);
        sdk.ntInit(null);
    }

    @After
    public void tearDown() {
        AntiAddiction.getInstance().onGameQuit();
        server.stop();
    }

    private void logIn(String uid) throws Exception {
        String loginJson = new JSONObject().put("aid", "7").put("sdkuid", uid).put("username", uid + "@game").toString();
        sdk.setPropStr("UNISDK_LOGIN_JSON", Base64.encodeToString(loginJson.getBytes("UTF-8"), Base64.NO_WRAP));
        sdk.setPropStr("UIN", uid);
        sdk.ntLogin();
    }

    private JSONObject awaitCall(final String methodId) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JSONObject json : toGame) {
                    if (methodId.equals(json.optString("methodId"))) {
                        found[0] = json;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    @Test
    public void roleEnterOfAMinorGivesTheGameTheTimeLeftFromTheServer() throws Exception {
        logIn("u-minor");
        sdk.ntExtendFunc("{\"methodId\":\"roleEnter\"}");

        JSONObject leftTime = awaitCall("aasLeftTime");
        assertEquals(1, leftTime.getInt("needAAS"));
        assertEquals(1800, leftTime.getLong("leftTimeSeconds"));

        sdk.ntExtendFunc("{\"methodId\":\"queryAASLeftTime\"}");
        JSONObject status = new JSONObject(awaitCall("queryAASLeftTime").getString("result"));
        assertTrue(status.getBoolean("isRealname"));
        assertTrue(status.getLong("leftTime") > 1790 && status.getLong("leftTime") <= 1800);
    }

    /** The window the anti-addiction's countdown float shows in, or null. */
    private static View countdownFloat() {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier("noah_game__aas_realname", "id", app.getPackageName());
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * A game that shows the real-name dialog shows the float counting the time left down to a
     * trial player without a real name; a real-named minor with time left gets none.
     */
    @Test
    public void aTrialPlayerWithoutRealnameSeesTheCountdownFloat() throws Exception {
        sdk.setFeature("FEATURE_HAS_REALNAME_DIALOG", true);
        logIn("u-minor");
        sdk.ntExtendFunc("{\"methodId\":\"roleEnter\"}");
        awaitCall("aasLeftTime");
        sdk.ntExtendFunc("{\"methodId\":\"queryAASLeftTime\"}");
        awaitCall("queryAASLeftTime");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(countdownFloat());

        toGame.clear();
        server.addTrialPlayer("u-trial", 1200);
        logIn("u-trial");
        sdk.ntExtendFunc("{\"methodId\":\"roleEnter\"}");
        assertEquals(1200, awaitCall("aasLeftTime").getLong("leftTimeSeconds"));
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return countdownFloat() != null;
            }
        });
        sdk.ntExtendFunc("{\"methodId\":\"queryAASLeftTime\"}");
        assertFalse(new JSONObject(awaitCall("queryAASLeftTime").getString("result")).getBoolean("isRealname"));
    }

    @Test
    public void theServersAnswerDecidesWhetherTheGameIsLimited() throws Exception {
        // An adult is not limited: the game hears there is no anti-addiction.
        logIn("u-adult");
        sdk.ntExtendFunc("{\"methodId\":\"roleEnter\"}");
        JSONObject adult = awaitCall("aasLeftTime");
        assertEquals(0, adult.getInt("needAAS"));
        assertEquals(Integer.MAX_VALUE, adult.getLong("leftTimeSeconds"));

        // A minor whose time for today is spent is refused: no time left, and the game is sent out.
        toGame.clear();
        logIn("u-minor-spent");
        sdk.ntExtendFunc("{\"methodId\":\"roleEnter\"}");
        JSONObject spent = awaitCall("aasLeftTime");
        assertEquals(1, spent.getInt("needAAS"));
        assertEquals(0, spent.getLong("leftTimeSeconds"));
        awaitCall("onAasExitGame");
    }

    @Test
    public void realnameCheckOfAPlayerWithoutRealnameFailsForTheGame() throws Exception {
        logIn("u-anon");
        sdk.ntExtendFunc(new JSONObject().put("methodId", "checkRealnameWithSn").put("aid", 7).put("hostId", 3)
                .put("clientLoginSn", "sn-1").put("sdkUid", "u-anon").put("roleId", "role-1").toString());

        // The server refuses the player; the dialog tells why, and closing it fails the check.
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context context = dialog.getContext();
        TextView message = dialog.findViewById(context.getResources().getIdentifier("noah_game__aas_alert_message", "id", context.getPackageName()));
        assertEquals("请先完成实名认证", message.getText().toString());
        dialog.findViewById(context.getResources().getIdentifier("noah_game__aas_confirm", "id", context.getPackageName())).performClick();
        JSONObject callback = awaitCall("checkRealnameWithSnCallback");
        assertEquals(-1, callback.getJSONObject("result").getInt("code"));
    }

    @Test
    public void requestsSignedWithAnotherKeyAreRefused() throws Exception {
        AntiAddiction.getInstance().onGameQuit();
        AasConfigRequest request = new AasConfigRequest(server.getHost(), "g-aas", "netease", "netease", "1.0", "ad");
        AntiAddiction.getInstance().getConfig().init("g-aas", "k-wrong", "netease", "udid", server.getHost());
        try {
            request.fetch();
            fail("a request with a bad signature went through");
        } catch (ApiCallException e) {
            assertEquals(-2, e.errorCode);
        }
        AntiAddiction.getInstance().onGameQuit();
        AntiAddiction.getInstance().getConfig().init("g-aas", "k-secret", "netease", "udid", server.getHost());
        assertEquals(200, ((AasConfigResult) request.fetch()).code);
    }
}
