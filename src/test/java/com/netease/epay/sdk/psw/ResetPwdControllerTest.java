package com.netease.epay.sdk.psw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.card.AddCardTest;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.pay.PayControllerTest;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.psw.find.ChooseVerificationFragment;
import com.netease.epay.sdk.psw.find.ForgetPwdActivity;
import com.netease.epay.sdk.psw.setpwd.SetPwdActivity;
import com.netease.epay.sdk.sms.VerifySmsActivity;
import com.netease.epay.sdk.sms.VerifySmsDialog;
import com.netease.epay.sdk.wallet.ui.WalletPayManagerActivity;
import com.netease.epay.server.WalletApiStandIn;
import com.netease.mpay.EpayHandler;
import com.netease.mpay.server.response.ErrorResponse;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import addcard.AddCardSmsFragment;
import addcard.CardInfoFragment;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdControllerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    /** What the pay settings and the cashier do as they go (they stay open in a test): the business is the wallet again, no order is paid. */
    @After
    public void leaveSettings() {
        CoreData.biz = BizType.BIZ_WALLET;
        com.netease.epay.sdk.base_pay.PayData.reset();
    }

    @Test
    public void forgotPasswordOffersTheWaysTheServerAllows() throws Exception {
        EpayTestSupport.signIn("forgot-user");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerRouter.route("resetPwd", host, ControllerJsonBuilder.getResetPwdJson(false, 1), null);
        ForgetPwdActivity page = EpayTestSupport.next(host);
        EpayTestSupport.waitFor(() -> page.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ChooseVerificationFragment && f.getView() != null));
        assertTrue(page.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ChooseVerificationFragment));
    }

    /** The wallet's forgot-password, from its pay settings, the SMS and card way: the code sent to the phone is in. */
    private static ForgetPwdActivity smsChecked(String user) throws Exception {
        WalletApiStandIn.addCard(user, "qp-own", "工商银行", "3445");
        WalletPayManagerActivity settings = EpayTestSupport.openPaySettings(user);
        settings.findViewById(R.id.tv_forget_pwd).performClick();
        return smsChecked(settings, user);
    }

    /** The same, once a page has opened the forgot-password. */
    private static ForgetPwdActivity smsChecked(android.app.Activity opener, String user) throws Exception {
        ForgetPwdActivity page = EpayTestSupport.next(opener);
        EpayTestSupport.waitFor(() -> page.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ChooseVerificationFragment && f.getView() != null));
        page.findViewById(R.id.rlFirst).performClick();

        VerifySmsActivity sms = EpayTestSupport.waitForNext(page);
        EpayTestSupport.waitFor(() -> sms.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof VerifySmsDialog
                && sms.getSupportFragmentManager().findFragmentById(android.R.id.content).getView() != null);
        View smsView = sms.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        smsView.findViewById(R.id.btn_send_sms).performClick();
        EpayTestSupport.waitFor(() -> WalletApiStandIn.lastSmsCode(user) != null);
        ((EditText) smsView.findViewById(R.id.et_input_sms)).setText(WalletApiStandIn.lastSmsCode(user));
        smsView.findViewById(R.id.btn_done).performClick();
        return page;
    }

    /** Then the card: number and holder typed on the card pages, up to their next step. */
    private static AddCardActivity cardTyped(ForgetPwdActivity page, String user, String cardNo) throws Exception {
        AddCardActivity card = EpayTestSupport.waitForNext(page);
        Fragment number = AddCardTest.waitForPage(card, addcard.AddCardFragment.class);
        ((InputItemLayout) number.getView().findViewById(R.id.input_card)).setContent(cardNo);
        number.getView().findViewById(R.id.btn_addcardnum_next_c).performClick();
        CardInfoFragment info = AddCardTest.waitForPage(card, CardInfoFragment.class);
        List<InputItemLayout> rows = new ArrayList<>();
        AddCardTest.inputs(info.getView(), rows);
        rows.get(0).setContent("张三");
        rows.get(1).setContent("110101199001011234");
        info.phoneInput.setContent(WalletApiStandIn.mobile(user));
        EpayTestSupport.findByText(info.getView(), "下一步").performClick();
        return card;
    }

    /**
     * With the user's own bound card (and the code of its check) the new password's page opens,
     * while the card's page, going, still counts down its resend time, and the new password typed
     * twice is set; the card is not bound again.
     */
    @Test
    public void smsAndTheUsersOwnCardLeadToTheNewPassword() throws Exception {
        ForgetPwdActivity page = smsChecked("forgot-card");
        AddCardActivity card = cardTyped(page, "forgot-card", "6222020200112233445");
        AddCardSmsFragment cardSms = AddCardTest.waitForPage(card, AddCardSmsFragment.class);
        ((EditText) cardSms.getView().findViewById(R.id.et_input_sms)).setText(WalletApiStandIn.lastSmsCode("forgot-card"));
        cardSms.getView().findViewById(R.id.btn_done).performClick();

        SetPwdActivity setPwd = EpayTestSupport.waitForNext(page);
        TextView resend = cardSms.getView().findViewById(R.id.btn_send_sms);
        String counted = resend.getText().toString();
        EpayTestSupport.waitFor(() -> !counted.contentEquals(resend.getText()));
        GridPasswordView pwd = setPwd.findViewById(R.id.et_setpwd_pwd);
        pwd.setText("246802");
        pwd.setText("246802");
        EpayTestSupport.waitFor(() -> WalletApiStandIn.isShortPwdSet("forgot-card"));
        assertEquals(1, WalletApiStandIn.cardCount("forgot-card"));
    }

    /** A card that is not the user's is refused on the card page, with the server's reason. */
    @Test
    public void aCardNotTheUsersIsRefused() throws Exception {
        AddCardActivity card = cardTyped(smsChecked("forgot-other"), "forgot-other", "6222020200112237788");
        EpayTestSupport.waitFor(() -> "请使用本人已绑定的银行卡".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(card.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof CardInfoFragment);
        assertFalse(WalletApiStandIn.isShortPwdSet("forgot-other"));
        assertEquals(1, WalletApiStandIn.cardCount("forgot-other"));
    }

    /** The cashier's 忘记密码 left at once: the order paid with the old password is the game's success. */
    @Test
    public void aForgotPasswordLeftLeavesTheCashiersPayASuccess() throws Exception {
        WalletApiStandIn.addCard("forgot-left", "qp-own", "工商银行", "4455");
        WalletApiStandIn.placeOrder("forgot-left-pay", "10.00");
        ErrorResponse order = new ErrorResponse();
        order.accountId = "forgot-left";
        order.clientOrderId = "forgot-left-pay";
        order.orderPlatformId = "session-forgot-left";
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        String[] heard = new String[1];
        new EpayHandler(host, new EpayHandler.Callback() {
            @Override
            public void onFail() {
                heard[0] = "fail";
            }

            @Override
            public void onSuccess() {
                heard[0] = "success";
            }
        }).pay(order);
        PayingActivity cashier = EpayTestSupport.next(host);
        Fragment pwd = PayControllerTest.waitForPage(cashier, "PayPasswordFragment");
        pwd.getView().findViewById(R.id.tvForgetPwd).performClick();
        ForgetPwdActivity page = EpayTestSupport.next(cashier);
        EpayTestSupport.waitFor(() -> page.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ChooseVerificationFragment && f.getView() != null));
        page.onBackPressed();

        ((GridPasswordView) pwd.getView().findViewById(R.id.et_payshorty_pwd)).setText(WalletApiStandIn.payPassword);
        PayControllerTest.waitForPage(cashier, "PayResultFragment").getView().findViewById(R.id.tv_finish).performClick();
        EpayTestSupport.waitFor(() -> heard[0] != null);
        assertEquals("success", heard[0]);
    }

    /** From the cashier's 忘记密码 too, a card that is not the user's is refused and not bound. */
    @Test
    public void fromTheCashierACardNotTheUsersIsRefused() throws Exception {
        EpayTestSupport.signIn("forgot-cashier");
        WalletApiStandIn.addCard("forgot-cashier", "qp-own", "工商银行", "4455");
        WalletApiStandIn.placeOrder("forgot-pay", "10.00");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        new EpayHelper(e -> { }).pay(host, "forgot-pay", null);
        PayingActivity cashier = EpayTestSupport.next(host);
        EpayTestSupport.waitFor(() -> cashier.getSupportFragmentManager().findFragmentByTag("PayPasswordFragment") != null
                && cashier.getSupportFragmentManager().findFragmentByTag("PayPasswordFragment").getView() != null);
        cashier.getSupportFragmentManager().findFragmentByTag("PayPasswordFragment").getView().findViewById(R.id.tvForgetPwd).performClick();

        AddCardActivity card = cardTyped(smsChecked(cashier, "forgot-cashier"), "forgot-cashier", "6222020200112237788");
        EpayTestSupport.waitFor(() -> "请使用本人已绑定的银行卡".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(card.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof CardInfoFragment);
        assertEquals(1, WalletApiStandIn.cardCount("forgot-cashier"));
    }
}
