/*
 * Checks how MpayRouteActivity handles opened links: each test builds the activity from an
 * ACTION_VIEW intent and then reads what the shared MpayRouter singleton passed to a listener
 * standing in for the game. The listener writes what it receives into one-element arrays. The
 * router's listener is cleared before and after each test, so a listener set elsewhere neither
 * receives these links nor sees later ones.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MpayRouteActivityTest {
    /**
     * One-element arrays let the anonymous listener store what the router hands it while the
     * fields themselves stay final.
     */
    private final String[] h5 = new String[1];
    private final MpayRouter.CbgLoginCallback[] cbg = new MpayRouter.CbgLoginCallback[1];

    /**
     * Records only H5 and CBG deliveries; the other callbacks do nothing.
     */
    private final MpayRouter.RouteListener game = new MpayRouter.RouteListener() {
        public void onDaShenLogin() {
        }

        public void onCbgLogin(MpayRouter.CbgLoginCallback cbgCallback) {
            cbg[0] = cbgCallback;
        }

        public void onH5Login(String h5Data) {
            h5[0] = h5Data;
        }

        public void onBlockedMethodCall(String methodName, Integer requestCode) {
        }
    };

    @Before
    public void setUp() {
        // a game that set the SDK up earlier listens already
        MpayRouter.getInstance().setListener(null);
    }

    @After
    public void tearDown() {
        MpayRouter.getInstance().setListener(null);
    }

    /**
     * setup() runs the whole start-up lifecycle, so the link is handled and the activity's
     * finishing state is settled before the test reads it.
     */
    private static MpayRouteActivity open(String link) {
        return Robolectric.buildActivity(MpayRouteActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    /** A game_auth link before the game runs starts the game; its decoded data waits in the router for the game. */
    @Test
    public void gameAuthLinkStartsTheGameAndReachesItOnceItListens() {
        // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP adds no line breaks, so
        // the value can go into the query unescaped.
        String data = Base64.encodeToString("{\"ticket\":\"t?1>\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        MpayRouteActivity route = open("https://route.example/g1/unisdk/login/game_auth?data=" + data);

        assertTrue(route.isFinishing());
        Intent launched = shadowOf(route).getNextStartedActivity();
        assertNotNull(launched);
        assertTrue(launched.hasCategory(Intent.CATEGORY_LAUNCHER));
        // No listener is set yet, so the decoded login is held as pending.
        assertTrue(MpayRouter.getInstance().h5Login.isH5LoginPending());

        // Setting the listener delivers the pending data at once and clears the pending flag.
        MpayRouter.getInstance().setListener(game);
        assertEquals("{\"ticket\":\"t?1>\"}", h5[0]);
        assertFalse(MpayRouter.getInstance().h5Login.isH5LoginPending());
    }

    /** With the game listening, a CBG link goes straight to it with its query values; one it can't answer is dropped. */
    @Test
    public void cbgLinkReachesTheRunningGame() {
        MpayRouter.getInstance().setListener(game);
        MpayRouteActivity route = open("https://route.example/g1/mpsdk/login/cbg_evoke?type=1&req_code=r7"
                + "&callback_url=" + Uri.encode("https://market.example/back") + "&pkg_name=com.example.market");

        assertTrue(route.isFinishing());
        // The game is already listening, so the route relaunches nothing.
        assertNull(shadowOf(route).getNextStartedActivity());
        assertEquals("r7", cbg[0].reqCode);
        assertEquals("https://market.example/back", cbg[0].callbackUrl);
        assertTrue(cbg[0].isUrlCallback());

        // Clearing the capture first means a null afterwards shows that the second link never
        // reached the listener.
        cbg[0] = null;
        open("https://route.example/g1/mpsdk/login/cbg_evoke?type=1&req_code=r8&callback_url=not-a-url");
        assertNull(cbg[0]);
    }
}
