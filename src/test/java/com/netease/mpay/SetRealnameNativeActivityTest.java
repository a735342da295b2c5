package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.netease.glfacedetect.activity.SDKEntryActivity;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.server.MpayRealnameApiStandIn;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The native real-name dialog as the game opens it (MpayApi.showRealnameDialog) for the logged-in
 * account, against the mpay server stand-in (a device the server registered).
 */
@RunWith(RobolectricTestRunner.class)
public class SetRealnameNativeActivityTest {
    private static final byte[] DEVICE_KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    private FragmentActivity game;
    private String serverUrl;
    private String confirmHost;
    private boolean ngPush;
    private final List<Integer> finished = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        serverUrl = ServerUrls.serverUrl;
        confirmHost = com.netease.payconfirm.ApiHost.hostUrl;
        ngPush = com.netease.payconfirm.Config.getInstance().isNgPushEnabled();
        MpayServerStandIn.start();
        Field showing = ToastManager.class.getDeclaredField("showing");
        showing.setAccessible(true);
        showing.setBoolean(null, false);
        Field queue = ToastManager.class.getDeclaredField("queue");
        queue.setAccessible(true);
        ((List<?>) queue.get(null)).clear();
        ShadowToast.reset();
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginCache.getInstance(game).clearInstance();
        // the dialog's entry syncs the config itself
        new MpayApi(game, "g1", "login").init(new MpayConfig(MpayServerStandIn.URL));
        Device device = new AccountStore(game, "g1").getLoginStore().getDeviceInfo();
        device.deviceId = "d1";
        device.token = "device-token";
        device.secret = DEVICE_KEY;
        new AccountStore(game, "g1").getLoginStore().saveDeviceInfo(device);
        MpayServerStandIn.addDevice("d1", DEVICE_KEY);
        Account account = new Account();
        account.uid = "u1";
        account.name = "player@example.com";
        account.token = "t1";
        account.loginType = 1;
        new AccountStore(game, "g1").accounts().save(account, "login", true);
    }

    @After
    public void tearDown() {
        ServerUrls.serverUrl = serverUrl;
        com.netease.payconfirm.ApiHost.hostUrl = confirmHost;
        com.netease.payconfirm.Config.getInstance().setNgPushEnabled(ngPush);
        MpayServerStandIn.stop();
    }

    private MpayLoginActivity openDialog() throws InterruptedException {
        new MpayApi(game, "g1", "login").showRealnameDialog(false, null, new SetRealnameCallback() {
            @Override
            public void onFinish(int status) {
                finished.add(status);
            }
        });
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            started = shadowOf(game).getNextStartedActivity();
        }
        assertNotNull("no dialog in time", started);
        return Robolectric.buildActivity(MpayLoginActivity.class, started).setup().get();
    }

    private static void click(View view) throws Exception {
        Field last = SafeClickListener.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    private static void submit(View form, String name, String id) throws Exception {
        ((EditText) form.findViewById(R.id.netease_mpay__realname_name)).setText(name);
        ((EditText) form.findViewById(R.id.netease_mpay__realname_id)).setText(id);
        click(form.findViewById(R.id.netease_mpay__realname_positive));
    }

    private static void waitUntilShown(View page) throws InterruptedException {
        for (int i = 0; i < 500 && (page == null || page.getVisibility() != View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Native real name: the typed name and ID number are verified, confirmed, and the game hears the account is set. */
    @Test
    public void typedNameAndIdAreVerifiedConfirmedAndReachTheGame() throws Exception {
        MpayLoginActivity screen = openDialog();
        View form = screen.findViewById(R.id.netease_mpay__realname_verify);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals("set your real name", ((TextView) form.findViewById(R.id.netease_mpay__realname_msg)).getText().toString());
        submit(form, "Zhang San", "110105199003071239");

        View confirm = screen.findViewById(R.id.netease_mpay__realname_update);
        waitUntilShown(confirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals(View.GONE, form.getVisibility());
        assertEquals("Name: Zhang San", ((TextView) confirm.findViewById(R.id.netease_mpay__realname_update_name)).getText().toString());
        assertEquals("ID number: 110105199003071239", ((TextView) confirm.findViewById(R.id.netease_mpay__realname_update_id)).getText().toString());
        assertEquals("t1", MpayServerStandIn.lastParams("/api/users/realname/verify").get("token"));
        assertEquals("86", MpayServerStandIn.lastParams("/api/users/realname/verify").get("id_region"));
        assertTrue(finished.isEmpty());

        click(confirm.findViewById(R.id.netease_mpay__realname_positive));
        for (int i = 0; i < 500 && finished.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, finished.size());
        assertEquals(MpayApi.RealnameStatus.ALREADY_SET, (int) finished.get(0));
        assertEquals("Zhang San", MpayRealnameApiStandIn.confirmedName("u1"));
        assertTrue(new AccountStore(game, "g1").accounts().findByName("login").realnameSet);
        assertTrue(screen.isFinishing());
    }

    /** An ID the server confirms only after a face check: the dialog asks, and its OK starts the face check with the server's token for the typed identity. */
    @Test
    public void confirmingAnIdThatNeedsAFaceStartsTheFaceCheck() throws Exception {
        MpayRealnameApiStandIn.requireFace("110105199003071239");
        MpayLoginActivity screen = openDialog();
        submit(screen.findViewById(R.id.netease_mpay__realname_verify), "Zhang San", "110105199003071239");
        View confirm = screen.findViewById(R.id.netease_mpay__realname_update);
        waitUntilShown(confirm);
        click(confirm.findViewById(R.id.netease_mpay__realname_positive));
        Dialog ask = null;
        for (int i = 0; i < 500 && (ask == null || ask.findViewById(R.id.netease_mpay__alert_positive) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            ask = ShadowDialog.getLatestDialog();
        }
        assertNotNull("no face dialog in time", ask);
        assertEquals(PluginHelper.getString(screen, R.string.netease_mpay__realname_need_face_title),
                ((TextView) ask.findViewById(R.id.netease_mpay__alert_title)).getText().toString());
        click(ask.findViewById(R.id.netease_mpay__alert_positive));

        Intent face = null;
        for (int i = 0; i < 500 && face == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            face = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull("face check not started", face);
        assertEquals(SDKEntryActivity.class.getName(), face.getComponent().getClassName());
        String[] issued = MpayRealnameApiStandIn.faceToken("u1");
        assertEquals(Arrays.asList("on_register", "Zhang San", "86", "110105199003071239"), Arrays.asList(issued).subList(1, 5));
        assertEquals(issued[0], GLFaceDetectProfile.getToken());
        assertNull(MpayRealnameApiStandIn.confirmedName("u1"));
        assertTrue(finished.isEmpty());
    }

    /** A refused ID number: the server's reason is shown, the form stays and the game hears nothing yet. */
    @Test
    public void refusedIdShowsTheServersReason() throws Exception {
        MpayLoginActivity screen = openDialog();
        View form = screen.findViewById(R.id.netease_mpay__realname_verify);
        submit(form, "Zhang San", "110105199003071230");

        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no alert in time", toast);
        assertEquals("the ID number is not valid",
                ((TextView) toast.getView().findViewById(R.id.netease_mpay__widget_alert_window_text)).getText().toString());
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.netease_mpay__realname_update).getVisibility());
        assertNull(MpayRealnameApiStandIn.confirmedName("u1"));
        assertTrue(finished.isEmpty());
    }
}
