/*
 * Helpers shared by the face-check tests: a TLS setup for CertificationServer, a wait that drives
 * the main looper, and a builder for the next started activity. startServer creates one held
 * certificate that names the three hosts, serves with it, and installs it as the trusted
 * certificate for this JVM's default SSLContext and for HttpsURLConnection. Because that trust is
 * set JVM-wide, it holds for every test that runs afterwards in the same JVM.
 */
package com.netease.glfacedetect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.netease.glfacedetect.standin.CertificationServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/** The certification stand-in behind a certificate for the SDK's hosts, trusted by this JVM. */
final class FaceTestSupport {
    private FaceTestSupport() {
    }

    static CertificationServer startServer() throws Exception {
        // With no signer given, the certificate is self-signed, and because it lists all three
        // names, one server can answer for each of them.
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("certification.sdk-vendor.example")
                .addSubjectAlternativeName("certification-dev.sdk-vendor.example")
                .addSubjectAlternativeName("nos-upload.example")
                .build();
        HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        HandshakeCertificates client = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        // Both defaults are replaced, because client code may take sockets from
        // SSLContext.getDefault or from HttpsURLConnection's default factory.
        SSLContext.setDefault(client.sslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
        CertificationServer standIn = new CertificationServer(server.sslContext());
        standIn.start();
        return standIn;
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    static void waitFor(BooleanSupplier condition) {
        // Allows 15 seconds of wall-clock time before failing with an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round advances the main looper's clock by 20 ms so posted and delayed
            // main-thread work runs, then sleeps 10 ms of real time so other threads can deliver
            // answers.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it, and the loop keeps polling.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Creates the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity also takes the intent off the shadow's queue, so calling next
        // twice on one activity yields its successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the screen is
        // ready for clicks.
        return Robolectric.buildActivity(cls, intent).setup();
    }
}
