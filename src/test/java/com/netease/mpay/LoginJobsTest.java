package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.config.model.Device;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.toast.ToastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The login screens as the game reaches them, against the mpay server stand-in: the game's config
 * is synced first (as MpayBaseTest does), and the device is one the server registered earlier.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private static final byte[] DEVICE_KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    private FragmentActivity game;
    private String serverUrl;
    private String confirmHost;
    private boolean ngPush;
    private final User[] loggedIn = new User[1];
    private final AuthenticationCallback callback = new AuthenticationCallback() {
        @Override
        public void onLoginSuccess(User user) {
            loggedIn[0] = user;
        }
    };

    @Before
    public void setUp() throws Exception {
        serverUrl = ServerUrls.serverUrl;
        confirmHost = com.netease.payconfirm.ApiHost.hostUrl;
        ngPush = com.netease.payconfirm.Config.getInstance().isNgPushEnabled();
        MpayServerStandIn.start();
        // The SDK's toasts wait in static fields for the one showing to go: one an earlier test
        // left showing (its hiding was queued on that test's looper) must not hold these back.
        Field showing = ToastManager.class.getDeclaredField("showing");
        showing.setAccessible(true);
        showing.setBoolean(null, false);
        Field queue = ToastManager.class.getDeclaredField("queue");
        queue.setAccessible(true);
        ((List<?>) queue.get(null)).clear();
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A login cache an earlier test left complete answers from memory and refreshes quietly
        // afterwards; that refresh clears the stored device after this test has set it up.
        LoginCache.getInstance(game).clearInstance();
        QqLoginActivityTest.initAndSync(game);
        Device device = new AccountStore(game, "g1").getLoginStore().getDeviceInfo();
        device.deviceId = "d1";
        device.token = "device-token";
        device.secret = DEVICE_KEY;
        new AccountStore(game, "g1").getLoginStore().saveDeviceInfo(device);
        MpayServerStandIn.addDevice("d1", DEVICE_KEY);
    }

    @After
    public void tearDown() {
        ServerUrls.serverUrl = serverUrl;
        com.netease.payconfirm.ApiHost.hostUrl = confirmHost;
        com.netease.payconfirm.Config.getInstance().setNgPushEnabled(ngPush);
        MpayServerStandIn.stop();
    }

    static void waitFor(Object[] done) throws InterruptedException {
        for (int i = 0; i < 500 && !isSet(done); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer in time", isSet(done));
    }

    private static boolean isSet(Object[] done) {
        return done[0] != null && !Boolean.FALSE.equals(done[0]);
    }

    /**
     * A click the pages take: their click guard drops clicks within half a second of the last one,
     * whose time it keeps in a static field (a click of an earlier test, on that test's clock, must
     * not hold this one back).
     */
    static void click(View view) throws Exception {
        Field last = SafeClickListener.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** The text of the next alert the SDK shows (its toasts carry their own view). */
    static String nextAlert() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            // a toast waits for the one before it to go
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Toast toast = ShadowToast.getLatestToast();
        ShadowToast.reset();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.netease_mpay__widget_alert_window_text)).getText().toString();
    }

    private MpayLoginActivity openChannel(int channelType) {
        LoginManager.getInstance().startLoginChannelWithParams(game,
                new AuthCallbackIntent(new BaseIntentParams.AccountParams("g1", "login", new MpayConfig(MpayServerStandIn.URL)), callback, null, false),
                new LoginManager.LoginChannelParams(channelType, false, false), null, null);
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(MpayLoginActivity.class, started).setup().get();
    }

    /** URS login: the e-mail and password go to the server; its login reaches the game's callback and the store. */
    @Test
    public void ursLoginWithEmailAndPasswordReachesTheGame() throws Exception {
        MpayServerStandIn.addUrsAccount("someone@example.com", "right-pw");
        MpayLoginActivity screen = openChannel(1);
        ((EditText) screen.findViewById(R.id.netease_mpay__urs_email)).setText("someone@example.com");
        ((EditText) screen.findViewById(R.id.netease_mpay__input)).setText("wrong-pw");
        click(screen.findViewById(R.id.netease_mpay__login));
        assertEquals("wrong account or password", nextAlert());
        assertNull(loggedIn[0]);

        ((EditText) screen.findViewById(R.id.netease_mpay__input)).setText("right-pw");
        click(screen.findViewById(R.id.netease_mpay__login));
        waitFor(loggedIn);
        assertTrue(loggedIn[0].uid.startsWith("urs-"));
        assertEquals(loggedIn[0].token, new AccountStore(game, "g1").accounts().findAccount(loggedIn[0].uid).token);
        assertTrue(MpayServerStandIn.requests().contains("POST /games/g1/devices/d1/users"));
    }

    /** Mobile SMS login: the code the server sent is asked for; a wrong one is refused, the sent one logs the number in. */
    @Test
    public void mobileSmsLoginChecksTheSentCode() throws Exception {
        MpayServerStandIn.addMobile("13800000000", "mob-1");
        MpayLoginActivity enter = openChannel(7);
        ((EditText) enter.findViewById(R.id.netease_mpay__mobile_editor)).setText("13800000000");
        click(enter.findViewById(R.id.netease_mpay__login_login));
        Intent[] next = new Intent[1];
        for (int i = 0; i < 500 && next[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            next[0] = shadowOf(enter).getNextStartedActivity();
        }
        MpayLoginActivity codePage = Robolectric.buildActivity(MpayLoginActivity.class, next[0]).setup().get();
        String[] code = new String[1];
        for (int i = 0; i < 500 && code[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            code[0] = MpayServerStandIn.sentCode("13800000000");
        }
        assertTrue(MpayServerStandIn.requests().contains("GET /api/users/login/mobile2/send_verify_sms"));

        ShadowToast.reset();
        EditText input = codePage.findViewById(R.id.netease_mpay__mobile2_sms_login).findViewById(R.id.netease_mpay__editor);
        input.setText(code[0].equals("000000") ? "111111" : "000000");
        assertEquals("wrong verification code", nextAlert());
        assertNull(loggedIn[0]);

        input.setText(code[0]);
        waitFor(loggedIn);
        assertEquals("mob-1", loggedIn[0].uid);
        assertEquals(loggedIn[0].token, new AccountStore(game, "g1").accounts().findAccount("mob-1").token);
        assertEquals(1, Collections.frequency(MpayServerStandIn.requests(), "GET /api/users/login/mobile2/info"));
    }
}
