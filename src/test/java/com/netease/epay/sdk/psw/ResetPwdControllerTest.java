package com.netease.epay.sdk.psw;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.find.ChooseVerificationFragment;
import com.netease.epay.sdk.psw.find.ForgetPwdActivity;
import com.netease.epay.server.WalletApiStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
