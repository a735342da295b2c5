package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.unifix.UniFixBase;
import com.netease.ntunisdk.unifix.standin.UpdateStandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class SdkUniFixTest {
    private UpdateStandInServer server;

    @Before
    public void setUp() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("update.service.example").build();
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        HandshakeCertificates client = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        SSLContext.setDefault(client.sslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
        // the published patch was built from an APK signed with another certificate
        server = new UpdateStandInServer(serverCerts.sslContext(), 8,
                "0123456789abcdef0123456789abcdef01234567", "0123456789abcdef0123456789abcdef");
        server.start();
        // the updater is a process-wide singleton: start from a fresh one
        UniFixBase.getInstance().quit();
    }

    @After
    public void tearDown() throws Exception {
        Waits.updaterReportsSent();
        UniFixBase.getInstance().quit();
        AntiAddiction.getInstance().onGameQuit();
        server.stop();
    }

    @Test
    public void updateCheckAtInitRefusesAPatchForAnotherSignature() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        info.versionCode = 7;
        info.versionName = "1.0";
        // a device with room for the diff and the rebuilt APK
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        SdkMgr.init(game);
        GamerInterface sdk = SdkMgr.getInst();
        sdk.setPropStr("JF_GAMEID", "g1");
        sdk.ntInit(null);

        Waits.until(() -> filterReport() != null);
        JSONObject query = server.requests().get(0);
        assertEquals(7, query.getInt("version_code"));
        assertEquals("dtws", query.getString("project"));
        // the patch passed the version, package and channel filters and stopped at the SHA-1 check
        assertEquals(11002, filterReport().getInt("update_filter_code"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    private JSONObject filterReport() {
        for (JSONObject request : server.requests()) {
            if (request.optInt("update_filter_code", -1) > 0) {
                return request;
            }
        }
        return null;
    }
}
