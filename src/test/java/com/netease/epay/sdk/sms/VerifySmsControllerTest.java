/*
 * Tests the "verifySms" controller. Routing it from a host activity opens a VerifySmsActivity
 * holding a VerifySmsDialog fragment, whose input field and done button submit a code to the
 * WalletApiStandIn server. The first test enters a code that cannot match, waits for the error
 * toast and checks that no result is reported, then enters the code the server recorded and
 * expects 000000. The second closes the dialog while the server is kept from answering and expects
 * FC0000.
 */
package com.netease.epay.sdk.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.server.WalletApiStandIn;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifySmsControllerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    @Test
    public void codeSentToThePhoneVerifiesAndAWrongOneDoesNot() throws Exception {
        EpayTestSupport.signIn("sms-user");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("verifySms", host, new JSONObject().put("uuid", "sms-1"), r -> result[0] = r);
        VerifySmsActivity page = EpayTestSupport.next(host);
        EpayTestSupport.waitFor(() -> WalletApiStandIn.lastSmsCode("sms-user") != null);
        // The dialog is found by type among the attached fragments rather than by tag; get()
        // throws if none is attached.
        Fragment dialog = page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VerifySmsDialog).findFirst().get();
        View view = dialog.getView();
        EditText input = view.findViewById(R.id.et_input_sms);

        // Picks a code that is sure to differ from the issued one: 111111 if the server sent
        // 000000, and 000000 otherwise.
        input.setText("000000".equals(WalletApiStandIn.lastSmsCode("sms-user")) ? "111111" : "000000");
        view.findViewById(R.id.btn_done).performClick();
        // Waits for the toast that marks a rejected code; the result must still be null because a
        // wrong code leaves the user free to retry.
        EpayTestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(result[0]);

        input.setText(WalletApiStandIn.lastSmsCode("sms-user"));
        view.findViewById(R.id.btn_done).performClick();
        EpayTestSupport.waitFor(() -> result[0] != null);
        assertEquals("000000", result[0].code);
    }

    @Test
    public void pageClosedBeforeTheCodeIsSentEndsAsUserAbort() throws Exception {
        EpayTestSupport.signIn("sms-user-2");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("verifySms", host, new JSONObject().put("uuid", "sms-2").put("quickPayId", "qp-1")
                .put("mobile", "138****0000"), r -> result[0] = r);
        // Opening the page, clicking close and flushing the fragment transactions all happen while
        // the class monitor is held, so the dialog is gone before the lock is released.
        synchronized (WalletApiStandIn.class) {
            // the stand-in answers nothing until the page is closed (the card's page sends the code at once)
            VerifySmsActivity page = EpayTestSupport.next(host);
            Fragment dialog = page.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof VerifySmsDialog).findFirst().get();
            EpayTestSupport.findByText(dialog.getView(), "关闭").performClick();
            page.getSupportFragmentManager().executePendingTransactions();
        }
        // Once the lock is released, both the server's record of the sent code and the
        // controller's result have to appear.
        EpayTestSupport.waitFor(() -> WalletApiStandIn.lastSmsCode("sms-user-2") != null && result[0] != null);
        // A further 500 ms of polling lets the late answer to the send be processed, so the
        // assertion checks that the result is still FC0000 after it.
        long until = System.currentTimeMillis() + 500;
        EpayTestSupport.waitFor(() -> System.currentTimeMillis() > until); // the send's answer arrives
        assertEquals("FC0000", result[0].code);
    }
}
