/*
 * Robolectric tests of the "setPwd" route against WalletApiStandIn. The first types a new password
 * into SetPwdActivity's grid field and checks three things: the route's result, the server's
 * record and BaseData.hasShortPwd. The second leaves the page and checks that the flow ends with
 * no password set. Each route callback stores its ControllerResult in a one-element array, so the
 * lambda can write it and the test can poll it.
 */
package com.netease.epay.sdk.psw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.setpwd.SetPwdActivity;
import com.netease.epay.server.WalletApiStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Setting the pay password ("setPwd"), as the forgot-password flow ends with it. */
@RunWith(RobolectricTestRunner.class)
public class SetPwdControllerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    @Test
    public void passwordEnteredTwiceAlikeIsSetOnTheServer() throws Exception {
        EpayTestSupport.signIn("setpwd-user");
        // The static flag is cleared before routing because it may still be true from another
        // test. The later assertTrue then shows that this flow set it.
        BaseData.hasShortPwd = false;
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("setPwd", host, ControllerJsonBuilder.getSetPwdJson(false, true), r -> result[0] = r);
        SetPwdActivity page = EpayTestSupport.next(host);
        GridPasswordView pwd = page.findViewById(com.netease.epay.sdk.psw.R.id.et_setpwd_pwd);

        pwd.setText("135790");
        // 135790 and then 135791 differ, so that pair is rejected and input starts over. 246802
        // typed twice is the pair that gets sent.
        pwd.setText("135791");
        // a second entry unlike the first starts over
        pwd.setText("246802");
        pwd.setText("246802");
        EpayTestSupport.waitFor(() -> result[0] != null);
        assertEquals("000000", result[0].code);
        // The result's "psw" is the MD5 of the session string followed by the digits. Here that is
        // the MD5 of "session-setpwd-user" followed by "246802".
        assertEquals(DigestUtil.getMD5("session-setpwd-user" + "246802"), result[0].otherParams.getString("psw"));
        assertTrue(WalletApiStandIn.isShortPwdSet("setpwd-user"));
        assertTrue(BaseData.hasShortPwd);
        assertTrue(page.isFinishing());
    }

    @Test
    public void leavingThePageEndsTheFlowUnset() throws Exception {
        EpayTestSupport.signIn("setpwd-leaver");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("setPwd", host, ControllerJsonBuilder.getSetPwdJson(false, true), r -> result[0] = r);
        SetPwdActivity page = EpayTestSupport.next(host);
        // The result is read right after the back press without waiting. It carries FC0000 rather
        // than 000000.
        page.onBackPressed();
        assertEquals("FC0000", result[0].code);
        assertFalse(WalletApiStandIn.isShortPwdSet("setpwd-leaver"));
    }
}
