package com.netease.ntunisdk.unifix_hotfix_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import com.netease.ntunisdk.atr.AppTimeRecorder;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareUniFixUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class UniFixLoaderTest {
    private static final Signature CERT = new Signature(new byte[]{1, 2, 3, 4});
    private int sdk;
    private Application app;
    private String uf;

    @Before
    public void setUp() throws Exception {
        // the loader supports API 21 to 34; the test host runs 35
        sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 34);
        app = RuntimeEnvironment.getApplication();
        PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        pi.versionName = "1.0";
        pi.setLongVersionCode(10);
        pi.signingInfo = new SigningInfo();
        ShadowSigningInfo si = Shadow.extract(pi.signingInfo);
        si.setSignatures(new Signature[]{CERT});
        si.setPastSigningCertificates(new Signature[]{CERT});
        write(new File(app.getDir("uf_unity_info", 0), "unity.info"), "{\"is_unity_project\":false}");
        uf = ShareUniFixUtils.getUniFixDir(app);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    private static String hash(String method) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(method).digest(CERT.toByteArray())) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** A downloaded patch for this app at version 10, signed with the given hashes. */
    private JSONObject patch(String signMd5, String signSha1) throws Exception {
        JSONObject config = new JSONObject().put("allow_unifix", 1).put("online_status", 1)
                .put("new_apk_name", "new.apk").put("new_apk_md5", "n1").put("new_apk_version_code", 11)
                .put("new_apk_version_name", "1.1").put("old_apk_version_code", 10).put("old_apk_version_name", "1.0")
                .put("bundle_identifier", app.getPackageName()).put("diff_md5", "d1")
                .put("sign_md5", signMd5).put("sign_sha1", signSha1);
        write(new File(uf, "unifixApkConfig.info"), config.toString());
        write(new File(uf, "unifixOther.info"), "{\"unifix_status\":1,\"split_apk_lib_sum\":0}");
        write(new File(ShareUniFixUtils.buildDirPath(uf, "n1"), "new.apk"), "apk");
        return config;
    }

    private int matchFailed() throws Exception {
        String text = ShareUniFixUtils.readFileContent(uf + "/unifixApplication.info");
        return new JSONObject(text).getInt("application_match_failed");
    }

    @Test
    public void patchSignedByAnotherKeyIsNotLoaded() throws Exception {
        patch("00112233445566778899aabbccddeeff", hash("SHA1"));
        new UniFixLoader().tryLoad(app, app);
        assertEquals(1, matchFailed());
        assertNull(SystemClassLoaderAdder.getmCLoader());
    }

    @Test
    public void patchWithTheAppsSignaturePassesTheChecks() throws Exception {
        patch(hash("MD5"), hash("SHA1"));
        new UniFixLoader().tryLoad(app, app);
        assertEquals(0, matchFailed());
    }

    @Test
    public void noPatchStartsUnpatched() {
        new UniFixLoader().tryLoad(app, app);
        assertEquals(false, new File(uf, "unifixApplication.info").exists());
        assertNull(SystemClassLoaderAdder.getmCLoader());
    }

    @Test
    public void patchForAnotherVersionIsNotLoaded() throws Exception {
        JSONObject config = patch(hash("MD5"), hash("SHA1")).put("old_apk_version_code", 9);
        write(new File(uf, "unifixApkConfig.info"), config.toString());
        new UniFixLoader().tryLoad(app, app);
        assertEquals(1, matchFailed());
    }

    @Test
    public void patchThatCrashedThreeStartsIsNotLoadedOnTheNextStart() throws Exception {
        patch(hash("MD5"), hash("SHA1"));
        write(new File(ShareUniFixUtils.buildDirPath(uf, "n1"), "lib/" + Build.SUPPORTED_ABIS[0] + "/liba.so"), "so");
        write(new File(uf, "unifixOther.info"), "{\"unifix_status\":1,\"split_apk_lib_sum\":1}");
        // the last three starts (slots 2, 1, 0, newest first) each ended within half a second
        SharedPreferences records = app.getSharedPreferences("UniFixLoaderTest_records", 0);
        records.edit().putInt("CNT", 4).putInt("PTR", 3)
                .putInt("RECORD_0", 500).putInt("RECORD_1", 500).putInt("RECORD_2", 500).commit();
        AppTimeRecorder recorder = AppTimeRecorder.getInstance(app);
        SharedPreferences kept = ReflectionHelpers.getField(recorder, "prefs");
        ReflectionHelpers.setField(recorder, "prefs", records);
        try {
            new UniFixLoader().tryLoad(app, app);
            assertEquals(3, matchFailed());
            // the start without the patch ran for a minute
            records.edit().putInt("RECORD_2", 60000).commit();
            new UniFixLoader().tryLoad(app, app);
            assertEquals(3, matchFailed());
        } finally {
            ReflectionHelpers.setField(recorder, "prefs", kept);
        }
    }

    @Test
    public void rolledBackPatchIsRemoved() throws Exception {
        JSONObject config = patch(hash("MD5"), hash("SHA1")).put("is_rollback", 1);
        write(new File(uf, "unifixApkConfig.info"), config.toString());
        new UniFixLoader().tryLoad(app, app);
        for (int i = 0; i < 100 && new File(uf).exists(); i++) {
            Thread.sleep(20);
        }
        assertEquals(false, new File(uf).exists());
    }
}
