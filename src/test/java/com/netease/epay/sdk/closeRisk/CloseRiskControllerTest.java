/*
 * Runs the "close_risk" controller route in Robolectric with WalletApiStandIn, which is started
 * once for the class and stopped after it. Each test signs a user in and routes with a type. It
 * then reads the ControllerResult that the callback stores. The route helper also checks that the
 * CloseRiskTransparentActivity the route opened is finishing once the result has arrived.
 */
package com.netease.epay.sdk.closeRisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.server.WalletApiStandIn;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloseRiskControllerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    private ControllerResult route(int type) throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // A one-slot array lets the callback lambda pass the result out, because a lambda can only
        // capture effectively final locals.
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("close_risk", host, new JSONObject().put("type", type), r -> result[0] = r);
        // The activity is taken before the wait, so the page checked for finishing is the one this
        // route started.
        CloseRiskTransparentActivity page = EpayTestSupport.next(host);
        EpayTestSupport.waitFor(() -> result[0] != null);
        assertTrue(page.isFinishing());
        return result[0];
    }

    @Test
    public void closingRiskIsReportedAsSuccess() throws Exception {
        EpayTestSupport.signIn("risk-user");
        ControllerResult result = route(2);
        assertEquals("000000", result.code);
        assertTrue(result.isSuccess);
    }

    @Test
    public void serverRefusalReachesTheCallerWithItsCode() throws Exception {
        EpayTestSupport.signIn("risk-user");
        // Calling initSession with two nulls after sign-in is what sets this case apart from the
        // success case. With type 1 the result carries 010001 instead of 000000.
        EpayHelper.initSession(null, null);
        ControllerResult result = route(1);
        assertEquals("010001", result.code);
    }
}
