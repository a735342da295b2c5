/*
 * Exercises QR login (channel 17) through MpayServerStandIn and MpayScanApiStandIn under
 * Robolectric. Each test registers the channel with the server, initializes the game and builds
 * the MpayLoginActivity the game starts. The uuid sent with the page's latest code image request
 * links the code on screen to the scan API calls that confirm, scan or expire it. The first two
 * tests advance the main looper clock so the page's status polls run, and the polled helper waits
 * until a given status view is visible.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.server.MpayScanApiStandIn;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.storage.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * QR login (channel 17) as the game starts it, against the mpay server stand-in: the page shows a
 * code of this device, another device confirms it, and the polled ticket logs its user in.
 */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest extends MpayStandInCase {
    /**
     * Confirms the shown code for u1, a user known to the scan API, then expects the login to
     * reach the callback and storage and to make the token exchange request.
     */
    @Test
    public void codeConfirmedOnAnotherDeviceLogsItsUserIn() throws Exception {
        MpayServerStandIn.addLoginChannel(17, "QR");
        MpayScanApiStandIn.addUser("u1", "someone@example.com", 1, "t1");
        MpayConfig config = initAndSync(game);
        final User[] loggedIn = new User[1];
        LoginManager.getInstance().startLoginChannelWithParams(game, new AuthCallbackIntent(new BaseIntentParams.AccountParams("g1", "login", config),
                new AuthenticationCallback() {
                    @Override
                    public void onLoginSuccess(User user) {
                        loggedIn[0] = user;
                    }
                }, null, false), new LoginManager.LoginChannelParams(17, false, false), 30, null);
        // The game's next started activity is the QR page itself, built through setup so it
        // fetches and shows its code.
        MpayLoginActivity qr = Robolectric.buildActivity(MpayLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();

        ImageView code = (ImageView) shown(qr, R.id.netease_mpay__img_qr_code);
        assertNotNull(((BitmapDrawable) code.getDrawable()).getBitmap());
        // The uuid sent with the page's last code image request identifies this code to the scan
        // API.
        MpayScanApiStandIn.confirmQrLogin(MpayServerStandIn.lastParams("/api/qrcode/image").get("uuid"), "u1");
        // Each pass moves the main looper clock on by one second so timed polls fire; 100 passes
        // bound the wait if the page never finishes.
        for (int i = 0; i < 100 && !qr.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idle();
        }
        waitFor(loggedIn);
        assertEquals("u1", loggedIn[0].uid);
        // The token handed to the game must match the one saved for u1 under game g1.
        assertEquals(loggedIn[0].token, new AccountStore(game, "g1").accounts().findAccount("u1").token);
        assertTrue(qr.isFinishing());
        assertTrue(MpayServerStandIn.requests().contains("POST /api/users/login/qrcode/exchange_token"));
    }

    /**
     * A code scanned on another device shows the scanned view until it is confirmed; one past its
     * time stops the polling and shows the expired view, whose button shows a new code.
     */
    @Test
    public void scannedAndExpiredCodesShowTheirViewsAndRetryShowsANewOne() throws Exception {
        MpayServerStandIn.addLoginChannel(17, "QR");
        MpayConfig config = initAndSync(game);
        // An empty callback is enough here, since only the page's views are checked.
        LoginManager.getInstance().startLoginChannelWithParams(game, new AuthCallbackIntent(new BaseIntentParams.AccountParams("g1", "login", config),
                new AuthenticationCallback() {
                }, null, false), new LoginManager.LoginChannelParams(17, false, false), 30, null);
        MpayLoginActivity qr = Robolectric.buildActivity(MpayLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        shown(qr, R.id.netease_mpay__img_qr_code);
        // Kept to tell the first code from the one shown after retry.
        String uuid = MpayServerStandIn.lastParams("/api/qrcode/image").get("uuid");
        MpayScanApiStandIn.scanQrLogin(uuid);
        View scanned = polled(qr, R.id.netease_mpay__qrcode_scanned_success);
        assertEquals(qr.getString(R.string.netease_mpay__scan_qrcode_success),
                ((TextView) scanned.findViewById(R.id.netease_mpay__result_text)).getText().toString());
        MpayScanApiStandIn.expireQrLogin(uuid);
        View expired = polled(qr, R.id.netease_mpay__qrcode_expired);
        // Expiry replaces the scanned view rather than stacking on top of it.
        assertEquals(View.GONE, scanned.getVisibility());
        click(expired.findViewById(R.id.netease_mpay__ok));
        shown(qr, R.id.netease_mpay__img_qr_code);
        // Idles until the latest image request carries a uuid other than the first one, up to 100
        // passes.
        for (int i = 0; i < 100 && uuid.equals(MpayServerStandIn.lastParams("/api/qrcode/image").get("uuid")); i++) {
            idle();
        }
        assertNotEquals(uuid, MpayServerStandIn.lastParams("/api/qrcode/image").get("uuid"));
    }

    /** With the config's QR offer on and QR its first channel, the login page opens on QR login. */
    @Test
    public void loginPageOpensOnQrLoginWhenTheConfigOffersIt() throws Exception {
        MpayServerStandIn.addFirstLoginChannel(17, "QR");
        // This test relies on switch value 3, not the 1 used in the last test, to make the page
        // open on QR.
        MpayServerStandIn.setLoginSwitches(3);
        new MpayApi(game, "g1", "login").init(new MpayConfig(MpayServerStandIn.URL));
        new MpayApi(game, "g1", "login").login(new AuthenticationCallback() {
        });
        MpayLoginActivity page = Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(game)).setup().get();
        // The page does not show QR itself; it starts a further activity whose intent params name
        // QrCodeLoginActivity.
        assertEquals(ActivityLauncher.ActivityType.QrCodeLoginActivity, BaseIntentParams.getActivityType(nextStarted(page)));
    }

    /** The page's view of this id, once a poll of the code's status shows it. */
    private static View polled(MpayLoginActivity qr, int id) throws InterruptedException {
        // Stops when the view exists and is visible, or after 100 simulated seconds, so callers
        // get null or a hidden view if no poll showed it in time.
        for (int i = 0; i < 100 && (qr.findViewById(id) == null || qr.findViewById(id).getVisibility() != View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idle();
        }
        return qr.findViewById(id);
    }

    /** The login page offers the QR channel once the game's config switches the login channels on. */
    @Test
    public void loginPageOffersTheQrChannelTheConfigSwitchesOn() throws Exception {
        MpayServerStandIn.addLoginChannel(17, "QR");
        MpayServerStandIn.setLoginSwitches(1);
        new MpayApi(game, "g1", "login").init(new MpayConfig(MpayServerStandIn.URL));
        new MpayApi(game, "g1", "login").login(new AuthenticationCallback() {
        });
        // peek leaves the started intent in place for getNextStartedActivity below; up to 500 idle
        // passes give init and login time to start the page.
        for (int i = 0; i < 500 && shadowOf(game).peekNextStartedActivity() == null; i++) {
            idle();
        }
        MpayLoginActivity screen = Robolectric.buildActivity(MpayLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The third other-channel slot of the no-user layout is where the configured QR channel is
        // expected.
        View third = screen.findViewById(R.id.netease_mpay__login_with_none_user).findViewById(R.id.netease_mpay__login_other_channel_third);
        assertEquals("QR", ((TextView) third.findViewById(R.id.netease_mpay__login_type_name)).getText().toString());
    }
}
