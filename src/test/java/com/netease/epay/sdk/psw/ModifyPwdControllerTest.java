/*
 * Robolectric tests that walk the wallet's change-password path end to end against
 * WalletApiStandIn, which is started once for the class and stopped after it. currentPasswordPage
 * drives the UI from sign-in through the account detail and pay manager pages to the
 * current-password check, and input finds that page's short-password field. The test types
 * passwords there and checks the server's record through WalletApiStandIn. The server keeps each
 * user's state across calls within the class, so the second half of the test relies on the
 * password the first half set.
 */
package com.netease.epay.sdk.psw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.setpwd.SetPwdActivity;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;
import com.netease.epay.sdk.wallet.ui.AccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.WalletPayManagerActivity;
import com.netease.epay.sdk.wallet.ui.WalletTransparentActivity;
import com.netease.epay.server.WalletApiStandIn;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the pay password from the wallet's pay manager ("modifyPwd"). */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdControllerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    /** The user opens the wallet's pay manager and asks to change the password: the page checking the current one, shown. */
    private static VerifyPwdActivity currentPasswordPage(String user) throws Exception {
        // Signing in first sets the user whose password the server checks. Each call makes a new
        // host and routes "wallet" again, so calling it twice gives two separate verify pages.
        EpayTestSupport.signIn(user);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerRouter.route("wallet", host, new JSONObject(), null);
        // The "wallet" route shows WalletTransparentActivity first, and the account detail page is
        // waited for from it. The pay manager and the verify page each follow a click.
        WalletTransparentActivity loading = EpayTestSupport.next(host);
        AccountDetailActivity detail = EpayTestSupport.waitForNext(loading);
        detail.findViewById(com.netease.epay.sdk.wallet.R.id.rl_paymanage).performClick();
        WalletPayManagerActivity manager = EpayTestSupport.next(detail);
        manager.findViewById(com.netease.epay.sdk.wallet.R.id.tv_modify_pwd).performClick();

        VerifyPwdActivity verify = EpayTestSupport.next(manager);
        // The short-password fragment is added after the activity starts. The wait needs both the
        // fragment and its view before input can look up the field inside it.
        EpayTestSupport.waitFor(() -> verify.getSupportFragmentManager().findFragmentByTag("ShortPwdFragment") != null
                && verify.getSupportFragmentManager().findFragmentByTag("ShortPwdFragment").getView() != null);
        return verify;
    }

    private static TextView input(VerifyPwdActivity verify) {
        return verify.getSupportFragmentManager().findFragmentByTag("ShortPwdFragment").getView()
                .findViewById(com.netease.epay.sdk.wallet.R.id.et_payshorty_pwd);
    }

    /** The new password is the user's from then on: the next change refuses the old one and takes the new one. */
    @Test
    public void currentPasswordThenTheNewOneTwice() throws Exception {
        VerifyPwdActivity verify = currentPasswordPage("modify-user");
        // Typing the full current password into the grid field submits it, and no button is
        // clicked before SetPwdActivity opens.
        input(verify).setText(WalletApiStandIn.payPassword);
        SetPwdActivity set = EpayTestSupport.waitForNext(verify);
        GridPasswordView pwd = set.findViewById(com.netease.epay.sdk.psw.R.id.et_setpwd_pwd);
        // The same six digits are typed twice, once as the entry and once as the confirmation.
        // After that the change is sent, the server records it and the page finishes.
        pwd.setText("864213");
        pwd.setText("864213");
        EpayTestSupport.waitFor(() -> WalletApiStandIn.isShortPwdSet("modify-user") && set.isFinishing());
        assertTrue(ShadowToast.showedToast(set.getString(com.netease.epay.sdk.wallet.R.string.epaysdk_modify_success)));

        // In the second round the old password is refused and counted as one wrong attempt. The
        // new one, typed on a fresh page, leads to SetPwdActivity again and brings the count back
        // to zero.
        VerifyPwdActivity refused = currentPasswordPage("modify-user");
        input(refused).setText(WalletApiStandIn.payPassword);
        EpayTestSupport.waitFor(() -> WalletApiStandIn.wrongPasswords("modify-user") == 1);
        VerifyPwdActivity again = currentPasswordPage("modify-user");
        input(again).setText("864213");
        assertTrue(EpayTestSupport.waitForNext(again) instanceof SetPwdActivity);
        assertEquals(0, WalletApiStandIn.wrongPasswords("modify-user"));
    }
}
