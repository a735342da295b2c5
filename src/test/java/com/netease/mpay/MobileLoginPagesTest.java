package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.server.MpayMobileApiStandIn;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.storage.AccountStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The mobile-number login pages (password, SMS code, the choice among the number's related
 * accounts) as the login screens open them, against the mpay server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginPagesTest extends MpayStandInCase {
    private static final String MOBILE = "13900000000";
    private final User[] loggedIn = new User[1];
    private int logins;
    private final AuthenticationCallback callback = new AuthenticationCallback() {
        @Override
        public void onLoginSuccess(User user) {
            loggedIn[0] = user;
            logins++;
        }
    };

    @Before
    public void setUp() throws Exception {
        MpayServerStandIn.addLoginChannel(14, "Mobile one-tap");
        initAndSync(game);
        storeDevice(false);
        MpayMobileApiStandIn.addAccount(MOBILE, "mob-9", "right-pw");
    }

    /**
     * The password page of a registered number, as the game's mobile login (channel 14) reaches it:
     * the one-tap page gets no number from the carrier (none in the stand-in), so the number is
     * typed there and its check opens the number's password page.
     */
    private MpayLoginActivity openPasswordPage(String mobile) throws Exception {
        MpayLoginActivity oneTap = openOneTapPage();
        View entry = shown(oneTap, R.id.netease_mpay__login_with_none_user);
        ((EditText) entry.findViewById(R.id.netease_mpay__mobile_editor)).setText(mobile);
        click(entry.findViewById(R.id.netease_mpay__login_login));
        return Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(oneTap)).setup().get();
    }

    /** The one-tap page, as the game's mobile login (channel 14) opens it. */
    private MpayLoginActivity openOneTapPage() throws Exception {
        LoginManager.getInstance().startLoginChannelWithParams(game, new AuthCallbackIntent(new BaseIntentParams.AccountParams("g1",
                "login", new MpayConfig(MpayServerStandIn.URL)), callback, null, false), new LoginManager.LoginChannelParams(14, false, false), null, null);
        return Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(game)).setup().get();
    }

    /** The game holds the one-tap SDK's business id and a ready China Mobile SIM, on mobile data, whose own number is number. */
    static ShadowTelephonyManager insertSim(Activity game, String number) {
        Bundle meta = new Bundle();
        meta.putString("MPAY_SDK_7", "business-1");
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) game.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimOperator("46000");
        sim.setLine1Number(number);
        return sim;
    }

    /** From the password page to its SMS page, whose send button sends a code: the code sent. */
    private static String askSmsCode(MpayLoginActivity page, String mobile) throws Exception {
        click(page.findViewById(R.id.netease_mpay__mobile_pass_login).findViewById(R.id.netease_mpay__sms_login));
        View smsPage = page.findViewById(R.id.netease_mpay__mobile_sms_login);
        assertEquals(View.VISIBLE, smsPage.getVisibility());
        click(smsPage.findViewById(R.id.netease_mpay__send_again));
        String code = null;
        for (int i = 0; i < 500 && code == null; i++) {
            idle();
            code = MpayMobileApiStandIn.sentCode(mobile);
        }
        assertEquals(PluginHelper.getString(page, R.string.netease_mpay__sms_send_success), nextAlert());
        return code;
    }

    /** The step's result, once it finishes, handed to the page that opened it (as the system does). */
    private static void resultBack(MpayLoginActivity step, MpayLoginActivity page) throws InterruptedException {
        for (int i = 0; i < 500 && !step.isFinishing(); i++) {
            idle();
        }
        shadowOf(page).receiveResult(step.getIntent(), shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
    }

    /** Password login: an empty password is asked for, a wrong one shows the server's reason, the right one reaches the game. */
    @Test
    public void passwordLoginChecksThePassword() throws Exception {
        MpayLoginActivity page = openPasswordPage(MOBILE);
        View passPage = page.findViewById(R.id.netease_mpay__mobile_pass_login);
        EditText password = passPage.findViewById(R.id.netease_mpay__input);
        ShadowToast.reset();
        click(passPage.findViewById(R.id.netease_mpay__login));
        assertEquals(PluginHelper.getString(page, R.string.netease_mpay__login_input_password), nextAlert());
        assertNull(MpayServerStandIn.lastParams("/api/users/login/mobile/password"));

        password.setText("wrong-pw");
        click(passPage.findViewById(R.id.netease_mpay__login));
        assertEquals("wrong account or password", nextAlert());
        assertNull(loggedIn[0]);

        password.setText("right-pw");
        click(passPage.findViewById(R.id.netease_mpay__login));
        waitFor(loggedIn);
        assertEquals("mob-9", loggedIn[0].uid);
        assertEquals(loggedIn[0].token, new AccountStore(game, "g1").accounts().findAccount("mob-9").token);
    }

    /**
     * A number the server protects by SMS: its password login opens the SMS check, which sends a
     * code to the number; a wrong code is refused and the sent one logs the number in for the game.
     */
    @Test
    public void protectedNumbersPasswordLoginPassesAnSmsCheck() throws Exception {
        MpayMobileApiStandIn.protectBySms(MOBILE);
        MpayLoginActivity page = openPasswordPage(MOBILE);
        View passPage = page.findViewById(R.id.netease_mpay__mobile_pass_login);
        ((EditText) passPage.findViewById(R.id.netease_mpay__input)).setText("right-pw");
        click(passPage.findViewById(R.id.netease_mpay__login));
        MpayLoginActivity check = Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(page)).setup().get();
        String code = null;
        for (int i = 0; i < 500 && code == null; i++) {
            idle();
            code = MpayMobileApiStandIn.sentCode(MOBILE);
        }
        assertEquals(PluginHelper.getString(check, R.string.netease_mpay__sms_send_success), nextAlert());
        EditText input = check.findViewById(R.id.netease_mpay__login_sms);
        input.setText(code.equals("000000") ? "111111" : "000000");
        click(check.findViewById(R.id.netease_mpay__verify));
        assertEquals("wrong verification code", nextAlert());
        assertNull(loggedIn[0]);

        input.setText(code);
        click(check.findViewById(R.id.netease_mpay__verify));
        resultBack(check, page);
        waitFor(loggedIn);
        assertEquals("mob-9", loggedIn[0].uid);
    }

    /** A locked account: after three wrong passwords the server takes SMS codes only, and the page switches to SMS login. */
    @Test
    public void lockedPasswordLoginSwitchesToSmsLogin() throws Exception {
        MpayLoginActivity page = openPasswordPage(MOBILE);
        View passPage = page.findViewById(R.id.netease_mpay__mobile_pass_login);
        ((EditText) passPage.findViewById(R.id.netease_mpay__input)).setText("wrong-pw");
        for (int i = 0; i < 3; i++) {
            click(passPage.findViewById(R.id.netease_mpay__login));
            assertEquals("wrong account or password", nextAlert());
        }
        assertEquals(View.VISIBLE, passPage.getVisibility());

        ((EditText) passPage.findViewById(R.id.netease_mpay__input)).setText("right-pw");
        click(passPage.findViewById(R.id.netease_mpay__login));
        assertEquals("password login locked: log in by SMS code", nextAlert());
        assertEquals(View.VISIBLE, page.findViewById(R.id.netease_mpay__mobile_sms_login).getVisibility());
        assertNull(loggedIn[0]);
    }

    /**
     * SMS login of a number with a related account: a wrong code is refused; the sent one offers the
     * number and its related account, and the chosen account is the one logged in.
     */
    @Test
    public void smsCodeOffersTheRelatedAccountsAndLogsTheChosenOneIn() throws Exception {
        MpayMobileApiStandIn.addRelated(MOBILE, "someone@example.com", 1, "rel-1");
        MpayLoginActivity page = openPasswordPage(MOBILE);
        String code = askSmsCode(page, MOBILE);
        EditText input = page.findViewById(R.id.netease_mpay__mobile_sms_login).findViewById(R.id.netease_mpay__editor);
        input.setText(code.equals("000000") ? "111111" : "000000");
        assertEquals("wrong verification code", nextAlert());

        input.setText(code);
        MpayLoginActivity choice = Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(page)).setup().get();
        assertEquals(View.VISIBLE, choice.findViewById(R.id.netease_mpay__login_mobile_single_related).getVisibility());
        assertNull(loggedIn[0]);
        click(choice.findViewById(R.id.netease_mpay__login_related_item));
        waitFor(loggedIn);
        assertEquals("rel-1", loggedIn[0].uid);
        assertEquals("rel-1", MpayServerStandIn.lastParams("/api/users/login/mobile/login_by_ticket").get("relation_id"));
    }

    /**
     * Guest bind, as the game asks for it: the bind page takes a number, the number's password page
     * logs it in bound to the guest (the guest's user id and token go with the login), and the game
     * hears of that one login once.
     */
    @Test
    public void guestBindsToTheNumbersAccountByItsPassword() throws Exception {
        saveAccount("guest-1", "guest", "guest-token", 2);
        new MpayApi(game, "g1", "login").guestBind(callback);
        MpayLoginActivity bind = Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(game)).setup().get();
        View mobilePage = bind.findViewById(R.id.netease_mpay__bind_with_mobile);
        assertEquals(View.VISIBLE, mobilePage.getVisibility());
        ((EditText) mobilePage.findViewById(R.id.netease_mpay__mobile_editor)).setText(MOBILE);
        click(mobilePage.findViewById(R.id.netease_mpay__login_login));

        MpayLoginActivity page = Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(bind)).setup().get();
        View passPage = page.findViewById(R.id.netease_mpay__mobile_pass_login);
        ((EditText) passPage.findViewById(R.id.netease_mpay__input)).setText("right-pw");
        click(passPage.findViewById(R.id.netease_mpay__login));
        waitFor(loggedIn);
        assertEquals("mob-9", loggedIn[0].uid);
        assertEquals("guest-1", MpayServerStandIn.lastParams("/api/users/login/mobile/password").get("bind_user_id"));
        assertEquals("guest-token", MpayServerStandIn.lastParams("/api/users/login/mobile/password").get("bind_token"));
        assertEquals(1, logins);
    }

    /**
     * Set password: the SMS login of a number without a password opens the set-password step, which
     * sets it with that login's token and then hands the account to the game.
     */
    @Test
    public void aLoginWithoutPasswordSetsOneThenReachesTheGame() throws Exception {
        MpayMobileApiStandIn.addAccount("13700000000", "mob-7", null);
        MpayLoginActivity page = openPasswordPage("13700000000");
        ((EditText) page.findViewById(R.id.netease_mpay__mobile_sms_login).findViewById(R.id.netease_mpay__editor))
                .setText(askSmsCode(page, "13700000000"));
        MpayLoginActivity setPass = Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(page)).setup().get();
        View form = setPass.findViewById(R.id.netease_mpay__mobile_set_pass);
        assertNull(loggedIn[0]);
        ((EditText) form.findViewById(R.id.netease_mpay__input)).setText("new-pw");
        click(form.findViewById(R.id.netease_mpay__set));
        resultBack(setPass, page);
        waitFor(loggedIn);
        assertEquals("mob-7", loggedIn[0].uid);
        assertEquals(new AccountStore(game, "g1").accounts().findAccount("mob-7").token,
                MpayServerStandIn.lastParams("/api/users/login/mobile/set_pwd").get("token"));
    }

    /**
     * One-tap login: the carrier (stand-in) of a SIM on mobile data gives its number masked and the
     * page offers it; a tap the carrier refuses (the SIM gone) says so and goes back to the typed
     * number, whose one-tap button asks the carrier again; its token then logs the SIM's number in.
     */
    @Test
    public void oneTapLogsTheSimsNumberInAndFallsBackWhenTheCarrierRefuses() throws Exception {
        ShadowTelephonyManager sim = insertSim(game, MOBILE);
        MpayLoginActivity page = openOneTapPage();
        View panel = shown(page, R.id.netease_mpay__login_one_pass);
        assertEquals("139****0000", ((TextView) panel.findViewById(R.id.netease_mpay__account)).getText().toString());
        click(panel.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        sim.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        click(panel.findViewById(R.id.netease_mpay__login));
        assertEquals(PluginHelper.getString(page, R.string.netease_mpay__one_pass_login_fail_switch_other_login), nextAlert());
        assertEquals(View.VISIBLE, page.findViewById(R.id.netease_mpay__login_with_none_user).getVisibility());
        assertNull(MpayServerStandIn.lastParams("/api/users/login/mobile/verify_one_click"));

        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        click(page.findViewById(R.id.netease_mpay__one_pass_button));
        panel = shown(page, R.id.netease_mpay__login_one_pass);
        click(panel.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        click(panel.findViewById(R.id.netease_mpay__login));
        waitFor(loggedIn);
        assertEquals("mob-9", loggedIn[0].uid);
        assertEquals("139****0000", MpayServerStandIn.lastParams("/api/users/login/mobile/verify_one_click").get("des_mobile"));
        assertEquals(MOBILE, MpayServerStandIn.lastParams("/api/users/login/mobile/login_by_ticket").get("mobile"));
    }
}
