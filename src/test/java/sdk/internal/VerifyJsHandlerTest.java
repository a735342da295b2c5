package sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.server.WalletApiStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A wallet web page asks the SDK to verify the user ("verify" on the JS bridge). */
@RunWith(RobolectricTestRunner.class)
public class VerifyJsHandlerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    private static Fragment shownPage(FragmentActivity page, String tag) {
        EpayTestSupport.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(tag) != null
                && page.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return page.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void shortPasswordVerificationIsAnsweredToThePage() throws Exception {
        EpayTestSupport.signIn("js-verify");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FinanceRep[] answer = new FinanceRep[1];
        Hybrid.handle(new WebView(host), host, "verify", "{\"verifyMode\":\"shortPwd\",\"uuid\":\"page-1\"}", rep -> answer[0] = rep);
        VerifyPwdActivity page = EpayTestSupport.next(host);
        ((GridPasswordView) shownPage(page, "ShortPwdFragment").getView().findViewById(R.id.et_payshorty_pwd)).setText(WalletApiStandIn.payPassword);
        EpayTestSupport.waitFor(() -> answer[0] != null);

        assertEquals("0", answer[0].code);
        assertTrue(answer[0].result.optBoolean("status"));
    }

    /** After a wrong short password the page asks for the long one, and the right long password passes. */
    @Test
    public void rightLongPasswordAfterAWrongShortOneIsAnsweredToThePage() throws Exception {
        EpayTestSupport.signIn("js-verify-long");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FinanceRep[] answer = new FinanceRep[1];
        Hybrid.handle(new WebView(host), host, "verify", "{\"verifyMode\":\"shortPwd\",\"uuid\":\"page-3\"}", rep -> answer[0] = rep);
        VerifyPwdActivity page = EpayTestSupport.next(host);
        ((GridPasswordView) shownPage(page, "ShortPwdFragment").getView().findViewById(R.id.et_payshorty_pwd)).setText("111111");
        Fragment longPage = shownPage(page, "LongPwdFragment");
        ((EditText) longPage.getView().findViewById(R.id.et_paypwd_input_pwd)).setText(WalletApiStandIn.longPayPassword);
        longPage.getView().findViewById(R.id.btn_done).performClick();
        EpayTestSupport.waitFor(() -> answer[0] != null);

        assertEquals("0", answer[0].code);
        assertEquals(0, WalletApiStandIn.wrongPasswords("js-verify-long"));
    }

    @Test
    public void unknownVerifyModeIsRefused() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FinanceRep[] answer = new FinanceRep[1];
        Hybrid.handle(new WebView(host), host, "verify", "{\"verifyMode\":\"retina\",\"uuid\":\"page-2\"}", rep -> answer[0] = rep);
        assertEquals("7", answer[0].code);
    }

    @Test
    public void unknownFaceVerifyTypeIsRefused() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FinanceRep[] answer = new FinanceRep[1];
        Hybrid.handle(new WebView(host), host, "verify",
                "{\"verifyMode\":\"humanFace\",\"faceVerifyType\":\"iris\",\"uuid\":\"page-4\"}", rep -> answer[0] = rep);
        assertNotNull("no answer reached the page", answer[0]);
        assertEquals("7", answer[0].code);
    }
}
