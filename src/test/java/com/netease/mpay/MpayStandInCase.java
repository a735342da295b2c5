package com.netease.mpay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.toast.ToastManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/**
 * What the mpay tests against the server stand-in share (no tests of its own): the stand-in runs
 * and the game's screen is built; the SDK's state that outlives a test is reset, and the settings
 * the SDK's init changes come back afterwards. Then the ways the tests reach the screens.
 */
public abstract class MpayStandInCase {
    static final byte[] DEVICE_KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    protected FragmentActivity game;
    private String serverUrl;
    private String queueUrl;
    private String confirmHost;
    private boolean ngPush;

    @Before
    public void startStandIn() throws Exception {
        serverUrl = ServerUrls.serverUrl;
        queueUrl = ServerUrls.queueUrl;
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
    }

    @After
    public void stopStandIn() throws Exception {
        // init points the SDK (and the pay-confirm API with it) at the stand-in and the sync sets
        // the push switch; later tests get the settings back.
        ServerUrls.serverUrl = serverUrl;
        ServerUrls.queueUrl = queueUrl;
        com.netease.payconfirm.ApiHost.hostUrl = confirmHost;
        com.netease.payconfirm.Config.getInstance().setNgPushEnabled(ngPush);
        MpayServerStandIn.stop();
        // the login cache, the channel switches and the common config's memory copy outlive a test's app data
        LoginCache.getInstance(game).clearInstance();
        com.netease.mpay.widget.ChannelFlags.apply(0);
        Field common = CommonConfigStore.class.getDeclaredField("cachedConfig");
        common.setAccessible(true);
        common.set(null, null);
    }

    /** The game's config and login channels, synced from the stand-in as the game's login start does. */
    protected static MpayConfig initAndSync(FragmentActivity game) throws InterruptedException {
        MpayConfig config = new MpayConfig(MpayServerStandIn.URL);
        new MpayApi(game, "g1", "login").init(config);
        sync(game, config);
        return config;
    }

    static void sync(FragmentActivity game, MpayConfig config) throws InterruptedException {
        final boolean[] done = new boolean[1];
        LoginManager.getInstance().requestPermissionsAndLogin(game, "g1", "login", config, new LoginManager.SimpleCallback() {
            @Override
            public void onAccepted() {
                done[0] = true;
            }
        }, null, null, null);
        waitFor(done);
    }

    /** The game's stored device is "d1"; registered, it holds the token and key the server stand-in knows it by. */
    void storeDevice(boolean registered) {
        Device device = new Device(game, "g1");
        device.deviceId = "d1";
        if (registered) {
            device.token = "device-token";
            device.secret = DEVICE_KEY;
            MpayServerStandIn.addDevice("d1", DEVICE_KEY);
        }
        new AccountStore(game, "g1").getLoginStore().saveDeviceInfo(device);
    }

    Account saveAccount(String uid, String name, String token, int loginType) {
        Account account = new Account();
        account.uid = uid;
        account.name = name;
        account.token = token;
        account.loginType = loginType;
        new AccountStore(game, "g1").accounts().save(account, "login", true);
        return account;
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    static void waitFor(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 500 && !done[0]; i++) {
            idle();
        }
        assertTrue("no answer in time", done[0]);
    }

    static void waitFor(Object[] done) throws InterruptedException {
        for (int i = 0; i < 500 && !isSet(done); i++) {
            idle();
        }
        assertTrue("no answer in time", isSet(done));
    }

    private static boolean isSet(Object[] done) {
        return done[0] != null && !Boolean.FALSE.equals(done[0]);
    }

    /** The next screen from started, once it starts one (null if none in time). */
    static Intent nextStarted(Activity from) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            idle();
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** The page's view of this id, once it shows. */
    static View shown(Activity page, int id) throws InterruptedException {
        View view = null;
        for (int i = 0; i < 500 && (view == null || view.getVisibility() != View.VISIBLE); i++) {
            idle();
            view = page.findViewById(id);
        }
        return view;
    }

    /** The latest dialog, once it is an alert (a spinner may show first). */
    static Dialog alertDialog() throws InterruptedException {
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == null
                || ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive) == null); i++) {
            idle();
        }
        return ShadowDialog.getLatestDialog();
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

    /** A click, and what it posts done. */
    static void clickNow(View view) throws Exception {
        click(view);
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The controller a shell hosts. */
    static Object controller(Activity shell) throws Exception {
        Field field = BaseActivity.class.getDeclaredField("controller");
        field.setAccessible(true);
        return field.get(shell);
    }

    /** The list laid out in a full screen's room, so each row has its view. */
    static void laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** The address the web page loads, once it loads one. */
    static String loadedUrl(WebView page) throws InterruptedException {
        String url = null;
        for (int i = 0; i < 100 && url == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            url = shadowOf(page).getLastLoadedUrl();
        }
        return url;
    }

    /** A JS alert's result nobody waits for. */
    static JsResult jsResult() {
        return new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
    }

    /** The pay result screen the checkout opened: its return button, and its result handed back to the checkout (request code 2). */
    static void returnToGame(FragmentActivity checkout) throws Exception {
        FragmentActivity result = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(checkout).getNextStartedActivity()).setup().get();
        clickNow(result.findViewById(R.id.netease_mpay__return_game));
        ((BaseActivity) checkout).onActivityResult(2, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
