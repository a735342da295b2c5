package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.server.MpayRealnameApiStandIn;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.widget.webview.js.WebViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The login screens as the game reaches them, against the mpay server stand-in: the game's config
 * is synced first (as MpayBaseTest does), and the device is one the server registered earlier.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends MpayStandInCase {
    private final User[] loggedIn = new User[1];
    private final AuthenticationCallback callback = new AuthenticationCallback() {
        @Override
        public void onLoginSuccess(User user) {
            loggedIn[0] = user;
        }
    };

    @Before
    public void setUp() throws Exception {
        initAndSync(game);
        storeDevice(true);
    }

    private void startChannel(int channelType) {
        LoginManager.getInstance().startLoginChannelWithParams(game,
                new AuthCallbackIntent(new BaseIntentParams.AccountParams("g1", "login", new MpayConfig(MpayServerStandIn.URL)), callback, null, false),
                new LoginManager.LoginChannelParams(channelType, false, false), null, null);
    }

    private MpayLoginActivity openChannel(int channelType) {
        startChannel(channelType);
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(MpayLoginActivity.class, started).setup().get();
    }

    /**
     * URS login, from the game's login page: the e-mail and password go to the server; its login
     * closes the URS screen, and the page hands it to the game's callback and the store.
     */
    @Test
    public void ursLoginWithEmailAndPasswordReachesTheGame() throws Exception {
        MpayServerStandIn.addUrsAccount("someone@example.com", "right-pw");
        new MpayApi(game, "g1", "login").login(callback);
        MpayLoginActivity page = Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(game)).setup().get();
        click(page.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        click(page.findViewById(R.id.netease_mpay__login_other_channel_first).findViewById(R.id.netease_mpay__login_type_icon));
        MpayLoginActivity screen = Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(page)).setup().get();
        ((EditText) screen.findViewById(R.id.netease_mpay__urs_email)).setText("someone@example.com");
        ((EditText) screen.findViewById(R.id.netease_mpay__input)).setText("wrong-pw");
        click(screen.findViewById(R.id.netease_mpay__login));
        assertEquals("wrong account or password", nextAlert());
        assertNull(loggedIn[0]);

        ((EditText) screen.findViewById(R.id.netease_mpay__input)).setText("right-pw");
        click(screen.findViewById(R.id.netease_mpay__login));
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            idle();
        }
        shadowOf(page).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(loggedIn);
        assertTrue(loggedIn[0].uid.startsWith("urs-"));
        assertEquals(loggedIn[0].token, new AccountStore(game, "g1").accounts().findAccount(loggedIn[0].uid).token);
        assertTrue(MpayServerStandIn.requests().contains("POST /games/g1/devices/" + loggedIn[0].deviceId + "/users"));
    }

    /** URS login: the forgotten-password link closes the URS screen with result 1. */
    @Test
    public void ursForgottenPasswordClosesTheScreen() throws Exception {
        MpayLoginActivity screen = openChannel(1);
        click(screen.findViewById(R.id.netease_mpay__login_forget_password));
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    /**
     * In a landscape game a field opens the floating editor above the keyboard: what is typed there
     * goes into the field, and its button closes it.
     */
    @Test
    @Config(qualifiers = "land")
    public void landscapeFieldsAreEditedInTheFloatingEditor() throws Exception {
        MpayLoginActivity screen = openChannel(1);
        EditText password = screen.findViewById(R.id.netease_mpay__input);
        click(password);
        Dialog editor = ShadowDialog.getLatestDialog();
        assertTrue(editor.isShowing());
        ((EditText) editor.findViewById(R.id.netease_mpay__input_editor)).setText("right-pw");
        assertEquals("right-pw", password.getText().toString());
        click(editor.findViewById(R.id.netease_mpay__input_button));
        assertFalse(editor.isShowing());
    }

    /** A guest the server deleted: the guest channel tells the user so, and no one logs in. */
    @Test
    public void deletedGuestIsToldSoAndNotLoggedIn() throws Exception {
        startChannel(2);
        waitFor(loggedIn);
        MpayServerStandIn.deleteGuest(loggedIn[0].uid);
        loggedIn[0] = null;

        startChannel(2);
        assertEquals(game.getString(R.string.netease_mpay__login_guest_account_has_been_deleted_tips),
                ((TextView) alertDialog().findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        assertNull(loggedIn[0]);
    }

    /** The guest logs in once; then the server holds a real name on record for it, unconfirmed, and the guest logs in again (its uid). */
    private String guestWithRealnameOnRecord() throws Exception {
        startChannel(2);
        waitFor(loggedIn);
        String uid = loggedIn[0].uid;
        loggedIn[0] = null;
        MpayRealnameApiStandIn.putOnRecord(uid, "Zhang San", "110105199003071239");
        startChannel(2);
        return uid;
    }

    /**
     * A login whose user has a real name on record asks to confirm it first: confirming before
     * agreeing to the rules is refused with a hint; agreed, the server confirms it and the login
     * reaches the game.
     */
    @Test
    public void realnameOnRecordIsConfirmedBeforeTheLoginReachesTheGame() throws Exception {
        String uid = guestWithRealnameOnRecord();
        Dialog dialog = alertDialog();
        assertEquals("Real name on record: *hang San, 110***********1239. Confirm it or set another.",
                ((TextView) dialog.findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        click(dialog.findViewById(R.id.netease_mpay__alert_positive));
        assertEquals(game.getString(R.string.netease_mpay__mobile_login_means_agree_hint), nextAlert());
        assertTrue(dialog.isShowing());
        assertNull(MpayRealnameApiStandIn.confirmedName(uid));

        click(dialog.findViewById(R.id.netease_mpay__rule_unselected));
        click(dialog.findViewById(R.id.netease_mpay__alert_positive));
        waitFor(loggedIn);
        assertFalse(dialog.isShowing());
        assertEquals(uid, loggedIn[0].uid);
        assertEquals("Zhang San", MpayRealnameApiStandIn.confirmedName(uid));
    }

    /**
     * Setting the real name on record again opens the server's page for it (its module); the page
     * opening asks the server, which has it unconfirmed, so the dialog waits; the login the page
     * hands back reaches the game.
     */
    @Test
    public void resettingTheRealnameOnRecordOpensTheServersPageWhoseLoginReachesTheGame() throws Exception {
        String uid = guestWithRealnameOnRecord();
        Dialog dialog = alertDialog();
        click(dialog.findViewById(R.id.netease_mpay__alert_negative));
        MpayActivity shell = Robolectric.buildActivity(MpayActivity.class, nextStarted(game)).setup().get();
        WebViewEx page = shell.findViewById(R.id.netease_mpay__login_web_links_view);
        String url = loadedUrl(page);
        assertTrue(url, url.startsWith(ServerUrls.getServerUrl() + "/web/online_module?game_id=g1"));
        assertEquals(MpayServerStandIn.URL + "/mpay/web/realname_reset", android.net.Uri.parse(url).getQueryParameter("module"));
        for (int i = 0; i < 500 && !MpayServerStandIn.requests().contains("GET /api/users/realname/status"); i++) {
            idle();
        }
        assertEquals(uid, MpayServerStandIn.lastParams("/api/users/realname/status").get("user_id"));
        idle();
        assertNull(loggedIn[0]);
        assertTrue(dialog.isShowing());

        shadowOf(page).getWebChromeClient().onJsAlert(page, url, "{\"method\":\"onVerify\",\"arg1\":"
                + "\"{\\\"user\\\":{\\\"id\\\":\\\"" + uid + "\\\",\\\"token\\\":\\\"t-new\\\",\\\"login_type\\\":2}}\"}", jsResult());
        waitFor(loggedIn);
        assertEquals("t-new", loggedIn[0].token);
        assertFalse(dialog.isShowing());
        assertTrue(shell.isFinishing());
    }

    /** Mobile SMS login: the code the server sent is asked for; a wrong one is refused, the sent one logs the number in. */
    @Test
    public void mobileSmsLoginChecksTheSentCode() throws Exception {
        MpayServerStandIn.addMobile("13800000000", "mob-1");
        MpayLoginActivity enter = openChannel(7);
        ((EditText) enter.findViewById(R.id.netease_mpay__mobile_editor)).setText("13800000000");
        click(enter.findViewById(R.id.netease_mpay__login_login));
        MpayLoginActivity codePage = Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(enter)).setup().get();
        // the page has the server's answer once it says the code was sent
        String sent = game.getString(R.string.netease_mpay__sms_send_success);
        String alert = null;
        for (long end = System.currentTimeMillis() + 30000; !sent.equals(alert) && System.currentTimeMillis() < end; ) {
            alert = nextAlert();
        }
        assertEquals(sent, alert);
        String code = MpayServerStandIn.sentCode("13800000000");
        assertTrue(MpayServerStandIn.requests().contains("GET /api/users/login/mobile2/send_verify_sms"));

        EditText input = codePage.findViewById(R.id.netease_mpay__mobile2_sms_login).findViewById(R.id.netease_mpay__editor);
        input.setText(code.equals("000000") ? "111111" : "000000");
        assertEquals("wrong verification code", nextAlert());
        assertNull(loggedIn[0]);

        input.setText(code);
        waitFor(loggedIn);
        assertEquals("mob-1", loggedIn[0].uid);
        assertEquals(loggedIn[0].token, new AccountStore(game, "g1").accounts().findAccount("mob-1").token);
        assertEquals(1, Collections.frequency(MpayServerStandIn.requests(), "GET /api/users/login/mobile2/info"));
    }

    /**
     * Mobile SMS login of a number the server sends no codes to: its up-SMS dialog opens the SMS
     * app with the server's text for its number; "sent" logs in only once that SMS arrived.
     */
    @Test
    public void mobileLoginByUpstreamSmsWaitsForTheSms() throws Exception {
        MpayServerStandIn.addMobile("13800000001", "mob-2");
        MpayServerStandIn.askUpstreamSms("13800000001");
        MpayLoginActivity enter = openChannel(7);
        ((EditText) enter.findViewById(R.id.netease_mpay__mobile_editor)).setText("13800000001");
        click(enter.findViewById(R.id.netease_mpay__login_login));
        MpayLoginActivity codePage = Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(enter)).setup().get();
        Dialog upsms = null;
        for (int i = 0; i < 500 && (upsms == null || upsms.findViewById(R.id.netease_mpay__alert_negative) == null); i++) {
            idle();
            upsms = ShadowDialog.getLatestDialog();
        }
        assertTrue(((TextView) upsms.findViewById(R.id.netease_mpay__alert_message)).getText().toString()
                .endsWith(" to " + MpayServerStandIn.UPSMS_NUMBER + " from 13800000001, then tap sent"));

        click(upsms.findViewById(R.id.netease_mpay__alert_negative));
        Intent sms = shadowOf(codePage).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + MpayServerStandIn.UPSMS_NUMBER, sms.getDataString());
        ShadowToast.reset();
        click(upsms.findViewById(R.id.netease_mpay__alert_positive));
        assertEquals("the SMS has not arrived", nextAlert());
        assertNull(loggedIn[0]);

        MpayServerStandIn.smsArrived("13800000001", MpayServerStandIn.UPSMS_NUMBER, sms.getStringExtra("sms_body"));
        click(upsms.findViewById(R.id.netease_mpay__alert_positive));
        waitFor(loggedIn);
        assertEquals("mob-2", loggedIn[0].uid);
        assertFalse(upsms.isShowing());
    }
}
