package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.server.MpayScanApiStandIn;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.storage.AccountStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Logins where the user confirms an account stored on the phone for someone else, against the
 * server stand-in: a PC's login code the game's scanner read, and the cloud-trade market's deep
 * link, which gets a ticket of the account back.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeLoginTest extends MpayStandInCase {
    @Before
    public void setUp() throws Exception {
        initAndSync(game);
        storeDevice(true);
    }

    private void storeAccount() {
        saveAccount("u1", "someone@example.com", "t1", 1);
        MpayScanApiStandIn.addUser("u1", "someone@example.com", 1, "t1");
    }

    @Test
    public void aStoredAccountConfirmsThePcsCode() throws Exception {
        storeAccount();
        String code = MpayScanApiStandIn.showLoginCode("Game One");

        final int[] finished = {-1};
        new MpayApi(game, "g1", "login").handleScannedCode(code, null, null, new QrCodeScannerCallback() {
            @Override
            public void onFinish(int result) {
                finished[0] = result;
            }
        });
        Intent flowIntent = shadowOf(game).getNextStartedActivity();
        MpayLoginActivity flow = Robolectric.buildActivity(MpayLoginActivity.class, flowIntent).setup().get();
        Intent pageIntent = nextStarted(flow);
        MpayLoginActivity page = Robolectric.buildActivity(MpayLoginActivity.class, pageIntent).setup().get();

        click(page.findViewById(R.id.netease_mpay__login));
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            idle();
        }
        assertEquals("u1", MpayScanApiStandIn.confirmedBy(code));
        assertTrue(MpayServerStandIn.requests().contains("POST /games/g1/devices/d1/users/u1/login"));

        shadowOf(flow).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finished[0]);
    }

    /** With no account stored, the page of a PC's code offers a login, which opens the login page. */
    @Test
    public void withNoStoredAccountThePcsCodeOffersALogin() throws Exception {
        MpayLoginActivity page = openPcCodePage();

        click(page.findViewById(R.id.netease_mpay__out_auth_login).findViewById(R.id.netease_mpay__login));
        assertEquals(ActivityLauncher.ActivityType.LoginActivity, BaseIntentParams.getActivityType(nextStarted(page)));
    }

    /** A stored account whose login the server has dropped loses its token and logs in again on its channel's page. */
    @Test
    public void aStoredAccountWhoseLoginExpiredLogsInAgain() throws Exception {
        saveAccount("u1", "someone@example.com", "old-token", 1);
        MpayScanApiStandIn.addUser("u1", "someone@example.com", 1, "t1");
        MpayLoginActivity page = openPcCodePage();

        click(page.findViewById(R.id.netease_mpay__login));
        Intent again = nextStarted(page);
        assertEquals(ActivityLauncher.ActivityType.UrsLoginActivity, BaseIntentParams.getActivityType(again));
        assertNull(new AccountStore(game, "g1").accounts().findAccount("u1").token);
        // the URS page is filled in with the account, not its uid
        MpayLoginActivity urs = Robolectric.buildActivity(MpayLoginActivity.class, again).setup().get();
        assertEquals("someone@example.com", ((TextView) urs.findViewById(R.id.netease_mpay__urs_email)).getText().toString());
    }

    /**
     * With the game's expired_session on, a stored account whose login the server has dropped is
     * told to log in again, and its "I know" ends the page instead of opening its channel's login.
     */
    @Test
    public void withExpiredSessionOnAStoredAccountWhoseLoginExpiredIsToldToLogInAgain() throws Exception {
        MpayServerStandIn.setGameConfig("expired_session", true);
        // the game's config synced again, its memory copy gone as after the game's restart
        LoginCache.getInstance(game).clearInstance();
        initAndSync(game);
        saveAccount("u1", "someone@example.com", "old-token", 1);
        MpayScanApiStandIn.addUser("u1", "someone@example.com", 1, "t1");
        MpayLoginActivity page = openPcCodePage();

        click(page.findViewById(R.id.netease_mpay__login));
        Dialog alert = alertDialog();
        assertEquals("登录已过期，请重新登录", ((TextView) alert.findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        clickNow(alert.findViewById(R.id.netease_mpay__alert_positive));
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /**
     * A stored account in its deletion period is told so and loses its token; the page, reloaded,
     * offers it again, and choosing it then opens its channel's login instead of resending the token.
     */
    @Test
    public void aStoredAccountInDeletionIsToldSoAndLosesItsToken() throws Exception {
        saveAccount("u1", "someone@example.com", "t1", 1);
        MpayScanApiStandIn.addUser("u1", "someone@example.com", 1, "t1");
        MpayScanApiStandIn.startDeletion("u1");
        MpayLoginActivity page = openPcCodePage();

        click(page.findViewById(R.id.netease_mpay__login));
        assertEquals("the account is being deleted", nextAlert());
        assertNull(new AccountStore(game, "g1").accounts().findAccount("u1").token);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
        click(page.findViewById(R.id.netease_mpay__login));
        assertEquals(ActivityLauncher.ActivityType.UrsLoginActivity, BaseIntentParams.getActivityType(nextStarted(page)));
    }

    /** A stored account whose login the network fails keeps its token for the next try. */
    @Test
    public void aStoredAccountWhoseLoginTheNetworkFailsKeepsItsToken() throws Exception {
        storeAccount();
        MpayLoginActivity page = openPcCodePage();
        MpayServerStandIn.stop();

        click(page.findViewById(R.id.netease_mpay__login));
        assertTrue(nextAlert() != null);
        assertEquals("t1", new AccountStore(game, "g1").accounts().findAccount("u1").token);
    }

    @Test
    public void cbgLinkHandsTheMarketATicketOfAStoredAccount() throws Exception {
        storeAccount();
        String ticketUrl = "https://market.example/back?mpay_third_code=0&mpay_third_msg=ok&mpay_user_ticket=ticket-u1-2";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ticketUrl)), browser);
        Robolectric.buildActivity(MpayRouteActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://route.example/g1/mpsdk/login/cbg_evoke?type=1&req_code=r7&callback_url="
                        + Uri.encode("https://market.example/back")))).setup();
        Intent pageIntent = shadowOf(game).getNextStartedActivity();
        MpayLoginActivity page = Robolectric.buildActivity(MpayLoginActivity.class, pageIntent).setup().get();

        click(page.findViewById(R.id.netease_mpay__login));
        Intent back = nextStarted(game);
        assertEquals(Intent.ACTION_VIEW, back.getAction());
        assertEquals(ticketUrl, back.getDataString());
        assertTrue(MpayServerStandIn.requests().contains("POST /games/g1/devices/d1/users/u1/login"));
    }

    /** The page the game's scan of a PC's login code opens (through the scan flow). */
    private MpayLoginActivity openPcCodePage() throws Exception {
        new MpayApi(game, "g1", "login").handleScannedCode(MpayScanApiStandIn.showLoginCode("Game One"), null, null, new QrCodeScannerCallback() {
            @Override
            public void onFinish(int result) {
            }
        });
        MpayLoginActivity flow = Robolectric.buildActivity(MpayLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        return Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(flow)).setup().get();
    }
}
