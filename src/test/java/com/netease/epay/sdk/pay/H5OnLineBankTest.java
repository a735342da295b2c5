/*
 * Opens the "h5onlinebank" route at a local bank url that carries the order id, and checks how
 * each of two ways of leaving the bank page ends the flow. open places an 8.00 order, routes, and
 * waits until H5OnLineBankPayActivity holds a fragment with a view in fragment_content. One test
 * sends the "cyberBankPayResult" message from that fragment's WebView through Hybrid.handle. The
 * other presses back without paying.
 */
package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.H5OnLineBankPayActivity;
import com.netease.epay.server.WalletApiStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Paying on a bank's web page ("h5onlinebank"). */
@RunWith(RobolectricTestRunner.class)
public class H5OnLineBankTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    private static H5OnLineBankPayActivity open(String orderId, ControllerResult[] result) throws Exception {
        EpayTestSupport.signIn("h5-bank");
        WalletApiStandIn.placeOrder(orderId, "8.00");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerRouter.route("h5onlinebank", host,
                ControllerJsonBuilder.getH5OnLineBankJson("http://127.0.0.1/bank/pay?orderId=" + orderId, null), r -> result[0] = r);
        H5OnLineBankPayActivity page = EpayTestSupport.next(host);
        EpayTestSupport.waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.fragment_content) != null
                && page.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView() != null);
        return page;
    }

    @Test
    public void bankPageReportsThePaidOrder() throws Exception {
        ControllerResult[] result = new ControllerResult[1];
        H5OnLineBankPayActivity page = open("h5-1", result);
        Fragment bank = page.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // The fragment's view is cast to WebView, so it must be one. The message's own reply is
        // ignored, because the controller result is what the test checks.
        Hybrid.handle((WebView) bank.getView(), page, "cyberBankPayResult", "{\"code\":\"000000\"}", rep -> { });
        EpayTestSupport.waitFor(() -> result[0] != null);
        assertTrue(result[0].isSuccess);
    }

    @Test
    public void leavingTheBankPageUnpaidAsksTheOrderAndGivesUp() throws Exception {
        ControllerResult[] result = new ControllerResult[1];
        H5OnLineBankPayActivity page = open("h5-2", result);
        page.onBackPressed();
        EpayTestSupport.waitFor(() -> result[0] != null);
        // Backing out while the order is still unpaid ends the flow with code FC0000.
        assertEquals("FC0000", result[0].code);
    }
}
