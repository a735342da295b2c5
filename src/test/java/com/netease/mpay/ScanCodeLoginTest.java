package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.server.MpayScanApiStandIn;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.widget.SafeClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Logins where the user confirms an account stored on the phone for someone else, against the
 * server stand-in: a PC's login code the game's scanner read, and the cloud-trade market's deep
 * link, which gets a ticket of the account back.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeLoginTest {
    private FragmentActivity game;
    private String serverUrl;
    private String confirmHost;
    private boolean ngPush;

    @Before
    public void setUp() throws Exception {
        serverUrl = ServerUrls.serverUrl;
        confirmHost = com.netease.payconfirm.ApiHost.hostUrl;
        ngPush = com.netease.payconfirm.Config.getInstance().isNgPushEnabled();
        MpayServerStandIn.start();
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginCache.getInstance(game).clearInstance();
        QqLoginActivityTest.initAndSync(game);
        Device device = new AccountStore(game, "g1").getLoginStore().getDeviceInfo();
        device.deviceId = "d1";
        new AccountStore(game, "g1").getLoginStore().saveDeviceInfo(device);
    }

    @After
    public void tearDown() {
        ServerUrls.serverUrl = serverUrl;
        com.netease.payconfirm.ApiHost.hostUrl = confirmHost;
        com.netease.payconfirm.Config.getInstance().setNgPushEnabled(ngPush);
        MpayServerStandIn.stop();
    }

    private static Intent nextStarted(FragmentActivity from) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    private void storeAccount() {
        Account account = new Account();
        account.uid = "u1";
        account.name = "someone@example.com";
        account.loginType = 1;
        account.token = "t1";
        new AccountStore(game, "g1").accounts().save(account, "login", true);
        MpayScanApiStandIn.addUser("u1", "someone@example.com", 1, "t1");
    }

    private static void clickLogin(FragmentActivity page) throws Exception {
        Field last = SafeClickListener.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.netease_mpay__login).performClick();
    }

    @Test
    public void aStoredAccountConfirmsThePcsCode() throws Exception {
        storeAccount();
        String code = MpayScanApiStandIn.showLoginCode("Game One");

        final int[] finished = {-1};
        new MpayApi(game, "g1", "login").handleScannedCode(code, null, null, new QrCodeScannerCallback() {
            @Override
            public void onFinish(int result) {
                finished[0] = result;
            }
        });
        Intent flowIntent = shadowOf(game).getNextStartedActivity();
        MpayLoginActivity flow = Robolectric.buildActivity(MpayLoginActivity.class, flowIntent).setup().get();
        Intent pageIntent = nextStarted(flow);
        MpayLoginActivity page = Robolectric.buildActivity(MpayLoginActivity.class, pageIntent).setup().get();

        clickLogin(page);
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("u1", MpayScanApiStandIn.confirmedBy(code));
        assertTrue(MpayServerStandIn.requests().contains("POST /games/g1/devices/d1/users/u1/login"));

        shadowOf(flow).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finished[0]);
    }

    @Test
    public void cbgLinkHandsTheMarketATicketOfAStoredAccount() throws Exception {
        storeAccount();
        String ticketUrl = "https://market.example/back?mpay_third_code=0&mpay_third_msg=ok&mpay_user_ticket=ticket-u1-2";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ticketUrl)), browser);
        Robolectric.buildActivity(MpayRouteActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://route.example/g1/mpsdk/login/cbg_evoke?type=1&req_code=r7&callback_url="
                        + Uri.encode("https://market.example/back")))).setup();
        Intent pageIntent = shadowOf(game).getNextStartedActivity();
        MpayLoginActivity page = Robolectric.buildActivity(MpayLoginActivity.class, pageIntent).setup().get();

        clickLogin(page);
        Intent back = nextStarted(game);
        assertEquals(Intent.ACTION_VIEW, back.getAction());
        assertEquals(ticketUrl, back.getDataString());
        assertTrue(MpayServerStandIn.requests().contains("POST /games/g1/devices/d1/users/u1/login"));
    }
}
