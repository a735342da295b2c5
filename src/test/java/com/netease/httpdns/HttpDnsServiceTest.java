/*
 * Exercises the HTTP DNS service end to end under Robolectric, using a local HTTPS server that
 * answers for two domains. The server's self-signed certificate is trusted through the
 * process-wide TLS defaults, and the in-process IPC service is bound so the SDK's cross-process
 * calls reach it. The first test initializes the service and waits for its server-list request to
 * succeed. It then resolves through the async single and multi-domain calls and checks what is
 * cached before and after clearing. The second test checks the order of reachability probes
 * against a socket listening on loopback port 80.
 */
package com.netease.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.netease.android.extension.servicekeeper.service.ipc.server.IPCCommunicationAndroidService;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.listener.MultHttpDnsListener;
import com.netease.httpdns.listener.SingleHttpDnsListener;
import com.netease.httpdns.module.DomainInfo;
import com.netease.httpdns.request.HttpDnsRequestManager;
import com.netease.httpdns.score.socketScore.DetectIpsListener;
import com.netease.httpdns.score.socketScore.IpDetectModel;
import com.netease.httpdns.standin.HttpDnsStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsServiceTest {

    @Test
    public void resolvesThroughServerListAndCachesUntilCleared() throws Exception {
        // One certificate serves both sides: the server holds its private key and the client
        // trusts it. Its subject alternative name is what hostname verification compares with the
        // host connected to.
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("httpdns.service.example").build();
        HandshakeCertificates client = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        // Both the default SSLContext and the default HttpsURLConnection socket factory are
        // replaced, so code using either path trusts the certificate. Both settings are
        // process-wide and stay in place after the test.
        SSLContext.setDefault(client.sslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
        HttpDnsStandInServer server = new HttpDnsStandInServer(
                new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext(), 600);
        // These lists are what the assertions expect: game.example's order is the order the
        // listener must report, and its first entry is the single IP.
        server.addDomain("game.example", Arrays.asList("10.1.2.3", "10.1.2.4"));
        server.addDomain("login.example", Collections.singletonList("10.9.8.7"));
        // The server must be up before init, because init starts the server-list request that is
        // waited on below.
        server.start();
        try {
            // the system hands the bound service's binder to the client, as Android does in one process
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, IPCCommunicationAndroidService.class),
                    Robolectric.setupService(IPCCommunicationAndroidService.class).onBind(null));

            HttpDnsService service = HttpDnsService.getInstance();
            service.init(app, new DnsOptions.Builder().build());
            // init returns before the server list arrives, so lookups made right away could run
            // without it; the request manager's success flag is the cue to go on.
            waitFor(() -> HttpDnsRequestManager.getInstance().isServerRequestSuccess());

            final AtomicReference<List<String>> ips = new AtomicReference<>();
            final AtomicReference<String> ip = new AtomicReference<>();
            SingleHttpDnsListener listener = new SingleHttpDnsListener() {
                @Override
                public void onIpsParsed(List<String> list) {
                    ips.set(list);
                }

                @Override
                public void onIpParsed(String first) {
                    ip.set(first);
                }
            };
            // Nothing is cached yet, so the call returns an empty list at once and the answer
            // comes later through the listener.
            assertTrue(service.getIpListByAsync("https://game.example", listener).isEmpty());
            waitFor(() -> ip.get() != null);
            assertEquals(Arrays.asList("10.1.2.3", "10.1.2.4"), ips.get());
            // Once the listener has fired, game.example is cached, so this call returns its first
            // IP directly, with no listener needed.
            assertEquals("10.1.2.3", service.getSingleIpByAsync("game.example", null));

            final AtomicReference<List<DomainInfo>> infos = new AtomicReference<>();
            List<DomainInfo> cached = service.getMultIpsWithAsync(Arrays.asList("game.example", "login.example"),
                    new MultHttpDnsListener() {
                        @Override
                        public void onIpsParsed(List<DomainInfo> list) {
                            infos.set(list);
                        }
                    });
            // Only game.example is cached at this point, so the immediate return holds one
            // DomainInfo. The listener later receives both domains.
            assertEquals(1, cached.size());
            waitFor(() -> infos.get() != null);
            assertEquals(2, infos.get().size());

            // login.example was cached by the multi-domain lookup; after clearing, the same
            // synchronous call returns null again.
            service.clearDNSCache();
            assertNull(service.getSingleIpByAsync("login.example", null));
        } finally {
            // Stopped in finally so the server's port is released even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void detectIpsPutsReachableFirstAndFailedLast() throws Exception {
        try (ServerSocket listening = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.1"))) {
            final AtomicReference<List<IpDetectModel>> result = new AtomicReference<>();
            // The unreachable address is passed first, so the result's order shows sorting rather
            // than input order.
            HttpDnsService.getInstance().detectIps(Arrays.asList("127.0.0.2", "127.0.0.1"), new DetectIpsListener() {
                @Override
                public void onDetectIpsFinish(String domain, List<IpDetectModel> rttModels) {
                    result.set(rttModels);
                }
            });
            waitFor(() -> result.get() != null);
            // The reachable address comes first with a non-negative time, and the failed probe is
            // reported last with time -1.
            assertEquals("127.0.0.1", result.get().get(0).getIp());
            assertTrue(result.get().get(0).getTime() >= 0);
            assertEquals(-1, result.get().get(1).getTime());
        }
    }

    /**
     * Polls for up to 20 seconds of real time. Each round advances the main looper by 20 ms of
     * virtual time so posted and delayed callbacks run, then sleeps 10 ms so background threads
     * progress. It throws AssertionError on timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }
}
