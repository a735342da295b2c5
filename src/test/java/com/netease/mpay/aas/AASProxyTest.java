package com.netease.mpay.aas;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.stub.AasServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AASProxyTest {
    private AasServer server;

    @After
    public void tearDown() {
        AntiAddiction.getInstance().onGameQuit();
        server.stop();
    }

    @Test
    public void realnameCheckThroughTheProxyShowsTheServersRefusal() throws Exception {
        server = new AasServer("g-aas", "k-secret");
        server.addPlayerWithoutRealname("u-anon");
        // The game's channel set the unisdk anti-addiction up, pointed at the AAS server.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(game);
        GamerInterface sdk = SdkMgr.getInst();
        sdk.setPropStr("JF_GAMEID", "g-aas");
        sdk.setPropStr("JF_LOG_KEY", "k-secret");
        sdk.setPropStr("UNISDK_JF_GAS3_URL", server.getHost());
        sdk.setPropStr("LOGIN_CHANNEL", "netease");
        sdk.setPropStr("JF_LOGIN_AAS_VERSION", "v3");
        sdk.ntInit(null);
        String loginJson = new JSONObject().put("aid", "7").put("sdkuid", "u-anon").put("username", "u-anon@game").toString();
        sdk.setPropStr("UNISDK_LOGIN_JSON", Base64.encodeToString(loginJson.getBytes("UTF-8"), Base64.NO_WRAP));
        sdk.setPropStr("UIN", "u-anon");
        sdk.ntLogin();

        // With the unisdk library present the proxy uses it, not the older copy.
        assertFalse(AASProxy.getInstance().isAasRollback());
        AASProxy.getInstance().checkRealnameWithSn("sn-1", 7, "u-anon", "role-1", 3, "", "u-anon@game");

        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog on the server's answer", dialog);
        Context context = dialog.getContext();
        TextView message = dialog.findViewById(context.getResources().getIdentifier("noah_game__aas_alert_message", "id", context.getPackageName()));
        assertEquals("请先完成实名认证", message.getText().toString());
    }
}
