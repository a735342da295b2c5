package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.server.MpayRealnameApiStandIn;
import com.netease.mpay.server.MpayScanApiStandIn;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.widget.webview.js.WebViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The web real-name page, as the game's MpayApi.verifyRealname reaches it on a game without the
 * real-name SDK, against the mpay server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRealnameWebTest extends MpayStandInCase {

    /**
     * Mode 1: the server's real-name ticket taken, the web page opens for the logged-in account
     * (its address carries the stand-in's ticket for it);
     * the verification the page reports marks the stored account, and the game hears it updated.
     * A page of the server outside the white list it synced (its carriers' terms) can't report it.
     */
    @Test
    public void webPageReportsTheVerificationToTheGame() throws Exception {
        initAndSync(game);
        storeDevice(true);
        saveAccount("u1", "u1@example.com", "t1", 1);
        MpayScanApiStandIn.addUser("u1", "u1@example.com", 1, "t1");
        final Integer[] status = new Integer[1];
        new MpayApi(game, "g1", "login").verifyRealname(1, new SetRealnameCallback() {
            @Override
            public void onFinish(int result) {
                status[0] = result;
            }
        });

        Intent started = nextStarted(game);
        assertEquals("t1", MpayServerStandIn.lastParams("/api/user/realname/ticket").get("token"));
        assertEquals(ActivityLauncher.ActivityType.SetRealnameActivity, BaseIntentParams.getActivityType(started));
        MpayLoginActivity page = Robolectric.buildActivity(MpayLoginActivity.class, started).setup().get();
        WebViewEx web = page.findViewById(R.id.netease_mpay__login_web_links_view);
        String url = loadedUrl(web);
        assertTrue(url, url.startsWith(ServerUrls.getServerUrl() + "/web/set_realname?game_id=g1"));
        assertTrue(url, url.contains("user_id=u1") && url.contains("ticket=ticket-u1"));

        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, MpayServerStandIn.URL + "/rules/china_mobile", "{\"method\":\"onRealnameVerify\",\"arg1\":\"{\\\"updated\\\":true}\"}", jsResult()));
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, url, "{\"method\":\"onRealnameVerify\",\"arg1\":\"{\\\"updated\\\":true}\"}", jsResult()));
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, url, "{\"method\":\"closeWindow\"}", jsResult()));
        waitFor(status);
        assertEquals(MpayApi.RealnameStatus.ALREADY_SET, (int) status[0]);
        assertTrue(new AccountStore(game, "g1").accounts().findAccount("u1").realnameSet);
    }

    /**
     * The account's real name rolled back at the server: the ticket is refused (1391), and instead of
     * a failure alert the web real-name page opens, even in a mode that opens no page for a ticket.
     */
    @Test
    public void rolledBackRealnameOpensTheWebPage() throws Exception {
        initAndSync(game);
        storeDevice(true);
        saveAccount("u1", "u1@example.com", "t1", 1);
        MpayScanApiStandIn.addUser("u1", "u1@example.com", 1, "t1");
        MpayRealnameApiStandIn.rollBack("u1");
        final Integer[] status = new Integer[1];
        new MpayApi(game, "g1", "login").verifyRealname(2, new SetRealnameCallback() {
            @Override
            public void onFinish(int result) {
                status[0] = result;
            }
        });

        Intent started = nextStarted(game);
        assertEquals("u1", MpayServerStandIn.lastParams("/api/user/realname/ticket").get("user_id"));
        assertEquals(ActivityLauncher.ActivityType.SetRealnameActivity, BaseIntentParams.getActivityType(started));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert == null || alert.findViewById(R.id.netease_mpay__alert_positive) == null);
        assertNull(status[0]);
    }
}
