/*
 * Drives the "risk" controller through ControllerRouter under Robolectric, against the
 * WalletApiStandIn server that the class starts once before its tests and stops after them. Each
 * test signs a user in and routes a challenge with a riskType and uuid from a bare
 * FragmentActivity. It then takes the RiskActivity that the host started, waits for the challenge
 * fragment by its simple class name, types into it, and waits on the one-slot result array that
 * the route callback fills. The cases are an SMS code, a wrong then right short password, and a
 * wrong then right URS password.
 */
package com.netease.epay.sdk.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.ui.RiskActivity;
import com.netease.epay.server.WalletApiStandIn;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.risk.ShortPasswordFragment;
import app.risk.SmsVerifyFragment;
import app.risk.UrsPasswordDialog;

/** The risk challenge ("risk") the server asks for before it goes on. */
@RunWith(RobolectricTestRunner.class)
public class RiskControllerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    /**
     * Polls until a fragment tagged with the class's simple name exists and has its view created,
     * so the caller can reach into the view at once; it relies on each challenge fragment being
     * added under that tag.
     */
    private static <T extends Fragment> T waitForPage(FragmentActivity page, Class<T> cls) {
        EpayTestSupport.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName()) != null
                && page.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName()).getView() != null);
        return cls.cast(page.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName()));
    }

    /**
     * Depth-first search in child order that returns the first EditText found, or null if the tree
     * holds none; a view that is itself an EditText is returned before any children are looked at.
     */
    private static EditText firstEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The one-element array lets the callback lambda hand the ControllerResult back to the test,
     * and it stays null until the controller reports; EpayTestSupport.next(host) yields the
     * activity that the route started.
     */
    private static RiskActivity challenge(String user, String riskType, ControllerResult[] result) throws Exception {
        EpayTestSupport.signIn(user);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerRouter.route("risk", host, new JSONObject().put("riskType", riskType).put("uuid", "risk-1"), r -> result[0] = r);
        return EpayTestSupport.next(host);
    }

    @Test
    public void smsCodeAnswersTheChallenge() throws Exception {
        ControllerResult[] result = new ControllerResult[1];
        RiskActivity page = challenge("risk-sms", "sms", result);
        SmsVerifyFragment sms = waitForPage(page, SmsVerifyFragment.class);
        // The code is read only after the server has recorded a send for this user, so the test
        // types exactly the code that was issued.
        EpayTestSupport.waitFor(() -> WalletApiStandIn.lastSmsCode("risk-sms") != null);
        EditText code = firstEditText(sms.getView());
        code.setText(WalletApiStandIn.lastSmsCode("risk-sms"));
        EpayTestSupport.findByText(sms.getView(), "确定").performClick();
        EpayTestSupport.waitFor(() -> result[0] != null);
        assertTrue(result[0].isSuccess);
    }

    @Test
    public void wrongShortPasswordIsCountedAndAnotherTryPasses() throws Exception {
        ControllerResult[] result = new ControllerResult[1];
        RiskActivity page = challenge("risk-pwd", "payShortPassword", result);
        ShortPasswordFragment pwd = waitForPage(page, ShortPasswordFragment.class);
        GridPasswordView grid = pwd.getView().findViewById(R.id.et_payshorty_pwd);
        // Setting the grid's text is enough to submit it; the test waits until the server has
        // counted exactly one wrong password for this user, and the controller must not have
        // reported yet because a wrong try is not the end.
        grid.setText("111111");
        EpayTestSupport.waitFor(() -> WalletApiStandIn.wrongPasswords("risk-pwd") == 1);
        assertNull(result[0]);
        grid.setText(WalletApiStandIn.payPassword);
        EpayTestSupport.waitFor(() -> result[0] != null);
        // A passed challenge is expected to finish with code 000000, the same code the URS case
        // asserts.
        assertEquals("000000", result[0].code);
    }

    @Test
    public void ursPasswordChallengeIsAnsweredWithTheUrsLogin() throws Exception {
        EpayTestSupport.signIn("risk-urs");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerResult[] result = new ControllerResult[1];
        // Built inline rather than through challenge() because the URS challenge also needs an
        // ursAccount in its parameters.
        ControllerRouter.route("risk", host, new JSONObject().put("riskType", "ursPassword").put("uuid", "risk-2")
                .put("ursAccount", "urs@example.test"), r -> result[0] = r);
        RiskActivity page = EpayTestSupport.next(host);
        UrsPasswordDialog dialog = waitForPage(page, UrsPasswordDialog.class);
        EditText password = firstEditText(dialog.getView());
        password.setText("not-the-password");
        dialog.getView().findViewById(R.id.btn_riskverify_token_c).performClick();
        // The wrong attempt counts as handled once no verifyUrs controller is registered any more;
        // a result that is still null shows that a failed check leaves the risk challenge open for
        // another try.
        EpayTestSupport.waitFor(() -> ControllerRouter.getController("verifyUrs") == null);
        assertNull(result[0]);
        password.setText(WalletApiStandIn.ursPassword);
        dialog.getView().findViewById(R.id.btn_riskverify_token_c).performClick();
        EpayTestSupport.waitFor(() -> result[0] != null);
        assertEquals("000000", result[0].code);
    }
}
