package com.netease.ccrlsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.netease.cc.common.tcp.TcpHost;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.server.LbsStandInServer;
import com.netease.cc.server.LiveTcpServer;

import meltefen.AppContextHolder;
import meltefen.HttpRequestFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The live service's stand-ins (TCP link and HTTPS) around each test, the game's SDK start with a
 * ticket, and stepping the main thread and the link's answer thread until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tencent.mmkv", "com.netease.cc.common.tcp"},
        shadows = {MmkvStore.class, TcpHost.class})
public abstract class LiveStandInsTest {
    protected LiveTcpServer server;
    protected LbsStandInServer lbs;
    protected Looper answers;
    protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startStandIns() throws Exception {
        freeMainThreadPoster();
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
    public void stopStandIns() throws Exception {
        shadowOf(answers).unPause();
        // Events still on their way to the main thread are delivered, so the event bus's main
        // thread poster is free for the next test.
        shadowOf(Looper.getMainLooper()).idle();
        CCRecordLiveSDKMgr.getInstance().destroy();
        // The test's TLS links close now, not minutes later in the pool's thread during another test.
        HttpRequestFactory.getInstance().client.connectionPool().evictAll();
        lbs.stop();
        server.stop();
    }

    /**
     * When an earlier test's threads handed an event to the main thread after its last step, the
     * message went with that test's main looper and the event bus's main thread poster waits for
     * it forever, queueing every later event. Such a poster is emptied and freed, as in a new
     * process.
     */
    public static void freeMainThreadPoster() {
        Handler poster = ReflectionHelpers.getField(EventBus.getDefault(), "mainThreadPoster");
        synchronized (poster) {
            if ((boolean) ReflectionHelpers.getField(poster, "handlerActive") && !poster.hasMessages(0)) {
                Object queue = ReflectionHelpers.getField(poster, "queue");
                while (ReflectionHelpers.callInstanceMethod(queue, "poll") != null) {
                }
                ReflectionHelpers.setField(poster, "handlerActive", false);
            }
        }
    }

    /** Steps the main and answer loopers until done, for up to a minute (a loaded machine is slow). */
    protected void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // Each looper gets a step in turn, so a busy main thread doesn't hold back the answers.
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

    /**
     * The game inits the SDK with its ticket. On a device the game's activities and its application
     * context are the one application the hot-fix loader hands over to; under Robolectric
     * activities keep the loader's.
     */
    protected Application init(LiveSDKInitConfig config, String ticket) {
        Application app = RuntimeEnvironment.getApplication();
        ContextWrapper game = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return app;
            }
        };
        config.gameType = "1001";
        config.ticketType = LiveSDKInitConfig.TICKET_TYPE_UNISDK;
        CCRecordLiveSDKMgr.getInstance().loginToken = ticket;
        CCRecordLiveSDKMgr.getInstance().init(game, config, events::add);
        return app;
    }
}
