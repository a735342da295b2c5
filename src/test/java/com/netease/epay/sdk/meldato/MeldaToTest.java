/*
 * Covers password-free pay as started through EpayHelper: openMeldaTo turns it on, and meldaTo
 * pays an order with it. open goes from CommonEntranceActivity to OpenMeldaToActivity, presses the
 * open button once it shows, and returns the EpayEvent. A test that pays therefore calls open on
 * the same host first. Orders are placed with WalletApiStandIn, which the tests also ask whether
 * the order is paid and what balance is left.
 */
package com.netease.epay.sdk.meldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.meldato.ui.OpenMeldaToActivity;
import com.netease.epay.server.WalletApiStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Password-free pay as the host starts it through EpayHelper. */
@RunWith(RobolectricTestRunner.class)
public class MeldaToTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    private static EpayEvent open(FragmentActivity host) throws Exception {
        EpayEvent[] result = new EpayEvent[1];
        // The constructor takes the listener that receives the final EpayEvent, and the array slot
        // carries that event out of the lambda.
        new EpayHelper(e -> result[0] = e).openMeldaTo(host);
        CommonEntranceActivity entrance = EpayTestSupport.next(host);
        OpenMeldaToActivity page = EpayTestSupport.waitForNext(entrance);
        // The button is looked up again on each poll, because it may not exist or be shown at
        // first.
        EpayTestSupport.waitFor(() -> page.findViewById(R.id.btn_open) != null && page.findViewById(R.id.btn_open).isShown());
        page.findViewById(R.id.btn_open).performClick();
        EpayTestSupport.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void openingSetsUpPasswordFreePay() throws Exception {
        EpayTestSupport.signIn("melda-open");
        EpayEvent event = open(Robolectric.setupActivity(FragmentActivity.class));
        assertTrue(event.isSucc);
        assertEquals(962, event.biztype);
        assertTrue(WalletApiStandIn.isMeldaToOpen("melda-open"));
    }

    @Test
    public void openedUserPaysTheOrderWithoutPassword() throws Exception {
        EpayTestSupport.signIn("melda-pay");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // Password-free pay has to be on before meldaTo is called. Without it the payment is
        // refused, as the last test shows.
        open(host);
        WalletApiStandIn.placeOrder("order-1", "6.00");

        EpayEvent[] result = new EpayEvent[1];
        new EpayHelper(e -> result[0] = e).meldaTo(host, "order-1");
        EpayTestSupport.next(host);
        EpayTestSupport.waitFor(() -> result[0] != null);
        assertTrue(result[0].isSucc);
        assertEquals(963, result[0].biztype);
        assertTrue(WalletApiStandIn.isPaid("order-1"));
        // Paying the 6.00 order from a 100.00 balance leaves 94.00.
        assertEquals("94.00", WalletApiStandIn.balance("melda-pay"));
    }

    @Test
    public void notOpenedUserIsRefusedAndTheOrderStaysUnpaid() throws Exception {
        EpayTestSupport.signIn("melda-none");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        WalletApiStandIn.placeOrder("order-2", "6.00");
        EpayEvent[] result = new EpayEvent[1];
        new EpayHelper(e -> result[0] = e).meldaTo(host, "order-2");
        EpayTestSupport.next(host);
        EpayTestSupport.waitFor(() -> result[0] != null);
        assertFalse(result[0].isSucc);
        // The refusal carries code 069001, and the order that was placed stays unpaid.
        assertEquals("069001", result[0].code);
        assertFalse(WalletApiStandIn.isPaid("order-2"));
    }
}
