/*
 * Runs the micro SDK's Tinker shell as the test Application, so Robolectric creates it and
 * installs Tinker before each test. A bad patch file is then sent from MicroManager through
 * Tinker's patch service, and the test checks the callbacks the hot-update listener receives.
 * Tinker's static state is cleared after each test, because a second install in the same JVM would
 * otherwise see it already installed. The Recorder turns patch callbacks into strings, and
 * GameActivityTest uses it too.
 */
package com.telderex.micro.hotsdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.config.YiKeConfig;
import com.telderex.interfaces.MicroHotUpdateListener;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.core.MicroManager;
import com.tencent.tinker.lib.service.TinkerPatchService;
import com.tencent.tinker.lib.tinker.Tinker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The micro SDK's Tinker shell as the Application: it installs Tinker and starts the SDK in Tinker mode. */
@Config(application = YiKePatchReflectApplication.class, instrumentedPackages = "com.telderex.micro.core")
@RunWith(RobolectricTestRunner.class)
public class YiKePatchReflectApplicationTest {

    // Tinker is installed once a process; each test here is a new process start
    @After
    public void endProcess() {
        // Clearing both fields makes the next test's Application install Tinker again, as a fresh
        // process would.
        ReflectionHelpers.setStaticField(Tinker.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Tinker.class, "sInstalled", false);
        // Drops the listener so later tests do not record into this test's list.
        MicroManager.setMicroHotUpdateListener(null);
    }

    @Test
    public void aHotPatchRunsThroughTheTinkerTheShellInstalledAndItsResultReachesTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Tinker.isTinkerInstalled());
        assertTrue(YiKeConfig.isSupportTinkerInstall());
        assertEquals("dtws-micro", GConfig.getAppId());
        // No local game is present, so the patch path is tested without one.
        assertFalse(MicroManager.isLocalGameReady(app));

        List<String> heard = new ArrayList<>();
        MicroManager.setMicroHotUpdateListener(new Recorder(heard));
        File patch = new File(app.getCacheDir(), "patch_signed.apk");
        // The file is not a signed patch, so applying it has to fail.
        Files.write(patch.toPath(), "not a signed patch".getBytes(StandardCharsets.UTF_8));
        MicroManager.loadHotPatch(Uri.fromFile(patch));
        shadowOf(app).getNextStartedService(); // Tinker's foreground keeper, started before the patch service
        // The second started service is the patch service, carrying the patch path in its intent.
        Intent patchService = shadowOf(app).getNextStartedService();
        assertEquals(TinkerPatchService.class.getName(), patchService.getComponent().getClassName());

        // the patch process applies it
        TinkerPatchService service = Robolectric.buildService(TinkerPatchService.class, patchService).create().get();
        // Called reflectively so the patch is applied synchronously on the test thread rather than
        // on a worker thread.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, patchService));
        // Listener callbacks are posted to the main looper, so it is idled before reading what was
        // heard.
        shadowOf(Looper.getMainLooper()).idle();
        // One start and one failure are expected, both carrying the same code and the failure
        // message.
        assertEquals("[start 4, failed 4 patch apply fail]", heard.toString());
        assertFalse(YiKeUtil.isTinkerRunning);
        // After the failure, both Tinker flags are back to false.
        assertFalse(YiKeUtil.isTinkerSuccess);
    }

    /** Writes down the patch steps the micro SDK's listener hears. */
    public static class Recorder implements MicroHotUpdateListener {
        /**
         * The caller's list, appended to in callback order so the test can compare the whole
         * sequence as one string.
         */
        private final List<String> heard;

        public Recorder(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void onApplyPatchStart(int code) {
            heard.add("start " + code);
        }

        @Override
        public void onPatchSuccess(int code) {
            heard.add("success " + code);
        }

        @Override
        public void onPatchFailed(int code, String errorMessage) {
            heard.add("failed " + code + " " + errorMessage);
        }

        @Override
        public void onDownloadStart() {
        }

        @Override
        public void onDownloadStop() {
        }

        @Override
        public void onDownloadAction(int code, Object ext) {
        }

        @Override
        public void onDownloadFailed(int code, int reason, String errorMessage) {
        }

        @Override
        public void onDownloadSuccess(int code, String filePath) {
        }

        @Override
        public void onDownloadRunning(float progress, long currentSize, long totalSize, int speed) {
        }

        @Override
        public void onSpeedUpdate(Bundle bundle) {
        }

        @Override
        public void onInstallApkStart() {
        }

        @Override
        public void onInstalledApk() {
        }
    }
}
