package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.server.WalletApiStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The cashier as the host starts it through EpayHelper.pay. */
@RunWith(RobolectricTestRunner.class)
public class PayControllerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    public static Fragment waitForPage(FragmentActivity page, String tag) {
        EpayTestSupport.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(tag) != null
                && page.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return page.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void balancePaysTheOrderWithTheShortPassword() throws Exception {
        EpayTestSupport.signIn("pay-balance");
        WalletApiStandIn.placeOrder("pay-1", "10.00");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        EpayEvent[] result = new EpayEvent[1];
        new EpayHelper(e -> result[0] = e).pay(host, "pay-1", null);
        PayingActivity cashier = EpayTestSupport.next(host);

        Fragment pwd = waitForPage(cashier, "PayPasswordFragment");
        ((GridPasswordView) pwd.getView().findViewById(R.id.et_payshorty_pwd)).setText(WalletApiStandIn.payPassword);
        Fragment paid = waitForPage(cashier, "PayResultFragment");
        assertFalse(result[0] != null);
        // the carrier's number check ran for the method paid with ("cphone" has no controller here)
        assertEquals("balance", com.netease.epay.sdk.base_pay.PayData.lastCheckPhonePayMethodTag);
        paid.getView().findViewById(R.id.tv_finish).performClick();
        EpayTestSupport.waitFor(() -> result[0] != null);

        assertTrue(result[0].isSucc);
        assertTrue(WalletApiStandIn.isPaid("pay-1"));
        assertEquals("90.00", WalletApiStandIn.balance("pay-balance"));
    }

