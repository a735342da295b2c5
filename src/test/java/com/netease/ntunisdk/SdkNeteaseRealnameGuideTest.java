/*
 * Tests the real-name guide that login shows when the login JSON's extra asks for it with
 * need_query_realname_guide set to 1. setUp starts a local CommonServer that knows one unverified
 * user, routes the server hosts to it through ExampleHosts, and records the last loginDone code.
 * An unverified user gets an alert naming the uid, and loginDone(0) follows only its positive
 * button. A verified user logs in with no dialog. A second login of the same user in the process
 * skips the query even after the server marks that user unverified.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.stub.CommonServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkNeteaseRealnameGuideTest {
    private CommonServer server;
    private GamerInterface sdk;
    /**
     * The array lets the anonymous listener write the code. -1 means loginDone has not been called
     * yet, which the loginDone() condition and the tests check for.
     */
    private final int[] loginCode = {-1};

    @Before
    public void setUp() throws Exception {
        server = new CommonServer();
        server.addUnverifiedUser("u-unverified");
        ExampleHosts.routeTo(server.getPort());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(game);
        sdk = SdkMgr.getInst();
        sdk.setLoginListener(new OnLoginDoneListener() {
            @Override
            public void loginDone(int code) {
                loginCode[0] = code;
            }

            @Override
            public void logoutDone(int code) {
            }
        });
        sdk.setPropStr("APPID", "g1");
        String loginJson = "{\"extra\":{\"need_query_realname_guide\":1}}";
        sdk.setPropStr("UNISDK_LOGIN_JSON", Base64.encodeToString(loginJson.getBytes("UTF-8"), Base64.NO_WRAP));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * True once the game has heard the login result or an alert dialog has appeared. The wait
     * therefore ends on both the guided and the unguided path.
     */
    private Callable<Boolean> loginDone() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loginCode[0] != -1 || ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        };
    }

    @Test
    public void loginOfUnverifiedUserShowsTheGuideBeforeTheGameHearsOfIt() throws Exception {
        sdk.setPropStr("UIN", "u-unverified");
        sdk.ntLogin();
        Waits.until(loginDone());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Still -1: while the guide is showing, the game has not been told about the login.
        assertEquals(-1, loginCode[0]);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("u-unverified"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work posted by the click so that loginDone(0) arrives before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, loginCode[0]);
        assertTrue(sdk.hasLogin());
    }

    @Test
    public void verifiedUserLogsInWithoutGuideAndIsAskedOnlyOnce() throws Exception {
        sdk.setPropStr("UIN", "u-verified");
        sdk.ntLogin();
        Waits.until(loginDone());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, loginCode[0]);

        // The same user again within the process: no second query, login goes straight on.
        server.addUnverifiedUser("u-verified");
        // Reset to -1 so the assertion below proves the second ntLogin reported again.
        loginCode[0] = -1;
        sdk.ntLogin();
        // Asserted right after ntLogin with no wait: on a repeat login the result is reported
        // before ntLogin returns.
        assertEquals(0, loginCode[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
