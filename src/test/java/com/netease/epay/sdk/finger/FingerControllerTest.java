package com.netease.epay.sdk.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.server.WalletApiStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FingerControllerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    @Test
    public void statusQueryReportsTheAccountsFingerprintPay() throws Exception {
        EpayTestSupport.signIn("finger-user");
        ControllerResult result = queryStatus();
        assertFalse(result.otherParams.getBoolean("isOpened"));
        assertTrue(result.otherParams.getBoolean("isCanSet"));
        // no fingerprint sensor on this device: opening it cannot be offered
        assertFalse(result.otherParams.getBoolean("isCanShow"));
    }

    @Test
    public void statusQueryWithoutPermissionReportsNothingOffered() throws Exception {
        EpayTestSupport.signIn("finger-none");
        WalletApiStandIn.withholdFingerprintPermission("finger-none");
        ControllerResult result = queryStatus();
        assertFalse(result.otherParams.getBoolean("isOpened"));
        assertFalse(result.otherParams.getBoolean("isCanSet"));
        assertFalse(result.otherParams.getBoolean("isCanShow"));
    }

    private static ControllerResult queryStatus() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("finger", host, ControllerJsonBuilder.getFingerJson(3, true, null), r -> result[0] = r);
        EpayTestSupport.waitFor(() -> result[0] != null);
        assertEquals("000000", result[0].code);
        return result[0];
    }
}
