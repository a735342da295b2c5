/*
 * Robolectric tests of the "verifyPwd" route against WalletApiStandIn. Each test signs in its own
 * user, so the server's wrong-password counts stay apart. waitForPage waits until a tagged
 * fragment and its view exist on VerifyPwdActivity, and the tests then type into the
 * short-password grid or the long-password field. They cover three cases: a correct short
 * password, a wrong short one that moves to the long-password page, and three wrong tries that
 * lock the account so that even the right long password is refused.
 */
package com.netease.epay.sdk.psw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.server.WalletApiStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyPwdControllerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    /**
     * The fragment and its view both appear only after the activity has started, so this polls
     * until both exist. It then returns the fragment for the caller to look up fields in.
     */
    private static Fragment waitForPage(FragmentActivity page, String tag) {
        EpayTestSupport.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(tag) != null
                && page.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return page.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void rightShortPasswordIsAccepted() throws Exception {
        EpayTestSupport.signIn("pwd-ok");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("verifyPwd", host, ControllerJsonBuilder.getVerifyPwdJson(1, 3, "uuid-1"), r -> result[0] = r);
        VerifyPwdActivity page = EpayTestSupport.next(host);
        ((GridPasswordView) waitForPage(page, "ShortPwdFragment").getView().findViewById(R.id.et_payshorty_pwd)).setText("123456");
        EpayTestSupport.waitFor(() -> result[0] != null);
        assertEquals("000000", result[0].code);
    }

    @Test
    public void wrongShortPasswordIsCountedAndTheLongPasswordIsAskedFor() throws Exception {
        EpayTestSupport.signIn("pwd-wrong");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("verifyPwd", host, ControllerJsonBuilder.getVerifyPwdJson(1, 3, "uuid-2"), r -> result[0] = r);
        VerifyPwdActivity page = EpayTestSupport.next(host);
        ((GridPasswordView) waitForPage(page, "ShortPwdFragment").getView().findViewById(R.id.et_payshorty_pwd)).setText("111111");

        // A wrong short password is counted once and switches to LongPwdFragment instead of ending
        // the route. That is why result[0] is still null below.
        Fragment longPage = waitForPage(page, "LongPwdFragment");
        assertEquals(1, WalletApiStandIn.wrongPasswords("pwd-wrong"));
        assertNull(result[0]);
        ((EditText) longPage.getView().findViewById(R.id.et_paypwd_input_pwd)).setText(WalletApiStandIn.longPayPassword);
        longPage.getView().findViewById(R.id.btn_done).performClick();
        EpayTestSupport.waitFor(() -> result[0] != null);
        assertEquals("000000", result[0].code);
    }

    @Test
    public void thirdWrongPasswordLocksAndTheRightOneIsThenRefused() throws Exception {
        EpayTestSupport.signIn("pwd-lock");
        // no short password on record (an earlier test's may stay in the process): a lock keeps the long page
        BaseData.hasShortPwd = false;
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("verifyPwd", host, ControllerJsonBuilder.getVerifyPwdJson(1, 3, "uuid-3"), r -> result[0] = r);
        VerifyPwdActivity page = EpayTestSupport.next(host);
        ((GridPasswordView) waitForPage(page, "ShortPwdFragment").getView().findViewById(R.id.et_payshorty_pwd)).setText("111111");
        // The wrong short password was attempt 1, so the loop makes attempts 2 and 3 on the long
        // page. The loop variable is copied into tries for the lambda, and each pass waits for the
        // server's count to reach that number before the next attempt.
        for (int wrong = 2; wrong <= 3; wrong++) {
            int tries = wrong;
            Fragment longPage = waitForPage(page, "LongPwdFragment");
            ((EditText) longPage.getView().findViewById(R.id.et_paypwd_input_pwd)).setText("wrong-pwd");
            longPage.getView().findViewById(R.id.btn_done).performClick();
            EpayTestSupport.waitFor(() -> WalletApiStandIn.wrongPasswords("pwd-lock") == tries);
        }
        // After the third wrong try the server reports the lock, and the page shows it as this
        // toast.
        EpayTestSupport.waitFor(() -> "密码已锁定，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));

        // the long password page stays, and the right password no longer passes
        ShadowToast.reset();
        // Toasts were reset just above, so the next wait matches only a toast raised by this
        // attempt.
        Fragment longPage = waitForPage(page, "LongPwdFragment");
        ((EditText) longPage.getView().findViewById(R.id.et_paypwd_input_pwd)).setText(WalletApiStandIn.longPayPassword);
        longPage.getView().findViewById(R.id.btn_done).performClick();
        EpayTestSupport.waitFor(() -> "密码已锁定，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // result[0] is still null, so the route has reported nothing even after the right
        // password.
        assertNull(result[0]);
    }
}
