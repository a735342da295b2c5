/*
 * Routes "h5router" with a URL and checks the ControllerResult code, against the WalletApiStandIn
 * server started once per class. route() accepts either way of finishing: the H5TransferActivity
 * may report a result directly, or it may first start another activity, which is then created so
 * the flow can complete. One URL names a business with Base64 parameters and succeeds, and one
 * with an outside host is refused.
 */
package com.netease.epay.sdk.router;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.server.WalletApiStandIn;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5RouterControllerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    private ControllerResult route(String url) throws Exception {
        EpayTestSupport.signIn("router-user");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("h5router", host, new JSONObject().put("url", url), r -> result[0] = r);
        H5TransferActivity transfer = EpayTestSupport.next(host);
        EpayTestSupport.waitFor(() -> result[0] != null
                || org.robolectric.Shadows.shadowOf(transfer).peekNextStartedActivity() != null);
        // No result but a started activity means the transfer handed off; creating that activity
        // with EpayTestSupport.next lets it produce the result.
        if (result[0] == null) {
            EpayTestSupport.next(transfer);
            EpayTestSupport.waitFor(() -> result[0] != null);
        }
        return result[0];
    }

    @Test
    public void urlNamingABusinessRunsItAndReportsItsResult() throws Exception {
        // The bizp parameter is the Base64 of the bytes of type=2 with no line breaks, which
        // encodes to dHlwZT0y and keeps the URL on one line.
        String bizp = Base64.encodeToString("type=2".getBytes(), Base64.NO_WRAP);
        ControllerResult result = route("http://127.0.0.1/h5?biz=close_risk&bizp=" + bizp);
        assertEquals("000000", result.code);
    }

    @Test
    public void urlTheServerRefusesEndsTheRoute() throws Exception {
        // A URL whose host is not the local server is expected to end the route with code FC0902.
        ControllerResult result = route("http://outside.invalid/h5?biz=close_risk");
        assertEquals("FC0902", result.code);
    }
}
