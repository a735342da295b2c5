/*
 * Drives MpayApi's background authentication under Robolectric. Each started activity is built by
 * hand from the intent its launcher started, and results are fed back with receiveResult. The
 * shared callback stores whatever arrives in the one-slot outcome array, which each test checks
 * after idling the main looper or waiting: a User on success, or a "failed " string on failure.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.widget.webview.js.WebViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's background authentication: backgroundAuthenticateUser's route screen in the login
 * shell opens registration for load action "2", and the registered user's login reaches the
 * game's BackgroundAuthenticationCallback; any other action closes the screen.
 * backgroundAuthenticateExternalUser logs another account system's user in without a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAuthTest extends MpayStandInCase {
    /**
     * Null means no callback has fired yet, and the tests assert exactly that before the login
     * completes.
     */
    private final Object[] outcome = new Object[1];
    private final BackgroundAuthenticationCallback callback = new BackgroundAuthenticationCallback() {
        @Override
        public void onLoginSuccess(User user) {
            outcome[0] = user;
        }

        @Override
        public void onLoginFail(String errorMsg) {
            // The "failed " prefix lets the test tell a failure from a User with a single string
            // comparison.
            outcome[0] = "failed " + errorMsg;
        }
    };

    @Before
    public void setUp() {
        // Runs before every test, so the server URL configuration is in place before any MpayApi
        // call a test makes.
        new MpayApi(game, "g1", "login").init(new MpayConfig(MpayServerStandIn.URL));
    }

    @Test
    public void loadActionTwoRegistersAndTheLoginReachesTheBackgroundCallback() throws Exception {
        initAndSync(game);
        new MpayApi(game, "g1", "login").backgroundAuthenticateUser("2", callback);
        // Robolectric does not launch started activities, so the route screen is built and set up
        // from the intent the game started.
        MpayLoginActivity route = Robolectric.buildActivity(MpayLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        MpayLoginActionBarActivity registration = Robolectric.buildActivity(MpayLoginActionBarActivity.class,
                shadowOf(route).getNextStartedActivity()).setup().get();
        WebViewEx page = registration.findViewById(R.id.netease_mpay__login_web_links_view);
        String url = loadedUrl(page);
        // The registration page's URL must be built from the configured server URL and carry game
        // id g1.
        assertTrue(url, url.startsWith(ServerUrls.getServerUrl() + "/web/regist_urs?game_id=g1"));

        // the registration page hands over the user it registered
        shadowOf(page).getWebChromeClient().onJsAlert(page, url, "{\"method\":\"onUserLogin\",\"arg1\":"
                + "\"{\\\"device_id\\\":\\\"d1\\\",\\\"user\\\":{\\\"id\\\":\\\"u1\\\",\\\"token\\\":\\\"t1\\\",\\\"client_username\\\":\\\"new@example.com\\\"}}\"}",
                jsResult());
        // The registration screen has finished, but the callback has not fired yet; the user
        // reaches it only after the route screen receives the registration's result.
        assertTrue(registration.isFinishing());
        assertNull(outcome[0]);
        // This hands the registration's result to the route screen, and idling the looper runs the
        // work the route screen posts in response.
        shadowOf(route).receiveResult(registration.getIntent(), shadowOf(registration).getResultCode(), shadowOf(registration).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(route.isFinishing());
        UserExt user = (UserExt) outcome[0];
        assertEquals("u1", user.uid);
        assertEquals("t1", user.token);
        assertEquals("new@example.com", user.displayName);
        // A successful login is also persisted: the account store for g1 holds u1 with token t1.
        assertEquals("t1", new AccountStore(game, "g1").accounts().findAccount("u1").token);
    }

    @Test
    public void anotherLoadActionClosesTheRouteScreen() {
        new MpayApi(game, "g1", "login").backgroundAuthenticateUser("1", callback);
        MpayLoginActivity route = Robolectric.buildActivity(MpayLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertTrue(route.isFinishing());
        // With any action other than "2", the route screen closes on its own with result code
        // 1005. It starts nothing and never calls the callback.
        assertEquals(1005, shadowOf(route).getResultCode());
        assertNull(shadowOf(route).getNextStartedActivity());
        assertNull(outcome[0]);
    }

    /** An external user logs in without a screen; one without the name to show is refused before anything is sent. */
    @Test
    public void anExternalUserLogsInWithoutAScreen() throws Exception {
        storeDevice(true);
        MpayApi api = new MpayApi(game, "g1", "login");
        // An empty display name is refused with the no-input external account message.
        api.backgroundAuthenticateExternalUser("p7", "partner", "", callback);
        waitFor(outcome);
        assertEquals("failed " + PluginHelper.getString(game, R.string.netease_mpay__login_err_no_input_external_account), outcome[0]);

        outcome[0] = null;
        api.backgroundAuthenticateExternalUser("p7", "partner", "Player Seven", callback);
        waitFor(outcome);
        UserExt user = (UserExt) outcome[0];
        assertEquals("ext-partner-p7", user.uid);
        // The device stored above supplies the id d1 that comes back on the user.
        assertEquals("d1", user.deviceId);
        assertEquals(6, user.loginType);
        assertEquals("Player Seven", user.displayName);
        assertEquals(user.token, new AccountStore(game, "g1").accounts().findAccount("ext-partner-p7").token);
        // Exactly one by_thirdparty POST across both calls shows that the refused attempt sent
        // nothing.
        assertEquals(1, java.util.Collections.frequency(MpayServerStandIn.requests(), "POST /games/g1/devices/d1/users/by_thirdparty"));
    }
}
