/*
 * Robolectric tests of changing the bound phone against WalletApiStandIn. The first routes
 * "modifyPhone" and goes through, in order: the entrance and choice pages, the short password, the
 * SMS to the old phone, the new number and that number's own SMS. It then checks the route's
 * result and the mobile the server stores. The second starts from the wallet's pay settings. Using
 * Robolectric's record of started activities and the package manager, it checks that the password
 * page is the manifest-declared VerifyPwdActivity and that its label is the title shown.
 */
package com.netease.epay.sdk.rephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;
import com.netease.epay.sdk.rephone.ui.BindNewPhoneActivity;
import com.netease.epay.sdk.rephone.ui.ChangePhoneActivity;
import com.netease.epay.sdk.rephone.ui.ChangePhoneEntranceActivity;
import com.netease.epay.sdk.rephone.ui.VerifyPhoneActivity;
import com.netease.epay.sdk.sms.VerifySmsActivity;
import com.netease.epay.sdk.sms.VerifySmsDialog;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.ui.WalletPayManagerActivity;
import com.netease.epay.server.WalletApiStandIn;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Changing the phone: password and SMS of the old phone, then the new phone's SMS. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPhoneControllerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    @Test
    public void phoneIsChangedAfterPasswordAndBothSmsCodes() throws Exception {
        EpayTestSupport.signIn("phone-user");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("modifyPhone", host, new JSONObject(), r -> result[0] = r);

        ChangePhoneEntranceActivity entrance = EpayTestSupport.next(host);
        ChangePhoneActivity choose = EpayTestSupport.waitForNext(entrance);
        // epaysdk_line_1 is the first way offered on the choice page, and here it leads to the
        // password check.
        choose.findViewById(R.id.epaysdk_line_1).performClick();

        VerifyPwdActivity pwd = EpayTestSupport.next(choose);
        EpayTestSupport.waitFor(() -> pwd.getSupportFragmentManager().findFragmentByTag("ShortPwdFragment") != null
                && pwd.getSupportFragmentManager().findFragmentByTag("ShortPwdFragment").getView() != null);
        ((GridPasswordView) pwd.getSupportFragmentManager().findFragmentByTag("ShortPwdFragment").getView()
                .findViewById(R.id.et_payshorty_pwd)).setText("123456");

        // VerifySmsActivity is waited for from the choice page, not from the password page. Its
        // code is read only once the server has recorded one for the user.
        VerifySmsActivity sms = EpayTestSupport.waitForNext(choose);
        EpayTestSupport.waitFor(() -> WalletApiStandIn.lastSmsCode("phone-user") != null);
        // The SMS dialog is found among all the activity's fragments by its type, not by id or
        // tag.
        Fragment dialog = sms.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VerifySmsDialog).findFirst().get();
        ((EditText) dialog.getView().findViewById(R.id.et_input_sms)).setText(WalletApiStandIn.lastSmsCode("phone-user"));
        dialog.getView().findViewById(R.id.btn_done).performClick();

        BindNewPhoneActivity bind = EpayTestSupport.waitForNext(choose);
        ((EditText) bind.findViewById(R.id.epaysdk_etPhone)).setText("13912345678");
        // The old phone's code is kept so the wait below can tell when a new code has been
        // recorded. Both codes are stored under the same user.
        String oldCode = WalletApiStandIn.lastSmsCode("phone-user");
        bind.findViewById(R.id.epaysdk_btnOk).performClick();

        VerifyPhoneActivity verify = EpayTestSupport.waitForNext(bind);
        EpayTestSupport.waitFor(() -> !oldCode.equals(WalletApiStandIn.lastSmsCode("phone-user")));
        ((EditText) verify.findViewById(R.id.et_input_sms)).setText(WalletApiStandIn.lastSmsCode("phone-user"));
        // Confirming the new phone's code ends the route. The server's stored mobile then equals
        // the number typed.
        verify.findViewById(R.id.btn_done).performClick();

        EpayTestSupport.waitFor(() -> result[0] != null);
        assertEquals("000000", result[0].code);
        assertEquals("13912345678", WalletApiStandIn.mobile("phone-user"));
    }

    /**
     * The wallet's pay settings change the phone through the password check screen: the one the
     * manifest declares (resolved by the package manager, with its label), showing its password page.
     */
    @Test
    public void theWalletsPhoneChangeAsksForThePasswordOnItsDeclaredScreen() throws Exception {
        WalletPayManagerActivity settings = EpayTestSupport.openPaySettings("phone-wallet");
        settings.findViewById(R.id.tvModifySecurePhoneNo).performClick();
        // The phone change click opens an intermediate page first, and the choice page is waited
        // for from it.
        ChangePhoneActivity choose = EpayTestSupport.waitForNext(EpayTestSupport.next(settings));
        choose.findViewById(R.id.epaysdk_line_1).performClick();

        // Robolectric's peekNextStartedActivity reads the intent without removing it from the list
        // of started activities, unlike getNextStartedActivity.
        Intent started = shadowOf(choose).peekNextStartedActivity();
        PackageManager pm = choose.getPackageManager();
        // resolveActivity with flags 0 matches the intent against the declared activities. A null
        // result would mean no manifest entry handles it.
        ResolveInfo resolved = pm.resolveActivity(started, 0);
        assertNotNull(resolved);
        ActivityInfo declared = resolved.activityInfo;
        assertEquals(VerifyPwdActivity.class.getName(), declared.name);
        // loadLabel gives the label the manifest declares. The same text is then expected as the
        // opened activity's title.
        assertEquals("验证支付密码", declared.loadLabel(pm).toString());
        VerifyPwdActivity pwd = EpayTestSupport.next(choose);
        assertEquals("验证支付密码", pwd.getTitle().toString());
        EpayTestSupport.waitFor(() -> pwd.getSupportFragmentManager().findFragmentByTag("ShortPwdFragment") != null
                && pwd.getSupportFragmentManager().findFragmentByTag("ShortPwdFragment").getView() != null);
        // Finding the grid field shows that the short-password page itself has loaded, not only
        // the activity.
        assertNotNull(pwd.getSupportFragmentManager().findFragmentByTag("ShortPwdFragment").getView().findViewById(R.id.et_payshorty_pwd));
    }
}
