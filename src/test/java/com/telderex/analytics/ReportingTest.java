/*
 * Sends EventTrack events over HTTPS to a local ReportServer and reads them back from
 * server.reports. setUp makes the default TLS stack trust a freshly built certificate for
 * report.analytics.example and turns on host name checks against it. It also initializes
 * EventTrack with a channel id and a channel. tearDown puts the verifier and trust settings back.
 * Each test waits with await, which polls the reports for the named event.
 */
package com.telderex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.telderex.analytics.cache.ReportCache;
import com.telderex.sdk.EventTrack;
import com.telderex.server.ReportServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reporting: EventTrack events go through the statistics layer and YiKeAnalytics to the report
 * server, with the common parameters added on the report thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    private ReportServer server;
    private SSLContext serverContext;
    private HostnameVerifier platformVerifier;

    @Before
    public void setUp() throws Exception {
        // report.analytics.example (hosts file) behind a certificate in the platform's trust store
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("report.analytics.example").build();
        // The server presents this held certificate. The same certificate goes into a PKCS12 file
        // that the javax.net.ssl properties below name as the default trust store, with the
        // password it was written with.
        serverContext = new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("report", certificate.certificate());
        File store = File.createTempFile("trusted", ".p12");
        store.deleteOnExit();
        try (OutputStream out = new FileOutputStream(store)) {
            trusted.store(out, "trusted".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "trusted");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // as on a device, the platform's verifier checks the host name against the certificate
        platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        Application app = RuntimeEnvironment.getApplication();
        EventTrack.initialize(app, "ch-1", "channel-a");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.close();
        }
        HttpsURLConnection.setDefaultHostnameVerifier(platformVerifier);
        // These properties are global to the JVM, so they are cleared for the tests that follow.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (JSONObject report : server.reports) {
            names.add(report.optString("event"));
        }
        return names;
    }

    private JSONObject await(String event) throws Exception {
        // Checks all reports up to 300 times, 20 ms apart, about 6 seconds in all; the error lists
        // every event received so far.
        for (int i = 0; i < 300; i++) {
            for (JSONObject report : server.reports) {
                if (event.equals(report.optString("event"))) {
                    return report;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(event + " not reported, got " + events());
    }

    @Test
    public void eventReachesTheReportServerWithCommonParams() throws Exception {
        server = new ReportServer(serverContext);
        Bundle args = new Bundle();
        args.putInt("percent", 40);
        EventTrack.event("download_forty", args);

        JSONObject report = await("download_forty");
        // The Bundle's entries arrive as a JSON string in event_params, so percent 40 is read back
        // after parsing that string.
        assertEquals(40, new JSONObject(report.getString("event_params")).getInt("percent"));
        assertEquals("ch-1", report.getString("channel_id"));
        assertEquals("channel-a", report.getString("channel"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), report.getString("package_name"));
        assertEquals("Android", report.getString("app_type"));
        assertTrue(report.has("date"));
    }

    @Test
    public void failedHeartbeatIsResentAfterNetRecovery() throws Exception {
        EventTrack.event("game_start");
        EventTrack.event("app_heartbeats");
        // one report thread: once the heartbeat is cached, both sends have failed
        for (int i = 0; i < 300 && ReportCache.getInstance().events.isEmpty(); i++) {
            Thread.sleep(20);
        }

        server = new ReportServer(serverContext);
        EventTrack.event("net_recovery");
        await("app_heartbeats");
        // only the heartbeat is kept for a retry
        assertEquals("[net_recovery, app_heartbeats]", events().toString());
    }
}
