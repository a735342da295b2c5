package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.plugin.CloudCallBack;
import com.netease.mpay.plugin.CloudGame;
import com.netease.mpay.server.MpayMobileApiStandIn;
import com.netease.mpay.server.MpayScanApiStandIn;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.server.MpayUserApiStandIn;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.widget.ActivityTracker;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main login page as the game opens it (MpayApi.login, which syncs the config first), against
 * the mpay server stand-in, on a device the server registers at the first login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest extends MpayStandInCase {
    private final List<User> loggedIn = new ArrayList<>();
    private final AuthenticationCallback callback = new AuthenticationCallback() {
        @Override
        public void onLoginSuccess(User user) {
            loggedIn.add(user);
        }
    };

    @Before
    public void setUp() throws Exception {
        // the SDK's init tracks this test's game screen, not an earlier test's (dialogs wait for it)
        ActivityTracker.getInstance().reset(null);
        new MpayApi(game, "g1", "login").init(new MpayConfig(MpayServerStandIn.URL));
    }

    /** The cloud-play bridge a test named a host to is built afresh for the next test. */
    @After
    public void dropCloudHost() throws Exception {
        CloudHost.refusal = null;
        Field instance = MPayBridge.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The page the game's login opens: MpayApi.login starts the shell, which hosts the login page. */
    private MpayLoginActivity openLoginPage() throws InterruptedException {
        new MpayApi(game, "g1", "login").login(callback);
        Intent started = nextStarted(game);
        return Robolectric.buildActivity(MpayLoginActivity.class, started).setup().get();
    }

    /** The login page with three channels added to the URS and guest ones; URS comes first. */
    private MpayLoginActivity openLoginPageWithFiveChannels() throws InterruptedException {
        MpayServerStandIn.addLoginChannel(22, "Apple");
        MpayServerStandIn.addLoginChannel(25, "OAuth");
        MpayServerStandIn.addLoginChannel(14, "Mobile2");
        MpayLoginActivity screen = openLoginPage();
        assertEquals("URS", channelName(screen.findViewById(R.id.netease_mpay__login_with_none_user), R.id.netease_mpay__login_other_channel_first));
        return screen;
    }

    private void waitForLogin() throws InterruptedException {
        for (int i = 0; i < 500 && loggedIn.isEmpty(); i++) {
            idle();
        }
        assertFalse("no login in time", loggedIn.isEmpty());
    }

    private static String channelName(View page, int slot) {
        return ((TextView) page.findViewById(slot).findViewById(R.id.netease_mpay__login_type_name)).getText().toString();
    }

    /** Login page: with no account on the device it offers the channels the game's config lists. */
    @Test
    public void loginPageOffersTheChannelsTheConfigAllows() throws Exception {
        MpayLoginActivity screen = openLoginPage();
        View page = screen.findViewById(R.id.netease_mpay__login_with_none_user);
        assertEquals(View.VISIBLE, page.getVisibility());
        // the mobile entry is the page itself; the other channels sit below it, but QQ only where
        // its app is installed
        assertEquals("URS", channelName(page, R.id.netease_mpay__login_other_channel_first));
        assertEquals("Guest", channelName(page, R.id.netease_mpay__login_other_channel_second));
        assertNull(page.findViewById(R.id.netease_mpay__login_other_channel_third));
        assertEquals(View.GONE, screen.findViewById(R.id.netease_mpay__login_with_user).getVisibility());
    }

    /**
     * More channels than the page holds: two take the slots beside the account entry, the last
     * slot is "more", and it opens the page of the others.
     */
    @Test
    public void moreEntryOpensThePageOfTheOtherChannels() throws Exception {
        MpayLoginActivity screen = openLoginPageWithFiveChannels();
        View page = screen.findViewById(R.id.netease_mpay__login_with_none_user);
        click(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        click(page.findViewById(R.id.netease_mpay__login_other_channel_fourth_more).findViewById(R.id.netease_mpay__login_type_name));

        RecyclerView list = shown(screen, R.id.netease_mpay__login_more_channel).findViewById(R.id.netease_mpay__login_entrance_list);
        laidOut(list);
        List<String> others = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            others.add(((TextView) list.getChildAt(i).findViewById(R.id.netease_mpay__login_channel_title)).getText().toString());
        }
        others.add(channelName(page, R.id.netease_mpay__login_other_channel_second));
        others.add(channelName(page, R.id.netease_mpay__login_other_channel_third));
        Collections.sort(others);
        assertEquals("[Apple, Guest, Mobile2, OAuth]", others.toString());
    }

    /** The game config's entry_mode 1: the same channels leave one slot fewer, the third being "more". */
    @Test
    public void entryModeOneLeavesOneChannelFewerBesideMore() throws Exception {
        MpayServerStandIn.setGameConfig("entry_mode", 1);
        MpayLoginActivity screen = openLoginPageWithFiveChannels();
        View page = screen.findViewById(R.id.netease_mpay__login_with_none_user);
        assertEquals(PluginHelper.getString(screen, R.string.netease_mpay__login_channel_more), channelName(page, R.id.netease_mpay__login_other_channel_third));
        assertNull(page.findViewById(R.id.netease_mpay__login_other_channel_fourth_more));
    }

    /** The game config's available_modes 2 and a channel list of the guest alone: the page logs the guest in at once. */
    @Test
    public void modeTwoLogsInAtOnceByTheOnlyRestrictedChannel() throws Exception {
        MpayServerStandIn.setGameConfig("available_modes", 2);
        MpayServerStandIn.setOnlyLoginChannel(2);
        openLoginPage();
        waitForLogin();
        assertTrue(loggedIn.get(0).uid.startsWith("guest-"));
    }

    /**
     * The game config's forced_mumu_platform, with the login channels switched on: a login whose
     * answer names no login channel is stored with the MuMu platform.
     */
    @Test
    public void forcedMuMuPlatformReachesTheStoredAccount() throws Exception {
        MpayServerStandIn.setGameConfig("forced_mumu_platform", true);
        MpayServerStandIn.setLoginSwitches(1);
        MpayLoginActivity screen = openLoginPage();
        click(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        click(screen.findViewById(R.id.netease_mpay__login_other_channel_second).findViewById(R.id.netease_mpay__login_type_icon));
        waitForLogin();
        assertEquals(ServerConfig.ForcedPlatform.MUMU, new AccountStore(game, "g1").accounts().findAccount(loggedIn.get(0).uid).platform);
    }

    /**
     * Guest login: once the rules are agreed, the guest entry logs the device's guest in and the
     * game gets him; a device that the server never registered (a fresh install) is registered first.
     */
    @Test
    public void guestEntryLogsTheGuestInOnceTheRulesAreAgreed() throws Exception {
        MpayLoginActivity screen = openLoginPage();
        View guest = screen.findViewById(R.id.netease_mpay__login_other_channel_second).findViewById(R.id.netease_mpay__login_type_icon);
        click(guest);
        assertEquals(PluginHelper.getString(screen, R.string.netease_mpay__agree_rule_to_login), nextAlert());
        assertTrue(loggedIn.isEmpty());

        click(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        click(guest);
        waitForLogin();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the game hears of the login once
        assertEquals(1, loggedIn.size());
        assertTrue(loggedIn.get(0).uid.startsWith("guest-"));
        Account stored = new AccountStore(game, "g1").accounts().findAccount(loggedIn.get(0).uid);
        assertEquals(2, stored.loginType);
        assertEquals(loggedIn.get(0).token, stored.token);
        assertTrue(screen.isFinishing());
        assertTrue(MpayServerStandIn.requests().contains("POST /games/g1/devices"));
        assertTrue(new AccountStore(game, "g1").getLoginStore().getDeviceInfo().deviceId.startsWith("dev-"));
    }

    /**
     * A game whose server asks that its rules be agreed (service_rule_status above 0): the guest
     * entry, with the rules unticked, asks in a dialog; agreeing ticks them and logs the guest in.
     */
    @Test
    public void rulesTheServerRequiresAreAskedForInADialog() throws Exception {
        MpayServerStandIn.setGameConfig("service_rule_status", 1);
        MpayServerStandIn.setGameConfig("service_rule_text", "rules of game g1");
        MpayLoginActivity screen = openLoginPage();
        click(screen.findViewById(R.id.netease_mpay__login_other_channel_second).findViewById(R.id.netease_mpay__login_type_icon));
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        assertTrue(loggedIn.isEmpty());

        click(rules.findViewById(R.id.netease_mpay__alert_positive));
        waitForLogin();
        assertTrue(loggedIn.get(0).uid.startsWith("guest-"));
        assertTrue(((LoginPresenter) controller(screen)).loginView.isPrivacyChecked());
    }

    /** The mobile entry with no number asks for one and sends nothing. */
    @Test
    public void mobileEntryWithoutANumberAsksForOne() throws Exception {
        MpayLoginActivity screen = openLoginPage();
        click(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        int sent = MpayServerStandIn.requests().size();
        click(screen.findViewById(R.id.netease_mpay__login_login));
        assertEquals(PluginHelper.getString(screen, R.string.netease_mpay__login_input_mobile), nextAlert());
        assertEquals(sent, MpayServerStandIn.requests().size());
    }

    /** An unregistered number, the rules ticked: the registration rules are asked in a dialog, and agreeing opens the number's mobile login. */
    @Test
    public void unregisteredNumberIsAskedToAgreeToTheRulesBeforeItsMobileLogin() throws Exception {
        MpayLoginActivity screen = openLoginPage();
        click(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        ((EditText) screen.findViewById(R.id.netease_mpay__mobile_editor)).setText("13600000006");
        click(screen.findViewById(R.id.netease_mpay__login_login));
        Dialog rules = alertDialog();
        assertTrue(rules.isShowing());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        click(rules.findViewById(R.id.netease_mpay__alert_positive));
        assertEquals(ActivityLauncher.ActivityType.MobileLoginActivity, BaseIntentParams.getActivityType(nextStarted(screen)));
    }

    /** Stored account: the page shows it, and its login resumes its session with the stored token. */
    @Test
    public void storedAccountResumesWithItsToken() throws Exception {
        saveAccount("u1", "someone@example.com", "t1", 1);
        MpayScanApiStandIn.addUser("u1", "someone@example.com", 1, "t1");
        MpayLoginActivity screen = openLoginPage();
        View page = screen.findViewById(R.id.netease_mpay__login_with_user);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("someone@example.com", ((TextView) page.findViewById(R.id.netease_mpay__login_username_with_tag)).getText().toString());

        click(page.findViewById(R.id.netease_mpay__login));
        waitForLogin();
        assertEquals("u1", loggedIn.get(0).uid);
        assertEquals(new AccountStore(game, "g1").getLoginStore().getDeviceInfo().deviceId, loggedIn.get(0).deviceId);
        assertTrue(MpayServerStandIn.requests().contains("POST /games/g1/devices/" + loggedIn.get(0).deviceId + "/users/u1/login"));
    }

    /**
     * Switching account with the game's close_on_switch on: the account is logged out (the game
     * told so, with the flag to close) and forgotten, and the screen closes without a login page.
     */
    @Test
    public void switchingAccountWithCloseOnSwitchOnOnlyLogsOut() throws Exception {
        MpayServerStandIn.setGameConfig("close_on_switch", true);
        LoginCache.getInstance(game).clearInstance();
        initAndSync(game);
        saveAccount("u1", "someone@example.com", "t1", 1);
        final List<String> loggedOut = new ArrayList<>();
        new MpayApi(game, "g1", "login").switchAccount(new AuthenticationCallback() {
            @Override
            public void onLogout(String uid, boolean close) {
                loggedOut.add(uid + " " + close);
            }
        });
        MpayLoginActivity screen = Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(game)).setup().get();
        assertEquals(Collections.singletonList("u1 true"), loggedOut);
        assertTrue(screen.isFinishing());
        assertNull(new AccountStore(game, "g1").accounts().findAccount("u1"));
    }

    /** A stored token the server gave out to another user is refused: its reason is shown and the page stays for another way in. */
    @Test
    public void storedTokenTheServerRefusesShowsItsReason() throws Exception {
        saveAccount("u1", "someone@example.com", "t2", 1);
        MpayScanApiStandIn.addUser("u2", "other@example.com", 1, "t2");
        MpayLoginActivity screen = openLoginPage();
        click(screen.findViewById(R.id.netease_mpay__login));
        assertEquals("login expired", nextAlert());
        assertTrue(loggedIn.isEmpty());
        assertFalse(screen.isFinishing());
    }

    /**
     * A stored login the server checks by SMS: the SMS check of the account's number opens and
     * sends a code, which logs the account in for the game.
     */
    @Test
    public void storedLoginTheServerChecksBySmsPassesTheCheck() throws Exception {
        Account account = saveAccount("mob-5", "13500000000", "t5", 7);
        account.mobile = "13500000000";
        new AccountStore(game, "g1").accounts().save(account, "login", true);
        MpayScanApiStandIn.addUser("mob-5", "13500000000", 7, "t5");
        MpayMobileApiStandIn.addAccount("13500000000", "mob-5", "pw-5");
        MpayScanApiStandIn.checkBySms("mob-5");
        MpayLoginActivity screen = openLoginPage();
        click(screen.findViewById(R.id.netease_mpay__login));
        MpayLoginActivity check = Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(screen)).setup().get();
        assertEquals(ActivityLauncher.ActivityType.MobileVerifyActivity, BaseIntentParams.getActivityType(check.getIntent()));
        String code = null;
        for (int i = 0; i < 500 && code == null; i++) {
            idle();
            code = MpayMobileApiStandIn.sentCode("13500000000");
        }
        ((EditText) check.findViewById(R.id.netease_mpay__login_sms)).setText(code);
        click(check.findViewById(R.id.netease_mpay__verify));
        for (int i = 0; i < 500 && !check.isFinishing(); i++) {
            idle();
        }
        shadowOf(screen).receiveResult(check.getIntent(), shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        waitForLogin();
        assertEquals("mob-5", loggedIn.get(0).uid);
    }

    /** A stored login the server wants a password set for first: the set-password step sets it, then the account logs in. */
    @Test
    public void storedLoginWithoutPasswordSetsOneThenLogsIn() throws Exception {
        saveAccount("mob-6", "13600000000", "t6", 7);
        MpayScanApiStandIn.addUser("mob-6", "13600000000", 7, "t6");
        MpayMobileApiStandIn.addAccount("13600000000", "mob-6", null);
        MpayScanApiStandIn.askPassword("mob-6");
        MpayLoginActivity screen = openLoginPage();
        click(screen.findViewById(R.id.netease_mpay__login));
        MpayLoginActivity setPass = Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(screen)).setup().get();
        View form = setPass.findViewById(R.id.netease_mpay__mobile_set_pass);
        ((EditText) form.findViewById(R.id.netease_mpay__input)).setText("new-pw");
        click(form.findViewById(R.id.netease_mpay__set));
        for (int i = 0; i < 500 && !setPass.isFinishing(); i++) {
            idle();
        }
        assertTrue(loggedIn.isEmpty());
        assertEquals("t6", MpayServerStandIn.lastParams("/api/users/login/mobile/set_pwd").get("token"));
        shadowOf(screen).receiveResult(setPass.getIntent(), shadowOf(setPass).getResultCode(), shadowOf(setPass).getResultIntent());
        waitForLogin();
        assertEquals("mob-6", loggedIn.get(0).uid);
    }

    /** Stored accounts: one deleted from the list leaves the device; another one chosen from it logs in. */
    @Test
    public void storedAccountsCanBeDeletedAndChosen() throws Exception {
        saveAccount("u3", "third@example.com", "t3", 1);
        saveAccount("u2", "other@example.com", "t2", 1);
        saveAccount("u1", "someone@example.com", "t1", 1);
        MpayScanApiStandIn.addUser("u2", "other@example.com", 1, "t2");
        MpayLoginActivity screen = openLoginPage();

        // the list's footer turns on delete mode; the third account's delete mark, confirmed, deletes it
        ListView list = openUserList(screen);
        click(itemView(list, 3).findViewById(R.id.netease_mpay__delete_user));
        click(itemView(list, 2).findViewById(R.id.netease_mpay__icon_delete_user));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(new AccountStore(game, "g1").accounts().findAccount("u3"));
        assertNotNull(new AccountStore(game, "g1").accounts().findAccount("u2"));

        list = openUserList(screen);
        click(itemView(list, 1));
        click(screen.findViewById(R.id.netease_mpay__login));
        waitForLogin();
        assertEquals("u2", loggedIn.get(0).uid);
    }

    private ListView openUserList(MpayLoginActivity screen) throws Exception {
        click(screen.findViewById(R.id.netease_mpay__login_user_item));
        // the list waits for the page to settle after the keyboard is hidden
        View page = screen.findViewById(R.id.netease_mpay__login_with_user);
        page.setPadding(0, page.getPaddingTop() + 10, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.netease_mpay__user_list);
    }

    private static View itemView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Guest bind guide: a guest logs in on the page, and the login answer says to guide him to bind
     * on every login (bind mode 2), so his stored account, resumed with the token that login gave, is
     * asked to bind first; "try next time" (and no to keeping his picture) hands him to the game.
     */
    @Test
    public void resumedGuestIsAskedToBindWhenHisLoginAnswerSaysSo() throws Exception {
        MpayServerStandIn.setGuestBindMode(2);
        MpayLoginActivity screen = openLoginPage();
        click(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        click(screen.findViewById(R.id.netease_mpay__login_other_channel_second).findViewById(R.id.netease_mpay__login_type_icon));
        waitForLogin();
        User guest = loggedIn.remove(0);

        screen = openLoginPage();
        click(screen.findViewById(R.id.netease_mpay__login_with_user).findViewById(R.id.netease_mpay__login));
        TextView message = null;
        for (int i = 0; i < 500 && message == null; i++) {
            idle();
            message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_message);
        }
        assertEquals(PluginHelper.getString(screen, R.string.netease_mpay__login_guest_bind_tips_default), message.getText().toString());
        assertTrue(loggedIn.isEmpty());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_negative));
        // then the offer to keep the guest's picture, refused
        message = ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_message);
        assertEquals(PluginHelper.getString(screen, R.string.netease_mpay__save_guest_photo_confirm), message.getText().toString());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_negative));
        waitForLogin();
        assertEquals(guest.uid, loggedIn.get(0).uid);
    }

    /**
     * One-tap on the main login page: with the game's channel list switched off at the server, the
     * login first asks the carrier (stand-in) for the SIM's number, and the page opens on its one-tap
     * panel with it masked; a tap the carrier refuses (the SIM gone) says so and falls back to the
     * mobile page, whose one-tap button asks again; the tap then logs the SIM's number in, and the
     * game hears of it once.
     */
    @Test
    public void channelListOffOpensOneTapOfTheSimsNumber() throws Exception {
        MpayServerStandIn.setChannelListEnabled(false);
        LoginCache.getInstance(game).clearInstance();
        initAndSync(game);
        ShadowTelephonyManager sim = MobileLoginPagesTest.insertSim(game, "13900000001");
        MpayMobileApiStandIn.addAccount("13900000001", "mob-1", "pw-1");
        new MpayApi(game, "g1", "login").login(callback);
        MpayLoginActivity page = Robolectric.buildActivity(MpayLoginActivity.class, nextStarted(game)).setup().get();
        View panel = shown(page, R.id.netease_mpay__login_one_pass);
        assertEquals("139****0001", ((TextView) panel.findViewById(R.id.netease_mpay__account)).getText().toString());
        click(panel.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        sim.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        click(panel.findViewById(R.id.netease_mpay__login));
        assertEquals(PluginHelper.getString(page, R.string.netease_mpay__one_pass_login_fail_switch_other_login), nextAlert());
        assertEquals(View.VISIBLE, page.findViewById(R.id.netease_mpay__login_with_none_user).getVisibility());

        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        click(page.findViewById(R.id.netease_mpay__one_pass_button));
        panel = shown(page, R.id.netease_mpay__login_one_pass);
        click(panel.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        click(panel.findViewById(R.id.netease_mpay__login));
        waitForLogin();
        assertEquals("mob-1", loggedIn.get(0).uid);
        assertEquals(1, loggedIn.size());
    }

    /**
     * The cloud-play host, named to MPayBridge by its class: asked for the player's login (action
     * 0), it hands its access token, or a test's refusal.
     */
    public static class CloudHost implements CloudGame {
        static String refusal;

        public void init(Context context, CloudCallBack callback) {
            callback.onSuccess(null);
        }

        public boolean isEnable() {
            return true;
        }

        public String getDeviceInfo() {
            return "{}";
        }

        public boolean execute(Context context, int actionType, JSONObject reqParams, CloudCallBack callback) {
            if (actionType != 0) {
                return false;
            }
            try {
                if (refusal != null) {
                    callback.onFailed(1, refusal, null);
                } else {
                    callback.onSuccess(new JSONObject().put("login_info",
                            new JSONObject().put("uid", "dy-7").put("token", "cloud-token-7").put("extra", "")));
                }
            } catch (JSONException e) {
                callback.onFailed(-1, e.getMessage(), null);
            }
            return true;
        }

        public String getKey() {
            return "douyin-cloud";
        }
    }

    /** The login page with the cloud-play host named and channel 26 offered: a stored account of that channel, chosen, opens the Douyin cloud page. */
    private MpayLoginActivity openDouyinCloudPage() throws Exception {
        MPayBridge.getInstance().registerCloudGame(CloudHost.class.getName());
        MpayServerStandIn.addLoginChannel(26, "Douyin cloud");
        saveAccount("dy-old", "douyin player", "t26", 26);
        MpayLoginActivity screen = openLoginPage();
        click(screen.findViewById(R.id.netease_mpay__login_with_user).findViewById(R.id.netease_mpay__login));
        assertEquals(View.VISIBLE, shown(screen, R.id.netease_mpay__login_douyin_cloud_login).getVisibility());
        return screen;
    }

    /** The channel list's Douyin cloud entry (channel 26), the rules agreed, opens the channel's cloud page. */
    @Test
    public void douyinCloudEntryOfTheChannelListOpensItsPage() throws Exception {
        MPayBridge.getInstance().registerCloudGame(CloudHost.class.getName());
        MpayServerStandIn.addLoginChannel(26, "Douyin cloud");
        MpayLoginActivity screen = openLoginPage();
        View entry = screen.findViewById(R.id.netease_mpay__login_with_none_user).findViewById(R.id.netease_mpay__login_other_channel_third);
        assertEquals("Douyin cloud", ((TextView) entry.findViewById(R.id.netease_mpay__login_type_name)).getText().toString());
        click(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        click(entry.findViewById(R.id.netease_mpay__login_type_icon));
        assertEquals(View.VISIBLE, shown(screen, R.id.netease_mpay__login_douyin_cloud_login).getVisibility());
    }

    /**
     * Douyin cloud login (channel 26): once the rules are agreed, the page's login logs the player
     * in with the access token the cloud-play host hands.
     */
    @Test
    public void douyinCloudLoginLogsInWithTheHostsToken() throws Exception {
        MpayLoginActivity screen = openDouyinCloudPage();
        View login = screen.findViewById(R.id.netease_mpay__login_douyin_cloud_login).findViewById(R.id.netease_mpay__login_login);
        click(login);
        assertEquals(PluginHelper.getString(screen, R.string.netease_mpay__agree_rule_to_login), nextAlert());

        click(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        click(login);
        waitForLogin();
        assertEquals("cloud-token-7", MpayServerStandIn.lastParams("/api/users/login/tiktok_cloud/auth").get("access_token"));
        assertTrue(loggedIn.get(0).uid.startsWith("tiktok_cloud-"));
        assertEquals(26, new AccountStore(game, "g1").accounts().findAccount(loggedIn.get(0).uid).loginType);
    }

    /** The game config's show_phone_logo: the welcome toast greets the player by his nickname (without it, with no account name, none shows). */
    @Test
    public void welcomeToastWithThePhoneLogoGreetsByNickname() throws Exception {
        MpayServerStandIn.setGameConfig("show_phone_logo", true);
        MpayLoginActivity screen = openDouyinCloudPage();
        click(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        click(screen.findViewById(R.id.netease_mpay__login_douyin_cloud_login).findViewById(R.id.netease_mpay__login_login));
        waitForLogin();
        TextView welcome = null;
        for (int i = 0; i < 100 && welcome == null; i++) {
            idle();
            welcome = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView().findViewById(R.id.netease_mpay__login_message);
        }
        assertNotNull("no welcome toast", welcome);
        assertTrue(welcome.getText().toString().startsWith("tiktok_cloud user "));
    }

    /** A Douyin cloud login the host refuses: its reason shows and nothing reaches the server. */
    @Test
    public void douyinCloudLoginTheHostRefusesShowsItsReason() throws Exception {
        CloudHost.refusal = "not logged in to Douyin";
        MpayLoginActivity screen = openDouyinCloudPage();
        click(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        click(screen.findViewById(R.id.netease_mpay__login_douyin_cloud_login).findViewById(R.id.netease_mpay__login_login));
        assertEquals("not logged in to Douyin", nextAlert());
        assertNull(MpayServerStandIn.lastParams("/api/users/login/tiktok_cloud/auth"));
        assertTrue(loggedIn.isEmpty());
    }

    /** A Douyin cloud login the server asks its rules for (code 1371): the page's login, the rules ticked, brings the rule dialog. */
    private Dialog cloudRuleDialog() throws Exception {
        MpayUserApiStandIn.askCloudRule("cloud-token-7", "agree to the rules of g1");
        MpayLoginActivity screen = openDouyinCloudPage();
        click(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        click(screen.findViewById(R.id.netease_mpay__login_douyin_cloud_login).findViewById(R.id.netease_mpay__login_login));
        return alertDialog();
    }

    private static int cloudRequests(String call) {
        return Collections.frequency(MpayServerStandIn.requests(), "POST /api/users/login/tiktok_cloud/" + call);
    }

    /** The server's rules refused: the dialog goes and no login is sent again. */
    @Test
    public void douyinCloudLoginTheRulesRefusedSendsNothingMore() throws Exception {
        Dialog rules = cloudRuleDialog();
        assertEquals(1, cloudRequests("auth"));
        click(rules.findViewById(R.id.netease_mpay__alert_negative));
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertFalse(rules.isShowing());
        assertEquals(1, cloudRequests("auth"));
        assertTrue(loggedIn.isEmpty());
    }

    /** The server's rules agreed: the login is sent again and logs the host token's player in. */
    @Test
    public void douyinCloudLoginTheRulesAgreedLogsIn() throws Exception {
        click(cloudRuleDialog().findViewById(R.id.netease_mpay__alert_positive));
        waitForLogin();
        assertEquals(2, cloudRequests("auth"));
        assertTrue(loggedIn.get(0).uid.startsWith("tiktok_cloud-"));
    }

    /** The Douyin cloud login, the rules agreed, that the server checks by SMS to 13700000007: the SMS verify page it opens. */
    private View openCloudSmsCheck() throws Exception {
        MpayUserApiStandIn.checkCloudLoginBySms("cloud-token-7", "13700000007");
        MpayLoginActivity screen = openDouyinCloudPage();
        click(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        click(screen.findViewById(R.id.netease_mpay__login_douyin_cloud_login).findViewById(R.id.netease_mpay__login_login));
        View verify = shown(screen, R.id.netease_mpay__mobile2_sms_login);
        assertEquals(View.VISIBLE, verify.getVisibility());
        return verify;
    }

    private static void awaitVisibility(View view, int visibility) throws InterruptedException {
        for (int i = 0; i < 500 && view.getVisibility() != visibility; i++) {
            idle();
        }
        assertEquals(visibility, view.getVisibility());
    }

    /** The server refuses to send the check's code: none is sent, the countdown stops and the send-again button shows. */
    @Test
    public void douyinCloudSmsCheckARefusedSendOffersSendAgain() throws Exception {
        MpayUserApiStandIn.refuseCloudSms("13700000007", "too many codes today");
        View verify = openCloudSmsCheck();
        awaitVisibility(verify.findViewById(R.id.netease_mpay__countdown), View.GONE);
        assertEquals(View.VISIBLE, verify.findViewById(R.id.netease_mpay__send_again).getVisibility());
        assertEquals(1, cloudRequests("send_sms"));
        assertNull(MpayUserApiStandIn.sentCloudCode("13700000007"));
    }

    /** The send-again button shows once the code's countdown of 60 s ends, and sends a second code. */
    @Test
    public void douyinCloudSmsCheckSendsAgainAfterTheCountdown() throws Exception {
        View verify = openCloudSmsCheck();
        View again = verify.findViewById(R.id.netease_mpay__send_again);
        awaitVisibility(again, View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(View.GONE, again.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, again.getVisibility());
        click(again);
        awaitVisibility(again, View.GONE);
        assertEquals(2, cloudRequests("send_sms"));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.netease_mpay__countdown).getVisibility());
    }

    /**
     * A Douyin cloud login the server checks by SMS (code 1372): the SMS verify page opens for the
     * number the server names and the code is sent with the check's ticket; a wrong code shows the
     * server's reason, the sent one logs the host token's player in.
     */
    @Test
    public void douyinCloudLoginTheServerChecksBySmsLogsInWithTheSentCode() throws Exception {
        View verify = openCloudSmsCheck();
        assertTrue(((TextView) verify.findViewById(R.id.netease_mpay__sms_send_info)).getText().toString().endsWith("13700000007"));
        String code = null;
        for (int i = 0; i < 500 && code == null; i++) {
            idle();
            code = MpayUserApiStandIn.sentCloudCode("13700000007");
        }
        assertNotNull(code);

        EditText input = verify.findViewById(R.id.netease_mpay__editor);
        input.setText(code.equals("000000") ? "111111" : "000000");
        assertEquals("wrong verification code", nextAlert());
        assertTrue(loggedIn.isEmpty());
        input.setText(code);
        waitForLogin();
        assertTrue(loggedIn.get(0).uid.startsWith("tiktok_cloud-"));
        assertEquals(26, new AccountStore(game, "g1").accounts().findAccount(loggedIn.get(0).uid).loginType);
    }
}
