package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.MCountAgent;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.server.MpayScanApiStandIn;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.CreateTicketRequest;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.SessionCheckTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.StatsTracker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MpayBaseTest extends MpayStandInCase {
    /** Init and config sync: the game's server setting reaches the requests and the stores. */
    @Test
    public void initSyncsTheGameConfigFromTheServerTheConfigNames() throws Exception {
        initAndSync(game);

        LoginConfig stored = new AccountStore(game, "g1").getConfigStore().getLoginConfig();
        assertEquals("game g1", stored.gameName);
        LoginChannels channels = LoginChannels.load(game, "g1");
        assertTrue(channels.findEntry(2).primary);
        assertTrue(channels.getChannelDetail(2).enabled);
        assertEquals("play time starts", new CommonConfigStore(game).getCommonConfig().aasTipBefore);
        // the web pages' white lists come with the common config
        assertEquals(Arrays.asList("https://help.example/"), new CommonConfigStore(game).getCommonConfig().externalUrlWhiteList);
        assertEquals(Arrays.asList("127.0.0.1:" + MpayServerStandIn.PORT + "/mpay/", "help.example/"), new CommonConfigStore(game).getCommonConfig().jsWhiteList);
        assertTrue(MpayServerStandIn.requests().contains("GET /games/g1/config"));
        assertTrue(MpayServerStandIn.requests().contains("GET /config/common"));
    }

    /**
     * The game config's account_expiry: the next sync stamps the stored accounts of privileged
     * login types (WeChat here) with the config's time, and not the others.
     */
    @Test
    public void accountExpiryStampsThePrivilegedAccountsAtTheNextSync() throws Exception {
        MpayServerStandIn.setGameConfig("account_expiry", true);
        initAndSync(game);
        saveAccount("wx-1", "weixin player", "t9", 9);
        saveAccount("u1", "u1@example.com", "t1", 1);
        LoginCache.getInstance(game).clearInstance();
        initAndSync(game);
        AccountStore store = new AccountStore(game, "g1");
        assertTrue(store.accountConfigStore().getConfig("wx-1").configTime > System.currentTimeMillis());
        assertEquals(0, store.accountConfigStore().getConfig("u1").configTime);
    }

    /**
     * Event reporting: the game config's setting starts it after the sync, and a request the SDK
     * sends then reaches the reporting agent of the channel bootstrap_config names (the config is
     * that plain channel name, which the tracker hands the agent); with the setting off it does not.
     */
    @Test
    public void theGameConfigsEventReportingSettingSendsTheSdksEventsToItsChannel() throws Exception {
        assertEquals(1, reportedTicketRequests(true, "mpay-events"));
    }

    @Test
    public void withoutTheEventReportingSettingNoEventIsReported() throws Exception {
        assertEquals(0, reportedTicketRequests(false, "mpay-events-off"));
    }

    /** The ticket requests the channel's agent got, after a sync with the setting and a session check. */
    private int reportedTicketRequests(boolean enabled, String channel) throws Exception {
        MpayServerStandIn.setGameConfig("bootstrap_enabled", enabled);
        MpayServerStandIn.setGameConfig("bootstrap_config", channel);
        try {
            initAndSync(game);
            final Object[] done = new Object[1];
            new SessionCheckTask(game, "g1", "login", saveAccount("u1", "u1@example.com", "t1", 1), new ResultCallback2<MessageResponse>() {
                @Override
                public void onSuccess(MessageResponse response) {
                    done[0] = true;
                }

                @Override
                public void onError(ErrorCode code, String message) {
                    done[0] = true;
                }
            }).start();
            waitFor(done);
            int reported = 0;
            for (MCountAgent.Event e : MCountAgent.getInstance("g1", channel).getEvents()) {
                if ("server_api".equals(e.name) && String.valueOf(e.values.get("url")).endsWith("/api/users/create_ticket")) {
                    reported++;
                }
            }
            return reported;
        } finally {
            // the tracker starts once per process: later tests get an unstarted one
            StatsTracker.getInstance().stop(game);
        }
    }

    /** Screen host: the launcher starts the shell, which hosts the screen's controller and hands it the results. */
    @Test
    public void permissionScreenIsHostedByItsShellAndGetsThePermissionResult() throws Exception {
        final String[] outcome = new String[1];
        ArrayList<PermissionUtils.PermissionItem> items = new ArrayList<>();
        items.add(new PermissionUtils.PermissionItem(Manifest.permission.CAMERA, R.string.netease_mpay__cancel, R.string.netease_mpay__cancel, 2));
        PermissionUtils.requestPermissions(game, "g1", "login", new MpayConfig(), items, false, new PermissionActivity2.PermissionCallback() {
            @Override
            public void onGranted() {
                outcome[0] = "granted";
            }

            @Override
            public void onDenied(String msg) {
                outcome[0] = "denied";
            }
        });
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MpayActivity.class.getName(), started.getComponent().getClassName());

        BaseActivity shell = Robolectric.buildActivity(MpayActivity.class, started).setup().get();
        Object controller = controller(shell);
        assertTrue(controller instanceof PermissionActivity2);
        assertEquals(controller, ControllerRegistry.ActivityType.current());
        assertNull(outcome[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shell.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("granted", outcome[0]);
    }

    /** Accounts on the device: a saved account and the guest uuid come back from a new store, under the game's key only. */
    @Test
    public void accountsAndGuestUuidAreKeptPerGame() {
        Account account = new Account();
        account.uid = "u1";
        account.name = "someone@example.com";
        account.token = "t1";
        new AccountStore(game, "g1").accounts().save(account, "login", true);
        new AccountStore(game, "g1").getGuestManager().saveUuid("uuid-1", null, false);

        Account back = new AccountStore(game, "g1").accounts().findAccount("u1");
        assertNotNull(back);
        assertEquals("t1", back.token);
        assertEquals("u1", new AccountStore(game, "g1").accounts().findByName("login").uid);
        assertEquals("uuid-1", new AccountStore(game, "g1").getGuestManager().getUuid());
        assertNull(new AccountStore(game, "g2").accounts().findAccount("u1"));
        assertNull(new AccountStore(game, "g2").getGuestManager().getUuid());
    }

    /** The cloud-play bridge's background login of the user with the credential: the user it hands over, or the failure. */
    private Object bridgeLogin(String userName, String credential) throws Exception {
        new MpayApi(game, "g1", "login").init(new MpayConfig(MpayServerStandIn.URL));
        final Object[] outcome = new Object[1];
        MPayBridge.getInstance().login(userName, credential, "cookie", "10.0.0.1", "extra", game, "g1", "login",
                new MpayConfig(MpayServerStandIn.URL), new BackgroundAuthenticationCallback() {
                    @Override
                    public void onLoginSuccess(User u) {
                        outcome[0] = u;
                    }

                    @Override
                    public void onLoginFail(String errorMsg) {
                        outcome[0] = errorMsg;
                    }
                });
        for (int i = 0; i < 500 && outcome[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no login in time", outcome[0]);
        return outcome[0];
    }

    /** Cloud-play bridge: its background login syncs the config, logs the host's account in on the device without a screen and hands the game that user. */
    @Test
    public void bridgeLoginLogsTheDeviceInWithoutAScreen() throws Exception {
        MpayServerStandIn.addBridgeAccount("player@cloud", "secret");
        User user = (User) bridgeLogin("player@cloud", "secret");

        String deviceId = new AccountStore(game, "g1").getLoginStore().getDeviceInfo().deviceId;
        assertEquals(deviceId, user.deviceId);
        assertEquals("cloud player", ((UserExt) user).displayName);
        assertTrue(MpayServerStandIn.requests().contains("POST /games/g1/devices/" + deviceId + "/users/by_urs_cookie"));
        assertEquals(user.token, new AccountStore(game, "g1").accounts().findAccount(user.uid).token);
    }

    /** Cloud-play bridge: a wrong credential is refused with the server's reason and nothing is stored. */
    @Test
    public void bridgeLoginWithAWrongCredentialIsRefused() throws Exception {
        MpayServerStandIn.addBridgeAccount("player@cloud", "secret");
        assertEquals("wrong account or password", bridgeLogin("player@cloud", "not-the-secret"));
        assertTrue(new AccountStore(game, "g1").accounts().all().isEmpty());
    }

    /** Requests: a stored session the server gave out is exchanged for a ticket, one it did not give out is refused; a session without its user id fails here and sends nothing. */
    @Test
    public void sessionCheckExchangesAStoredSessionForATicket() throws Exception {
        new MpayApi(game, "g1", "login").init(new MpayConfig(MpayServerStandIn.URL));
        Account account = new Account();
        account.uid = "u1";
        account.token = "t1";
        final Object[] result = new Object[2];
        ResultCallback2<MessageResponse> callback = new ResultCallback2<MessageResponse>() {
            @Override
            public void onSuccess(MessageResponse response) {
                result[0] = response.message;
            }

            @Override
            public void onError(ErrorCode code, String message) {
                result[1] = message;
            }
        };
        new SessionCheckTask(game, "g1", "login", account, callback).start();
        for (int i = 0; i < 500 && result[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("login expired", result[1]);
        assertNull(result[0]);

        MpayScanApiStandIn.addUser("u1", "u1@example.com", 1, "t1");
        result[1] = null;
        new SessionCheckTask(game, "g1", "login", account, callback).start();
        for (int i = 0; i < 500 && result[0] == null && result[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("ticket-u1-2", result[0]);
        assertEquals("t1", MpayServerStandIn.lastParams("/api/users/create_ticket").get("token"));

        account.uid = null;
        result[0] = null;
        new SessionCheckTask(game, "g1", "login", account, callback).start();
        for (int i = 0; i < 500 && result[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(PluginHelper.getString(game, R.string.netease_mpay__err_login_expired_and_login_again), result[1]);
        assertEquals(2, Collections.frequency(MpayServerStandIn.requests(), "POST /api/users/create_ticket"));
    }

    /** Request errors: the server's refusal comes back with its code and reason; no server at all is a network error, which the task's caller may retry. */
    @Test
    public void requestErrorsKeepTheServersReasonOrSayTheNetworkFailed() throws Exception {
        new MpayApi(game, "g1", "login").init(new MpayConfig(MpayServerStandIn.URL));
        try {
            new UrlBuilder<MessageResponse>(game, "g1", "login").send(new CreateTicketRequest("d1", "u1", ""));
            fail("refused");
        } catch (ServerError e) {
            assertEquals(1301, e.getCode());
            assertEquals("login expired", e.getErrorMessage());
        }

        MpayServerStandIn.stop();
        Account account = new Account();
        account.uid = "u1";
        account.token = "t1";
        final ResultCallback2.ErrorCode[] error = new ResultCallback2.ErrorCode[1];
        new SessionCheckTask(game, "g1", "login", account, new ResultCallback2<MessageResponse>() {
            @Override
            public void onSuccess(MessageResponse response) {
            }

            @Override
            public void onError(ErrorCode code, String message) {
                error[0] = code;
            }
        }).start();
        for (int i = 0; i < 500 && error[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(ResultCallback2.ErrorCode.ERR_RETRY, error[0]);
    }

    /** Scanning: the flow's page, built from what the game's activity started last, then the page the flow started. */
    private FragmentActivity[] scan(String code, final int[] finished) throws Exception {
        new MpayApi(game, "g1", "login").handleScannedCode(code, null, null, new QrCodeScannerCallback() {
            @Override
            public void onFinish(int result) {
                finished[0] = result;
            }
        });
        FragmentActivity flow = Robolectric.buildActivity(MpayLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Intent pageIntent = nextStarted(flow);
        assertNotNull("no pay page in time", pageIntent);
        FragmentActivity page = Robolectric.buildActivity(MpayPayActivity.class, pageIntent).setup().get();
        page.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return new FragmentActivity[]{flow, page};
    }

    /** The page's result handed back to the flow that started it. */
    private static void back(FragmentActivity flow, FragmentActivity page) {
        shadowOf(flow).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void storeAccount(String uid, int loginType) {
        saveAccount(uid, uid + "@example.com", "t-" + uid, loginType);
    }

    /** Scan to pay: a PC's pay code opens the checkout on its order for the phone's account of the order's user; paid, the scanner hears 8. */
    @Test
    public void aPcsPayCodeIsPaidThroughTheCheckoutAndTheScannerHearsIt() throws Exception {
        new MpayApi(game, "g1", "login").init(new MpayConfig(MpayServerStandIn.URL));
        storeDevice(false);
        storeAccount("u1", 1);
        int[] finished = {-1};
        FragmentActivity[] screens = scan(MpayScanApiStandIn.showPayCode("Game One", "o21", "u1", 1), finished);

        final FragmentActivity checkout = Robolectric.buildActivity(MpayPayActivity.class, nextStarted(screens[1])).setup().get();
        // the checkout's page is laid out once the order's details have come
        RecyclerView list = null;
        for (int i = 0; i < 500 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            list = checkout.findViewById(R.id.netease_mpay__main_channel_list);
        }
        assertEquals("product of o21", ((TextView) checkout.findViewById(R.id.netease_mpay__product_name)).getText().toString());
        assertEquals("t-u1", MpayServerStandIn.lastParams("/games/g1/orders/o21").get("token"));
        laidOut(list);
        clickNow(list.getChildAt(0));
        clickNow(checkout.findViewById(R.id.netease_mpay__pay));
        assertNotNull(shadowOf(checkout).getNextStartedActivity());

        // every pay stand-in leaves the order unpaid; the test's own call pays it
        for (int i = 0; i < 500 && !MpayServerStandIn.requests().contains("GET /games/g1/orders/o21.json"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        MpayServerStandIn.markPaid("o21");
        for (int i = 0; i < 500 && shadowOf(checkout).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        returnToGame(checkout);
        assertTrue(screens[1].isFinishing());
        back(screens[0], screens[1]);
        assertEquals(8, finished[0]);
    }

    /**
     * Scan to pay refused: an order of a user with no account on the phone asks for a login, and
     * declining it sends the scanner back (998); a guest's order cannot be paid while a guest is
     * stored, which the page says before it sends the scanner back.
     */
    @Test
    public void aPayCodeOfAUserNotOnThePhoneAsksForALoginAndAGuestsOrderIsRefused() throws Exception {
        new MpayApi(game, "g1", "login").init(new MpayConfig(MpayServerStandIn.URL));
        storeDevice(false);
        storeAccount("guest-1", 2);
        int[] finished = {-1};
        FragmentActivity[] screens = scan(MpayScanApiStandIn.showPayCode("Game One", "o22", "u2", 1), finished);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(PluginHelper.getString(game, R.string.netease_mpay__scancode_pay_no_account),
                ((TextView) ask.findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        clickNow(ask.findViewById(R.id.netease_mpay__alert_negative));
        assertTrue(screens[1].isFinishing());
        assertNull(shadowOf(screens[1]).getNextStartedActivity());
        back(screens[0], screens[1]);
        assertEquals(998, finished[0]);

        screens = scan(MpayScanApiStandIn.showPayCode("Game One", "o23", "guest-2", 2), finished);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(PluginHelper.getString(game, R.string.netease_mpay__scancode_err_no_pay_guest),
                ((TextView) refused.findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        clickNow(refused.findViewById(R.id.netease_mpay__alert_positive));
        assertTrue(screens[1].isFinishing());
        assertFalse(MpayServerStandIn.requests().contains("GET /games/g1/orders/o23"));
    }

    /**
     * Network test: the third failed config sync within the interval (here of the game's real-name
     * call) offers it; its screen checks the hosts of the SDK's servers and shows the report, which
     * goes to the stats as well.
     */
    @Test
    public void failedConfigSyncsOfferTheNetworkTestWhichReportsOnTheServersHosts() throws Exception {
        MpayApi api = new MpayApi(game, "g1", "login");
        api.init(new MpayConfig(MpayServerStandIn.URL));
        ServerUrls.queueUrl = MpayServerStandIn.URL;
        MpayServerStandIn.stop();
        final int[] failures = new int[1];
        for (int attempt = 1; attempt <= 3; attempt++) {
            ShadowDialog.reset();
            api.showRealnameDialog(false, null, new SetRealnameCallback() {
                @Override
                public void onFinish(int status) {
                    assertEquals(MpayApi.RealnameStatus.FAILED, status);
                    failures[0]++;
                }
            });
            // the sync's spinner shows first, then the alert
            Dialog alert = alertDialog();
            if (attempt < 3) {
                click(alert.findViewById(R.id.netease_mpay__alert_positive));
                assertEquals(attempt, failures[0]);
            }
        }
        assertEquals(PluginHelper.getString(game, R.string.netease_mpay__network_err_goto_net_test),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MpayLoginActivity.class.getName(), started.getComponent().getClassName());

        // the server is back while the test runs
        MpayServerStandIn.start();
        MpayLoginActivity shell = Robolectric.buildActivity(MpayLoginActivity.class, started).setup().get();
        TextView status = shell.findViewById(R.id.netease_mpay__nettest_checking_status);
        String finished = shell.getString(R.string.netease_mpay__login_nettest_status_finish);
        for (int i = 0; i < 3000 && !finished.contentEquals(status.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(finished, status.getText().toString());
        assertEquals(View.VISIBLE, shell.findViewById(R.id.netease_mpay__login_nettest_check_finish).getVisibility());
        assertEquals(View.GONE, shell.findViewById(R.id.netease_mpay__login_nettest_check_ping).getVisibility());

        MCountAgent.Event event = null;
        for (MCountAgent.Event e : MCountAgent.getInstance(StatsTracker.getInstance().getAppId(), StatsTracker.getInstance().getChannel()).getEvents()) {
            if ("network-test".equals(e.name)) {
                event = e;
            }
        }
        assertNotNull(event);
        assertEquals("g1", event.values.get("game_id"));
        JSONObject report = new JSONObject((String) event.values.get("report"));
        assertEquals("127.0.0.1", report.getJSONObject("dns").getJSONObject("127.0.0.1").getJSONArray("addresses").getString(0));
        assertEquals(404, report.getJSONObject("http").getJSONObject(MpayServerStandIn.URL + "/mpay").getInt("status"));
        assertTrue(MpayServerStandIn.requests().contains("GET /"));
        assertEquals("traceroute 127.0.0.1", report.getJSONArray("route").getString(0));
        assertTrue(report.has("summary"));

        ShadowDialog.reset();
        click(shell.findViewById(R.id.netease_mpay__check_report));
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__text_container)).getText().toString();
        assertEquals(event.values.get("report") + "\n\n", shown);
    }
}
