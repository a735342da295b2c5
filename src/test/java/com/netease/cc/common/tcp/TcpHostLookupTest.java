package com.netease.cc.common.tcp;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.MmkvStore;
import com.netease.cc.server.LbsStandInServer;
import com.netease.cc.server.LiveTcpServer;

import meltefen.AppContextHolder;
import meltefen.HttpRequestFactory;
import meltefen.LinkController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/** The link controller finds the live server through the LBS and registers the device on it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.cc.common.tcp", "com.tencent.mmkv"},
        shadows = {TcpHost.class, MmkvStore.class})
public class TcpHostLookupTest {
    private LiveTcpServer server;
    private LbsStandInServer lbs;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        server = new LiveTcpServer();
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("api.stream.example").build();
        HandshakeCertificates trusted = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        lbs = new LbsStandInServer(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext(),
                Collections.singletonList("127.0.0.1:" + server.getPort()));
        lbs.start();
        HttpRequestFactory.getInstance().client = new OkHttpClient.Builder()
                .sslSocketFactory(trusted.sslSocketFactory(), trusted.trustManager()).build();
    }

    @After
    public void tearDown() throws Exception {
        // The SDK's own teardown: the link controller goes with the link, so a later start makes
        // a new one that sets up the next link client (onDestroy alone left it without handlers).
        CCRecordLiveSDKMgr.getInstance().destroy();
        lbs.stop();
        server.stop();
    }

    @Test
    public void lookupConnectsAndRegistersDevice() throws Exception {
        LinkController.getInstance().checkTcpConnectState("test");
        for (int i = 0; i < 500 && !TCPClient.tcpConnectAndRegisterDevice; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(lbs.queries.get(0).contains("dev_type="));
        assertTrue(TCPClient.getInstance().isConnectedAndRegisterDevice());
        assertTrue(server.received.contains("6144/105"));
    }
}
