package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.tcp.TcpHost;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.server.LbsStandInServer;
import com.netease.cc.server.LiveTcpServer;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.MmkvStore;
import com.netease.ccrlsdk.live.activity.VoiceLiveActivity;
import com.netease.ccrlsdk.utils.sdkbridge.SdkConstants;

import meltefen.AppContextHolder;
import meltefen.HttpRequestFactory;

import org.json.JSONObject;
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
 * A voice live as the game opens it: openSDK of an audio-live init shows the voice screen, whose
 * start runs the voice chain (adult check, the default voice room, the record service); once it
 * has passed the voice node's ticket address is asked over the link and the ticket fetched there
 * goes to the game in openLiveEvent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tencent.mmkv", "com.netease.cc.common.tcp"},
        shadows = {MmkvStore.class, TcpHost.class})
public class VoiceLiveTest {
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

    /** Inits an audio-live SDK with the game's ticket, logs in and presses the voice screen's start. */
    private VoiceLiveActivity pressStart() throws Exception {
        // On a device the game's activities and its application context are the one application
        // the hot-fix loader hands over to; under Robolectric activities keep the loader's.
        Application app = RuntimeEnvironment.getApplication();
        ContextWrapper game = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return app;
            }
        };
        LiveSDKInitConfig config = new LiveSDKInitConfig();
        config.liveType = SdkConstants.LIVE_TYPE_AUDIO;
        config.gameType = "1001";
        config.gameName = "Ocean Tale";
        config.ticketType = LiveSDKInitConfig.TICKET_TYPE_UNISDK;
        CCRecordLiveSDKMgr.getInstance().loginToken = "ticket-7";
        CCRecordLiveSDKMgr.getInstance().init(game, config, events::add);
        // Logged in once the game hears so (an earlier test's login may still be on record).
        idleUntil(() -> events.toString().contains("onLoginCallBack"));
        // A verified adult who allowed the mic.
        RealNameConfig.setAuthStatus(2);
        RealNameConfig.setAdultStatus(1);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        CCRecordLiveSDKMgr.getInstance().controllSDK("{\"func\":\"openSDK\"}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceLiveActivity.class.getName(), started.getComponent().getClassName());
        VoiceLiveActivity screen = Robolectric.buildActivity(VoiceLiveActivity.class, started).setup().get();
        screen.findViewById(R.id.btn_start_live).performClick();

        idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent bound = shadowOf(app).getNextStartedService();
        assertNotNull(bound);
        Robolectric.buildService(CCRecordLiveService.class, bound).create().bind();
        return screen;
    }

    private JSONObject openLiveEvent() throws Exception {
        synchronized (events) {
            for (String event : events) {
                JSONObject json = new JSONObject(event);
                if ("openLiveEvent".equals(json.optString("func"))) {
                    return json;
                }
            }
        }
        return null;
    }

    @Test
    public void startHandsTheVoiceTicketToTheGameAndClosesTheScreen() throws Exception {
        VoiceLiveActivity screen = pressStart();
        idleUntil(() -> {
            try {
                return openLiveEvent() != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        JSONObject event = openLiveEvent();
        assertNotNull(events.toString(), event);
        assertEquals("1", event.getString("state"));
        JSONObject liveInfo = event.getJSONObject("liveInfo");
        assertEquals(LiveInfoManager.getInstance().lastFansNum, liveInfo.getInt("roomId"));
        assertTrue(liveInfo.getInt("roomId") > 0);
        JSONObject ticket = new JSONObject(liveInfo.getString("audioTicket"));
        assertEquals("audionode", new JSONObject(ticket.getString("info")).getString("nodetype"));
        assertTrue(server.received.containsAll(Arrays.asList("9/8", "530/7")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedTicketEndsTheStartWithAFailureToTheGame() throws Exception {
        lbs.refuseVoiceTickets = true;
        VoiceLiveActivity screen = pressStart();
        idleUntil(() -> {
            try {
                return openLiveEvent() != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        JSONObject event = openLiveEvent();
        assertNotNull(events.toString(), event);
        assertEquals("0", event.getString("state"));
        // The ticket was asked again before the start gave up.
        assertTrue(lbs.voiceTicketRequests > 1);
        assertTrue(screen.findViewById(R.id.btn_start_live).isEnabled());
        assertTrue(!screen.isFinishing());
    }
}
