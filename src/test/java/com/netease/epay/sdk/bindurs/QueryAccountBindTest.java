/*
 * Runs the queryAccountBind flow against WalletApiStandIn, which is started once before the class
 * and stopped after all its tests. Each test signs in its own user, routes from a host activity
 * and creates the CommonEntranceActivity the router started. It then waits on the main looper for
 * the flow's result. With needDemotion the server's bind state comes back directly; without it the
 * flow opens a bind form, and leaving that form ends the flow.
 */
package com.netease.epay.sdk.bindurs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.bindurs.ui.BindAccountWebActivity;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.server.WalletApiStandIn;

import app.epay.bind.PostWebViewFragment;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Asking the server whether the wallet has a URS account bound ("queryAccountBind"). */
@RunWith(RobolectricTestRunner.class)
public class QueryAccountBindTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    @Test
    public void demotedQueryReportsTheServersBindState() throws Exception {
        EpayTestSupport.signIn("bind-user");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("queryAccountBind", host, new JSONObject().put("needDemotion", true), r -> result[0] = r);
        // The flow runs inside the entrance, so the entrance has to be created from the host's
        // started intent before any result can arrive.
        CommonEntranceActivity entrance = EpayTestSupport.next(host);
        EpayTestSupport.waitFor(() -> result[0] != null);
        // FC1642 carries the state in otherParams: no URS account bound, but pay accounts and a
        // mobile account present.
        assertEquals("FC1642", result[0].code);
        assertFalse(result[0].otherParams.getBoolean("bindUrsAccountFlag"));
        assertTrue(result[0].otherParams.getBoolean("hasPayAccounts"));
        assertTrue(result[0].otherParams.getBoolean("hasMobileAccount"));
        assertTrue(entrance.isFinishing());
    }

    @Test
    public void withoutAccountSwitchTheServersFormOpensAndLeavingItCancels() throws Exception {
        EpayTestSupport.signIn("bind-web");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("queryAccountBind", host, new JSONObject(), r -> result[0] = r);
        CommonEntranceActivity entrance = EpayTestSupport.next(host);
        // Without needDemotion the entrance starts BindAccountWebActivity, whose first fragment
        // must be a PostWebViewFragment.
        BindAccountWebActivity page = EpayTestSupport.waitForNext(entrance);
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof PostWebViewFragment);
        page.onBackPressed();
        EpayTestSupport.waitFor(() -> result[0] != null);
        // Backing out of the form ends the flow with FC0000, the code this test expects for
        // leaving it.
        assertEquals("FC0000", result[0].code);
    }
}