    /** The user pays the order of 10.00 from the balance with the discount listed at this position chosen; the game hears the result. */
    private static EpayEvent payWithDiscount(String user, String orderId, int position) throws Exception {
        EpayTestSupport.signIn(user);
        WalletApiStandIn.placeOrder(orderId, "10.00");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        EpayEvent[] result = new EpayEvent[1];
        new EpayHelper(e -> result[0] = e).pay(host, orderId, null);
        PayingActivity cashier = EpayTestSupport.next(host);

        waitForPage(cashier, "PayPasswordFragment").getView().findViewById(R.id.tvDiscountDetail).performClick();
        Fragment coupons = waitForPage(cashier, "PreferentialDetailFragment");
        android.widget.ListView list = coupons.getView().findViewById(R.id.lvDiscount);
        list.performItemClick(list.getChildAt(position), position, position);
        EpayTestSupport.waitFor(() -> cashier.getSupportFragmentManager().findFragmentByTag("PreferentialDetailFragment") == null);
        Fragment pwd = waitForPage(cashier, "PayPasswordFragment");
        ((GridPasswordView) pwd.getView().findViewById(R.id.et_payshorty_pwd)).setText(WalletApiStandIn.payPassword);
        waitForPage(cashier, "PayResultFragment").getView().findViewById(R.id.tv_finish).performClick();
        EpayTestSupport.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void chosenVoucherLowersWhatIsPaid() throws Exception {
        assertTrue(payWithDiscount("pay-voucher", "pay-2", 0).isSucc);
        assertEquals("9.00", WalletApiStandIn.paidAmount("pay-2"));
        assertEquals("91.00", WalletApiStandIn.balance("pay-voucher"));
    }

    /**
     * An e-card the server offers: the pay page shows its row, whose page switches it on; back on
     * the pay page the row takes its part off, and the e-card pays that part, the balance the rest.
     */
    @Test
    public void eCardSwitchedOnPaysItsPart() throws Exception {
        EpayTestSupport.signIn("pay-ecard");
        WalletApiStandIn.addPrecard("pay-ecard", "礼品卡", "3.00");
        WalletApiStandIn.placeOrder("pay-5", "10.00");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        EpayEvent[] result = new EpayEvent[1];
        new EpayHelper(e -> result[0] = e).pay(host, "pay-5", null);
        PayingActivity cashier = EpayTestSupport.next(host);

        android.view.View row = waitForPage(cashier, "PayPasswordFragment").getView().findViewById(R.id.rlPrepayContainer);
        assertEquals(android.view.View.VISIBLE, row.getVisibility());
        row.findViewById(R.id.tvPrepayDetail).performClick();
        android.view.View eCard = waitForPage(cashier, "PrepayFragment").getView();
        eCard.findViewById(R.id.ll_prepay_choose).performClick();
        EpayTestSupport.findByText(eCard, "返回").performClick();
        EpayTestSupport.waitFor(() -> cashier.getSupportFragmentManager().findFragmentByTag("PrepayFragment") == null);
        Fragment pwd = waitForPage(cashier, "PayPasswordFragment");
        assertTrue(((android.widget.TextView) pwd.getView().findViewById(R.id.tvPrepayAmount)).getText().toString().contains("3.00"));
        ((GridPasswordView) pwd.getView().findViewById(R.id.et_payshorty_pwd)).setText(WalletApiStandIn.payPassword);
        waitForPage(cashier, "PayResultFragment").getView().findViewById(R.id.tv_finish).performClick();
        EpayTestSupport.waitFor(() -> result[0] != null);

        assertTrue(result[0].isSucc);
        assertEquals("0.00", WalletApiStandIn.precardBalance("pay-ecard"));
        assertEquals("93.00", WalletApiStandIn.balance("pay-ecard"));
    }

    /** The red packet chosen (the second discount) is taken off what the balance pays. */
    @Test
    public void chosenRedPacketLowersWhatIsPaid() throws Exception {
        assertTrue(payWithDiscount("pay-hongbao", "pay-4", 1).isSucc);
        assertEquals("8.00", WalletApiStandIn.paidAmount("pay-4"));
        assertEquals("92.00", WalletApiStandIn.balance("pay-hongbao"));
    }

    @Test
    public void newCardBoundWhilePayingPaysTheOrder() throws Exception {
        EpayTestSupport.signIn("pay-newcard");
        WalletApiStandIn.placeOrder("pay-3", "200.00");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        EpayEvent[] result = new EpayEvent[1];
        new EpayHelper(e -> result[0] = e).pay(host, "pay-3", null);
        PayingActivity cashier = EpayTestSupport.next(host);

        Fragment selector = waitForPage(cashier, "PaySelectorFragment");
        android.widget.ListView list = selector.getView().findViewById(R.id.lv_payments_list);
        list.performItemClick(null, 1, 1);
        com.netease.epay.sdk.pay.ui.card.CardPayActivity cardPay = EpayTestSupport.waitForNext(cashier);
        EpayTestSupport.waitFor(() -> cardPay.getSupportFragmentManager().findFragmentById(R.id.fragment_content) != null
                && cardPay.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView() != null);
        android.view.View number = cardPay.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView();
        ((com.netease.epay.sdk.base.view.bankinput.InputItemLayout) number.findViewById(R.id.input_card)).setContent("6222020200119988776");
        number.findViewById(R.id.btn_addcardnum_next_c).performClick();

        EpayTestSupport.waitFor(() -> cardPay.getSupportFragmentManager().findFragmentById(R.id.fragment_content)
                instanceof com.netease.epay.sdk.pay.ui.card.SmsCodeFragment
                && cardPay.getSupportFragmentManager().findFragmentById(R.id.fragment_content).isResumed());
        android.view.View sms = cardPay.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView();
        ((android.widget.EditText) sms.findViewById(R.id.et_input_sms)).setText(WalletApiStandIn.lastSmsCode("pay-newcard"));
        sms.findViewById(R.id.btn_done).performClick();
        waitForPage(cardPay, "PayResultFragment").getView().findViewById(R.id.tv_finish).performClick();
        EpayTestSupport.waitFor(() -> result[0] != null);

        assertTrue(result[0].isSucc);
        assertTrue(WalletApiStandIn.isPaid("pay-3"));
        assertEquals(1, WalletApiStandIn.cardCount("pay-newcard"));
    }

    /** The keyboard opening over a new card's typed number reports only the number's BIN. */
    @Test
    public void keyboardOverNewCardNumberTracksOnlyItsBin() throws Exception {
        com.netease.epay.sdk.base.core.SdkConfig.isLogEnable = true;
        EpayTestSupport.signIn("pay-cardbin");
        WalletApiStandIn.placeOrder("pay-6", "200.00");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        new EpayHelper(e -> { }).pay(host, "pay-6", null);
        PayingActivity cashier = EpayTestSupport.next(host);
        Fragment selector = waitForPage(cashier, "PaySelectorFragment");
        ((android.widget.ListView) selector.getView().findViewById(R.id.lv_payments_list)).performItemClick(null, 1, 1);
        com.netease.epay.sdk.pay.ui.card.CardPayActivity cardPay = EpayTestSupport.waitForNext(cashier);
        EpayTestSupport.waitFor(() -> cardPay.getSupportFragmentManager().findFragmentById(R.id.fragment_content) != null
                && cardPay.getSupportFragmentManager().findFragmentById(R.id.fragment_content).isResumed());
        android.view.View number = cardPay.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView();
        ((com.netease.epay.sdk.base.view.bankinput.InputItemLayout) number.findViewById(R.id.input_card)).setContent("6222020200119988776");
        ShadowLog.clear();
        RuntimeEnvironment.setQualifiers("+h300dp");
        cardPay.getWindow().getDecorView().requestLayout();
        EpayTestSupport.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("cardNoInput")));
        com.netease.epay.sdk.base.core.SdkConfig.isLogEnable = false;

        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("cardNoInput") && l.msg.contains("cardPrefix=622202,")));
    }

    /** A JSON array with two equal numbers reads into two elements. */
    @Test
    public void jsonArrayKeepsEqualElements() throws Exception {
        android.util.JsonReader reader = new android.util.JsonReader(new java.io.StringReader("[1,1,\"a\"]"));
        assertEquals(java.util.Arrays.asList(1L, 1L, "a"),
                new java.util.ArrayList<>(com.netease.epay.sdk.pay.mmodel.MsonUtil.handleArray(null, reader)));
    }
}
