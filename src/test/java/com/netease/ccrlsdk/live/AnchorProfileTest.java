package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.cc.common.tcp.TcpHost;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.server.LbsStandInServer;
import com.netease.cc.server.LiveTcpServer;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.MmkvStore;
import com.netease.ccrlsdk.live.activity.LivePersonActivity;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

import meltefen.AppContextHolder;
import meltefen.HttpRequestFactory;
import meltefen.UserInfoController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The anchor's profile as the setting screen opens it: the logged-in account's name and CC number
 * from the live service, its fans, and its room address, which "copy" puts on the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tencent.mmkv", "com.netease.cc.common.tcp"},
        shadows = {MmkvStore.class, TcpHost.class})
public class AnchorProfileTest {
    private LiveTcpServer server;
    private LbsStandInServer lbs;
    private Looper answers;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = new LiveTcpServer();
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("api.stream.example").addSubjectAlternativeName("mega.stream.example").build();
        HandshakeCertificates trusted = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        lbs = new LbsStandInServer(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext(),
                Arrays.asList("127.0.0.1:" + server.getPort()));
        lbs.start();
        HttpRequestFactory.getInstance().client = new OkHttpClient.Builder()
                .sslSocketFactory(trusted.sslSocketFactory(), trusted.trustManager()).build();
        answers = TcpHelper.getInstance().mResponseInvoker.mBackgroundHandlerThread.getLooper();
        shadowOf(answers).pause();
        // No screen of an earlier test is in front.
        AppContextHolder.setCurrentActivity(null);
    }

    @After
    public void tearDown() throws Exception {
        shadowOf(answers).unPause();
        // Events still on their way to the main thread are delivered, so the event bus's main
        // thread poster is free for the next test.
        shadowOf(Looper.getMainLooper()).idle();
        CCRecordLiveSDKMgr.getInstance().destroy();
        lbs.stop();
        server.stop();
    }

    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else if (!shadowOf(answers).isIdle()) {
                shadowOf(answers).runOneTask();
            } else {
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void theSettingScreensAnchorOpensTheProfileOfTheLoggedInAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextWrapper game = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return app;
            }
        };
        LiveSDKInitConfig config = new LiveSDKInitConfig();
        config.gameType = "1001";
        config.ticketType = LiveSDKInitConfig.TICKET_TYPE_UNISDK;
        CCRecordLiveSDKMgr.getInstance().loginToken = "ticket-9";
        // Logged in once the game hears so and the account's details have come (an earlier
        // test's may still be on record).
        UserInfoController.getInstance().userDetail = null;
        CCRecordLiveSDKMgr.getInstance().init(game, config, events::add);
        idleUntil(() -> events.toString().contains("onLoginCallBack")
                && UserInfoController.getInstance().userDetail != null);
        int uid = Integer.parseInt(UserInfoController.getInstance().uid);
        server.followers.put(uid, 37);

        CCRecordLiveSDKMgr.getInstance().controllSDK("{\"func\":\"openSDK\"}");
        LiveSettingActivity setting = Robolectric.buildActivity(LiveSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.tv_anchor_name).performClick();
        Intent started = shadowOf(setting).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LivePersonActivity.class.getName(), started.getComponent().getClassName());
        LivePersonActivity profile = Robolectric.buildActivity(LivePersonActivity.class, started).setup().get();
        TextView fans = profile.findViewById(R.id.tv_fans_num);
        idleUntil(() -> "37".contentEquals(fans.getText()));

        assertEquals("37", fans.getText().toString());
        assertEquals("anchor" + uid, ((TextView) profile.findViewById(R.id.tv_anchor_name)).getText().toString());
        String address = profile.addressView.getText().toString();
        // The room address ends with the account's CC number (its separator is one of the
        // blanked literals).
        assertTrue(address, address.startsWith("https://stream.example") && address.endsWith((uid + 200000) + "/"));
        profile.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(address));
    }
}
