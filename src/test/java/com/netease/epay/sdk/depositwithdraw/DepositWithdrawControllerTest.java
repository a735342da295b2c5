/*
 * Drives the "dw" controller route through its screens in Robolectric and checks the balances
 * WalletApiStandIn reports afterwards. open signs the user in, gives them one card, sets
 * CoreData.biz to choose deposit or withdraw, routes, and waits past DWTransparentActivity to
 * DepositWithdrawActivity. move then types an amount, presses next and fills the password field of
 * the ShortPwdFragment, which submits. CoreData.biz is static state, so open sets it again in
 * every test before routing.
 */
package com.netease.epay.sdk.depositwithdraw;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.ui.DWTransparentActivity;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.server.WalletApiStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DepositWithdrawControllerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    /** The deposit or withdraw screen of the user, who has a card. */
    private static DepositWithdrawActivity open(BizType biz, String user, ControllerResult[] result) throws Exception {
        EpayTestSupport.signIn(user);
        // Each user name gets its own card id, such as "qp-dw-user" for the first test.
        WalletApiStandIn.addCard(user, "qp-" + user, "建设银行", "5678");
        // The route JSON is built the same way for deposit and withdraw, so this static field is
        // the only thing that differs between those tests. It must be set before route runs.
        CoreData.biz = biz;
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerRouter.route("dw", host, ControllerJsonBuilder.getDepositWithdrawJson(false), r -> result[0] = r);

        DWTransparentActivity loading = EpayTestSupport.next(host);
        // The transparent activity comes first and then starts the real screen. waitForNext
        // returns that next activity.
        return EpayTestSupport.waitForNext(loading);
    }

    /** Deposits or withdraws the amount with the short password typed, and returns the screen. */
    private DepositWithdrawActivity move(BizType biz, String user, String amount, String password, ControllerResult[] result) throws Exception {
        DepositWithdrawActivity page = open(biz, user, result);
        ((EditText) page.findViewById(R.id.et_money)).setText(amount);
        page.findViewById(R.id.btn_deposit_withdraw_next).performClick();

        // A fragment can exist before its view is created, so both are awaited before the password
        // field is looked up.
        EpayTestSupport.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("ShortPwdFragment") != null
                && page.getSupportFragmentManager().findFragmentByTag("ShortPwdFragment").getView() != null);
        GridPasswordView pwd = page.getSupportFragmentManager().findFragmentByTag("ShortPwdFragment").getView()
                .findViewById(R.id.et_payshorty_pwd);
        // Setting the digits is enough to submit, because no confirm button is pressed after it.
        pwd.setText(password);
        return page;
    }

    @Test
    public void withdrawWithShortPasswordMovesTheMoney() throws Exception {
        ControllerResult[] result = new ControllerResult[1];
        move(BizType.BIZ_WITHDRAW, "dw-user", "30.00", "123456", result);
        EpayTestSupport.waitFor(() -> result[0] != null);
        assertEquals("000000", result[0].code);
        // The balance starts at 100.00, as wrongPasswordMovesNothing shows, so withdrawing 30.00
        // leaves 70.00.
        assertEquals("70.00", WalletApiStandIn.balance("dw-user"));
    }

    @Test
    public void depositFromTheCardAddsToTheBalance() throws Exception {
        ControllerResult[] result = new ControllerResult[1];
        move(BizType.BIZ_DEPOSIT, "dw-deposit", "30.00", "123456", result);
        EpayTestSupport.waitFor(() -> result[0] != null);
        assertEquals("000000", result[0].code);
        // 100.00 plus the 30.00 deposited from the card gives 130.00.
        assertEquals("130.00", WalletApiStandIn.balance("dw-deposit"));
    }

    /** The phone and oil card top-up entry belongs to the wallet's own packages: the game's deposit screen doesn't show it. */
    @Test
    public void depositInTheGameShowsNoPhoneAndOilTopUp() throws Exception {
        ControllerResult[] result = new ControllerResult[1];
        DepositWithdrawActivity page = open(BizType.BIZ_DEPOSIT, "dw-oil", result);
        assertEquals(View.GONE, page.findViewById(R.id.tv_phone_oil_deposit).getVisibility());
        // the user leaves, which ends the flow
        page.onBackPressed();
        // Waits until leaving has delivered a result to the callback, so the flow is over before
        // the test ends.
        EpayTestSupport.waitFor(() -> result[0] != null);
    }

    @Test
    public void wrongPasswordMovesNothing() throws Exception {
        ControllerResult[] result = new ControllerResult[1];
        move(BizType.BIZ_WITHDRAW, "dw-wrong", "30.00", "654321", result);
        // Stops at the first sign of any outcome: a changed balance, a result, or a counted wrong
        // password. The asserts then tell which one happened. With 654321 typed instead of 123456,
        // the expected outcome is a count of 1 and a balance still at 100.00.
        EpayTestSupport.waitFor(() -> !"100.00".equals(WalletApiStandIn.balance("dw-wrong")) || result[0] != null
                || WalletApiStandIn.wrongPasswords("dw-wrong") > 0);
        assertEquals("100.00", WalletApiStandIn.balance("dw-wrong"));
        assertEquals(1, WalletApiStandIn.wrongPasswords("dw-wrong"));
    }
}
