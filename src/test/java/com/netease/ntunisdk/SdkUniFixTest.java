package com.netease.ntunisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.UniFixBase;
import com.netease.ntunisdk.unifix.standin.UpdateStandInServer;
import com.netease.ntunisdk.unifix.util.ApkLibSplitter;
import com.netease.ntunisdk.unifix.util.SoFixUtils;
import com.netease.ntunisdk.unifix.util.UiKitCallbackHub;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix_hotfix_library.UniFixLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The hot-fix updates the game's unisdk start (ntInit) runs against the update service stand-in:
 * the installed build (7, "1.0", signed with CERT, its native library in lib/armeabi-v7a, the
 * device's ABI) and the builds the service publishes. The APK patcher's native library loads as
 * the host loads other stand-in natives (its class instrumented).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.ntunisdk.unifix.util.ApkPatcher")
public class SdkUniFixTest {
    private static final Signature CERT = new Signature(new byte[]{1, 2, 3, 4});
    private UpdateStandInServer server;
    private SSLContext serverContext;
    private Activity game;
    private byte[] installed;
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private int sdk;

    @Before
    public void setUp() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("update.service.example")
                .addSubjectAlternativeName("patch-service.example").build();
        serverContext = new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext();
        HandshakeCertificates client = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        SSLContext.setDefault(client.sslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
        // the updater is a process-wide singleton: start from a fresh one; quit() drops the
        // shared props for good, and this process starts the updater again
        UniFixBase.getInstance().quit();
        ReflectionHelpers.setStaticField(ShareFunc.class, "propDict", new Hashtable<String, String>());

        game = Robolectric.buildActivity(Activity.class).setup().get();
        installed = build("dex of 1.0", "lib of 1.0");
        File apk = new File(game.getCacheDir(), "base.apk");
        Files.write(apk.toPath(), installed);
        PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        info.versionCode = 7;
        info.versionName = "1.0";
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.signingInfo = new SigningInfo();
        ShadowSigningInfo signing = Shadow.extract(info.signingInfo);
        signing.setSignatures(new Signature[]{CERT});
        signing.setPastSigningCertificates(new Signature[]{CERT});
        // a device with room for the diff and the rebuilt APK
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        // The game starts on an API 34 device (the hot-fix loader stands aside on the host's 35):
        // the loader of the game's proxy Application records the device's ABIs.
        sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 34);
        new UniFixLoader().tryLoad(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        Waits.updaterReportsSent();
        UniFixBase.getInstance().quit();
        AntiAddiction.getInstance().onGameQuit();
        server.stop();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** An APK holding the dex and the game's native library. */
    private static byte[] build(String dex, String lib) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream apk = new ZipOutputStream(bytes)) {
            apk.putNextEntry(new ZipEntry("classes.dex"));
            apk.write(dex.getBytes("UTF-8"));
            apk.putNextEntry(new ZipEntry("lib/armeabi-v7a/libgame.so"));
            apk.write(lib.getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(String method) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(method).digest(CERT.toByteArray())) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The update service publishes the patch from the installed build to newBuild (null: none). */
    private void publish(byte[] newBuild, String signSha1, String signMd5) throws Exception {
        server = new UpdateStandInServer(serverContext, newBuild == null ? null : installed, newBuild, 8, signSha1, signMd5);
    }

    /** The game's unisdk start; the game hears the updater's states once its init finished. */
    private void ntInit() {
        SdkMgr.init(game);
        GamerInterface sdk = SdkMgr.getInst();
        sdk.setExtendFuncListener(json -> {
            try {
                JSONObject call = new JSONObject(json);
                if ("unifix_state_callback".equals(call.optString("methodId"))) {
                    states.add(call.getInt("code"));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        sdk.setPropStr("JF_GAMEID", "g1");
        server.start();
        sdk.ntInit(null);
        sdk.ntExtendFunc("{\"methodId\":\"sdkInitFinish\"}");
    }

    /** The restart prompt at the update's end: its confirm starts the game anew and ends this process. */
    private void confirmRestart() throws Exception {
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.netease.dtws.R.id.unifix__alert_positive).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(game.getPackageManager().getLaunchIntentForPackage(game.getPackageName()).getComponent(), restart.getComponent());
    }

    @Test
    public void publishedPatchIsDownloadedVerifiedAppliedAndTheGameRestarts() throws Exception {
        byte[] newBuild = build("dex of 1.0.1", "lib of 1.0");
        publish(newBuild, hash("SHA1"), hash("MD5"));
        ntInit();

        Waits.until(() -> states.contains(ShareCallbackCode.UPDATE_SUCCESS_APK));
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> "/files/8.patch".equals(r.optString("path"))));
        File rebuilt = new File(UniFixUtils.getNewApkDir(game), "dtws-1.0.1.apk");
        assertArrayEquals(newBuild, Files.readAllBytes(rebuilt.toPath()));
        confirmRestart();
    }

    @Test
    public void publishedNativeLibraryReplacesTheInstalledOneAndTheGameRestarts() throws Exception {
        publish(null, null, null);
        server.publishSo("armeabi-v7a", "libgame.so", "lib of so 8".getBytes("UTF-8"));
        ntInit();

        Waits.until(() -> states.contains(ShareCallbackCode.UPDATE_SUCCESS_SO));
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> "/files/so/libgame.so.zip".equals(r.optString("path"))));
        // the library set up for the game's restart
        try (Stream<Path> files = Files.walk(SoFixUtils.getSoFixRootDir(game).toPath())) {
            assertTrue(files.anyMatch(f -> f.endsWith("lib/armeabi-v7a/libgame.so") && "lib of so 8".equals(read(f))));
        }
        confirmRestart();
    }

    @Test
    public void updateCheckAtInitRefusesAPatchForAnotherSignature() throws Exception {
        // the published patch was built from an APK signed with another certificate
        publish(build("dex of 1.0.1", "lib of 1.0"), "0123456789abcdef0123456789abcdef01234567", "0123456789abcdef0123456789abcdef");
        ntInit();

        Waits.until(() -> filterReport() != null);
        JSONObject query = server.requests().get(0);
        assertEquals(7, query.getInt("version_code"));
        assertEquals("dtws", query.getString("project"));
        // the patch passed the version, package and channel filters and stopped at the SHA-1 check
        assertEquals(11002, filterReport().getInt("update_filter_code"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aTipDialogListenerRemovedBetweenAnswersHearsNoMoreAnswers() throws Exception {
        publish(null, null, null);
        server.start();
        SdkMgr.init(game);
        List<String> heard = new CopyOnWriteArrayList<>();
        UiKitCallbackHub.UiKitCallback kept = content -> heard.add("kept");
        UiKitCallbackHub.UiKitCallback removed = content -> heard.add("removed");
        UiKitCallbackHub.getInstance().addListener(kept);
        UiKitCallbackHub.getInstance().addListener(removed);
        UiKitCallbackHub.getInstance().removeListener(removed);

        // the game's answer to a tip dialog of the hot fix
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"showTipDialog4UniFix\",\"channel\":\"channel_unifix\"}");
        UiKitCallbackHub.getInstance().removeListener(kept);
        assertEquals(List.of("kept"), heard);
    }

    @Test
    public void aTipDialogOpenedFromAnAnswerHearsTheNextAnswer() throws Exception {
        publish(null, null, null);
        server.start();
        SdkMgr.init(game);
        UiKitCallbackHub hub = UiKitCallbackHub.getInstance();
        List<String> heard = new CopyOnWriteArrayList<>();
        UiKitCallbackHub.UiKitCallback next = content -> heard.add("next");
        // the first dialog's answer closes it and opens the next one
        hub.addListener(new UiKitCallbackHub.UiKitCallback() {
            @Override
            public void onCallback(JSONObject content) {
                heard.add("first");
                hub.removeListener(this);
                hub.addListener(next);
            }
        });

        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"showTipDialog4UniFix\",\"channel\":\"channel_unifix\"}");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"showTipDialog4UniFix\",\"channel\":\"channel_unifix\"}");
        hub.removeListener(next);
        assertEquals(List.of("first", "next"), heard);
    }

    @Test
    public void anApkLibraryThatCannotBeWrittenFailsTheSplit() throws Exception {
        publish(null, null, null);
        server.start();
        File apk = new File(game.getCacheDir(), "unifix/new_apk/dtws-1.0.1.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), build("dex of 1.0.1", "lib of 1.0"));
        // a file stands where the libraries' folder goes
        File out = new File(game.getCacheDir(), "unifix/out");
        Files.write(out.toPath(), new byte[0]);
        assertThrows(IOException.class, () -> ApkLibSplitter.splitApkFile(game, apk.getPath(), out.getPath() + "/"));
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
