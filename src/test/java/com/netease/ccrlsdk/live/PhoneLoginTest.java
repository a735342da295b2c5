package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.netease.cc.common.tcp.TcpHost;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.server.LbsStandInServer;
import com.netease.cc.server.LiveTcpServer;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.LiveStandInsTest;
import com.netease.ccrlsdk.MmkvStore;
import com.netease.ccrlsdk.live.activity.LivePhoneLoginActivity;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.standin.UrsStandInServer;

import meltefen.AppContextHolder;
import meltefen.HttpRequestFactory;
import meltefen.LoginManager;
import meltefen.ResourceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * A player without a game ticket presses start: the phone login screen comes up, the URS service
 * sends an SMS code, a wrong code is refused with the service's reason, and the right one logs the
 * phone in to URS and then to CC (the live API checks the URS phone token), after which the
 * setting screen of the game opens again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tencent.mmkv", "com.netease.cc.common.tcp"},
        shadows = {MmkvStore.class, TcpHost.class})
public class PhoneLoginTest {
    private static final String PHONE = "13800000021";
    private LiveTcpServer server;
    private LbsStandInServer lbs;
    private UrsStandInServer urs;
    private HandshakeCertificates liveCerts;
    private HandshakeCertificates ursCerts;
    private Looper answers;
    private ActivityController<LiveSettingActivity> setting;
    private ActivityController<LivePhoneLoginActivity> login;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        LiveStandInsTest.freeMainThreadPoster();
        server = new LiveTcpServer();
        HeldCertificate live = new HeldCertificate.Builder().addSubjectAlternativeName("api.stream.example")
                .addSubjectAlternativeName("mega.stream.example").addSubjectAlternativeName("api.example").build();
        HeldCertificate login = new HeldCertificate.Builder().addSubjectAlternativeName("sdk.login.example")
                .addSubjectAlternativeName("sdk2.login.example").build();
        liveCerts = new HandshakeCertificates.Builder().heldCertificate(live).build();
        ursCerts = new HandshakeCertificates.Builder().heldCertificate(login).build();
        HandshakeCertificates trusted = new HandshakeCertificates.Builder()
                .addTrustedCertificate(live.certificate()).addTrustedCertificate(login.certificate()).build();
        SSLContext.setDefault(trusted.sslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted.sslSocketFactory());
        HttpRequestFactory.getInstance().client = new OkHttpClient.Builder()
                .sslSocketFactory(trusted.sslSocketFactory(), trusted.trustManager()).build();
        lbs = new LbsStandInServer(liveCerts.sslContext(), Arrays.asList("127.0.0.1:" + server.getPort()));
        lbs.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        URSdk.host = "sdk.login.example";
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
        // The screens are destroyed as on a device once they finish, so they leave the event bus
        // and don't answer a later test's login.
        if (login != null) {
            login.destroy();
        }
        if (setting != null) {
            setting.destroy();
        }
        CCRecordLiveSDKMgr.getInstance().destroy();
        if (urs != null) {
            urs.stop();
        }
        lbs.stop();
        server.stop();
    }

    /** Steps the main and answer loopers in turn until done, for up to a minute (a loaded machine is slow). */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            boolean stepped = false;
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                stepped = true;
            }
            if (!shadowOf(answers).isIdle()) {
                shadowOf(answers).runOneTask();
                stepped = true;
            }
            if (!stepped) {
                Thread.sleep(10);
            }
        }
    }

    /** Waits until the client holds the token URS issued for the phone: its answer has been read off the socket. */
    private void awaitUrsLogin() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && (urs.tokens.get(PHONE) == null
                || !urs.tokens.get(PHONE).equals(URSdk.getConfig("yijiankaibo").getToken())); ) {
            Thread.sleep(10);
        }
    }

    @Test
    public void theSentCodeLogsThePhoneInAndAWrongOneIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextWrapper game = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return app;
            }
        };
        LiveSDKInitConfig config = new LiveSDKInitConfig();
        config.gameType = "1001";
        CCRecordLiveSDKMgr.getInstance().init(game, config, events::add);
        // The link is up once the device is registered (its key answer).
        idleUntil(() -> server.received.contains("6144/105"));
        LoginManager.getInstance().logout();

        CCRecordLiveSDKMgr.getInstance().controllSDK("{\"func\":\"openSDK\"}");
        setting = Robolectric.buildActivity(LiveSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        setting.get().findViewById(R.id.btn_start_live).performClick();
        Intent started = shadowOf(setting.get()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LivePhoneLoginActivity.class.getName(), started.getComponent().getClassName());
        login = Robolectric.buildActivity(LivePhoneLoginActivity.class, started).setup();
        LivePhoneLoginActivity screen = login.get();

        // The URS service answers on this machine's port 443 while the phone logs in there.
        lbs.stop();
        urs = new UrsStandInServer(ursCerts.sslContext());
        urs.start();
        screen.phoneInput.setText(PHONE);
        screen.findViewById(R.id.txt_get_validate_code).performClick();
        idleUntil(() -> urs.smsCode(PHONE) != null && shadowOf(Looper.getMainLooper()).isIdle());
        String code = urs.smsCode(PHONE);

        screen.codeInput.setText("000000".equals(code) ? "111111" : "000000");
        screen.agreementCheckBox.setChecked(true);
        screen.findViewById(R.id.txt_login).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(ResourceHelper.getString(R.string.ccrlsdk_login_sms_code_error_sms_not_right)));
        assertEquals(ResourceHelper.getString(R.string.ccrlsdk_login_sms_code_error_sms_not_right), ShadowToast.getTextOfLatestToast());
        assertTrue(!LoginManager.getInstance().isLoggedIn());

        screen.codeInput.setText(code);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.txt_login).performClick();
        awaitUrsLogin();
        List<String> ursTokens = new ArrayList<>(urs.tokens.values());
        // URS has answered; the live API that checks its phone token takes the port back.
        urs.stop();
        urs = null;
        lbs = new LbsStandInServer(liveCerts.sslContext(), Arrays.asList("127.0.0.1:" + server.getPort()));
        lbs.phoneTokens.addAll(ursTokens);
        lbs.start();
        idleUntil(() -> screen.isFinishing() && LoginManager.getInstance().isLoggedIn());

        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertTrue(server.received.contains("2/1"));
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveSettingActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void theTicketLoginForwardsToThePasswordPageOverHttps() {
        // The install's key that encrypts the token; taken back after, as the login test asks the service for its own.
        NEConfig config = URSdk.getConfig("yijiankaibo");
        config.setKey("00112233445566778899aabbccddeeff");
        login = Robolectric.buildActivity(LivePhoneLoginActivity.class).setup();
        Uri url = Uri.parse(login.get().buildTicketUrl("ticket-1"));
        config.setKey("");
        assertTrue(url.getQueryParameter("url"), url.getQueryParameter("url").startsWith("https://"));
        assertTrue(url.getQueryParameter("url2"), url.getQueryParameter("url2").startsWith("https://"));
    }
}
