/*
 * Drives the login SDK's SMS flows against a local HTTPS server that plays the account service.
 * Each test builds an API for a product name, sends or verifies a code through call, and checks
 * the callback outcome, the per-product NEConfig the SDK keeps, and what the server recorded.
 * setUp trusts a fresh certificate for both hosts, starts the server, gives the app a known
 * signature and points the SDK at the primary host; tearDown stops the server. Each test uses its
 * own product and phone number, so per-product or per-number state does not carry between tests.
 * The last two tests call the QR pre-auth task and the diagnosis worker directly.
 */
package com.netease.loginapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.UrsUser;
import com.netease.loginapi.standin.UrsStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class URSdkTest {
    /**
     * The app's signing certificate bytes, installed in setUp. The registration test compares the
     * server's record with the MD5 of these bytes.
     */
    private static final byte[] CERT = {1, 2, 3, 4};
    private UrsStandInServer server;

    /** Records the last outcome of a call. */
    static final class Outcome implements URSAPICallback {
        /**
         * The fields are volatile because the callback may run on a thread other than the one
         * polling in waitFor. done is written last in each callback, so the other fields are
         * visible once done reads true.
         */
        volatile URSAPI api;
        volatile Object result;
        /**
         * Starts at -1 so an untouched Outcome differs from a success, which sets 0.
         */
        volatile int code = -1;
        volatile int type;
        volatile Object errorObj;
        volatile boolean done;

        @Override
        public void onSuccess(URSAPI api, Object result, Object extra) {
            this.api = api;
            this.result = result;
            code = 0;
            done = true;
        }

        @Override
        public void onError(URSAPI api, int errorType, int code, String message, Object errorObj, Object extra) {
            this.api = api;
            this.code = code;
            this.type = errorType;
            this.errorObj = errorObj;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Both hosts are on the certificate, so the switch to the backup host also passes TLS.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("sdk.login.example")
                .addSubjectAlternativeName("sdk2.login.example").build();
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        HandshakeCertificates client = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        SSLContext.setDefault(client.sslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
        server = new UrsStandInServer(serverCerts.sslContext());
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the package's signatures, so the SDK reads CERT as the app's signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(CERT)};
        // URSdk.host is static; setting it in every setUp undoes the change made by the
        // backup-host test.
        URSdk.host = "sdk.login.example";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * idle() runs only the main-looper tasks already due, without advancing the clock. Delayed
     * tasks run only as real time passes between rounds. The interrupt flag is restored if the
     * sleep is interrupted.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Builds a fresh API for each call, with the Outcome as its callback. When send is true it
     * requests a code for mobile; otherwise it verifies code for mobile. It blocks until one of
     * the two callbacks sets done.
     */
    private Outcome call(String product, boolean send, String mobile, String code) {
        final Outcome outcome = new Outcome();
        URSAPIImpl api = URSdk.customize(product, outcome).build();
        if (send) {
            api.aquireSmsCode(mobile, null);
        } else {
            api.vertifySmsCode(mobile, code, null);
        }
        waitFor(() -> outcome.done);
        return outcome;
    }

    @Test
    public void phoneLoginBySmsCodeMakesTheAccountTheProductsLogin() throws Exception {
        // The first code request also registers the install, so the product's config now has a
        // non-empty id and the key the server holds for that id.
        Outcome sent = call("live1", true, "13800000001", null);
        assertEquals(URSAPI.AQUIRE_SMS_CODE, sent.api);
        assertEquals(0, sent.code);
        NEConfig config = URSdk.getConfig("live1");
        assertFalse(config.getId().isEmpty());
        assertEquals(server.key(config.getId()), config.getKey());

        // The code is read from the server, so it is the code actually issued to this number.
        Outcome login = call("live1", false, "13800000001", server.smsCode("13800000001"));
        assertEquals(0, login.code);
        assertEquals("13800000001@mobile.login.example", ((UrsUser) login.result).getUsername());
        assertEquals(server.tokens.get("13800000001"), config.getToken());
    }

    @Test
    public void theInstallIsRegisteredWithItsSignatureMd5InHex() throws Exception {
        call("live2", true, "13800000002", null);
        StringBuilder hex = new StringBuilder();
        // Appends upper-case hex for each digest byte. b & 0xff widens without sign extension, so
        // byte -1 becomes 255 and prints as FF rather than FFFFFFFF.
        for (byte b : MessageDigest.getInstance("MD5").digest(CERT)) {
            hex.append(String.format("%02X", b & 0xff));
        }
        assertEquals(hex.toString(), server.lastSign);
    }

    @Test
    public void aWrongCodeIsTheServicesRefusal413AndLogsNobodyIn() {
        call("live3", true, "13800000003", null);
        // Picks whichever of two fixed codes differs from the issued one, so the wrong code can
        // never match by chance.
        Outcome login = call("live3", false, "13800000003", "000000".equals(server.smsCode("13800000003")) ? "111111" : "000000");
        assertEquals(413, login.code);
        assertEquals(URSException.SERVER_EXCEPTION, login.type);
        // A refused login leaves the product's token as the empty string.
        assertEquals("", URSdk.getConfig("live3").getToken());
    }

    @Test
    public void theFourthCodeRequestIsRefusedWithAnUnlockCode() {
        // Three requests for the same number succeed; the fourth is refused with 411 and carries
        // an SmsUnlockCode as its error object.
        for (int i = 0; i < 3; i++) {
            assertEquals(0, call("live4", true, "13800000004", null).code);
        }
        Outcome refused = call("live4", true, "13800000004", null);
        assertEquals(411, refused.code);
        assertEquals("UL0004", ((com.netease.loginapi.expose.vo.SmsUnlockCode) refused.errorObj).getUnlockCode());
    }

    @Test
    public void aRenewedKeyIsFetchedAfterTheAnswerAnnouncesIt() {
        call("live5", true, "13800000005", null);
        NEConfig config = URSdk.getConfig("live5");
        // After the server renews the key, the next answer leads the SDK to fetch it. waitFor is
        // needed because the config is checked against the server's new key only after that fetch.
        server.renewKey(config.getId());
        call("live5", true, "13800000005", null);
        waitFor(() -> server.key(config.getId()).equals(config.getKey()));
    }

    @Test
    public void anUnknownServiceHostSwitchesToTheBackupHost() {
        // The SDK starts on a host the server does not recognize; the request must still succeed,
        // and the server records that it arrived on the backup host.
        URSdk.host = "sdk-v6.login.example";
        Outcome sent = call("live6", true, "13800000006", null);
        assertEquals(0, sent.code);
        assertTrue(server.lastHost.startsWith("sdk2.login.example"));
    }

    @Test
    public void qrPreAuthNeedsTheLoggedInAccount() throws Exception {
        call("live7", true, "13800000007", null);
        NEConfig config = URSdk.getConfig("live7");
        // With a ticket, execute returns null. With an empty ticket it throws URSException with
        // code 400.
        assertNull(new QrPreAuthTask("user", "ticket", config, "scan1").execute());
        try {
            new QrPreAuthTask("user", "", config, "scan1").execute();
            throw new AssertionError("refused pre-auth passed");
        } catch (URSException e) {
            assertEquals(400, e.getCode());
        }
    }

    @Test
    public void aDiagnosisRequestReportsItsFindingsToTheListener() throws Exception {
        final String[] json = new String[1];
        // The listener keeps the JSON it receives. The remaining arguments pass a fresh
        // DiagnoseResult, 0, the default mode and false as they stand.
        DiagnoseRequest request = new DiagnoseRequest((r, j) -> json[0] = j, "127.0.0.1",
                NetDiagnoser.DiagnoseType.PING, new DiagnoseResult(), 0, NetDiagnoser.defaultMode, false);
        // The assertions read the JSON right after this call, so diagnose has delivered to the
        // listener before it returns.
        DiagnoseWorker.diagnose(request);
        assertNotNull(json[0]);
        assertEquals("127.0.0.1", new org.json.JSONObject(json[0]).getString("domain"));
        assertFalse(request.result.info.pingResult.isEmpty());
    }
}
