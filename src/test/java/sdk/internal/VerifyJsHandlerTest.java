package sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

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

    @Test
    public void shortPasswordVerificationIsAnsweredToThePage() throws Exception {
        EpayTestSupport.signIn("js-verify");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FinanceRep[] answer = new FinanceRep[1];
        Hybrid.handle(new WebView(host), host, "verify", "{\"verifyMode\":\"shortPwd\",\"uuid\":\"page-1\"}", rep -> answer[0] = rep);
        VerifyPwdActivity page = EpayTestSupport.next(host);
        EpayTestSupport.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("ShortPwdFragment") != null
                && page.getSupportFragmentManager().findFragmentByTag("ShortPwdFragment").getView() != null);
        Fragment pwd = page.getSupportFragmentManager().findFragmentByTag("ShortPwdFragment");
        ((GridPasswordView) pwd.getView().findViewById(R.id.et_payshorty_pwd)).setText(WalletApiStandIn.payPassword);
        EpayTestSupport.waitFor(() -> answer[0] != null);

        assertEquals("0", answer[0].code);
        assertTrue(answer[0].result.optBoolean("status"));
    }

    @Test
    public void unknownVerifyModeIsRefused() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FinanceRep[] answer = new FinanceRep[1];
        Hybrid.handle(new WebView(host), host, "verify", "{\"verifyMode\":\"retina\",\"uuid\":\"page-2\"}", rep -> answer[0] = rep);
        assertEquals("7", answer[0].code);
    }
}
