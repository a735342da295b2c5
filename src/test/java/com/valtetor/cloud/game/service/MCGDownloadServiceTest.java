/*
 * Runs MCGDownloadService against a local TestFileServer and checks a full download, an md5
 * failure and the speed limit that follows game latency. configure writes the URL, size and md5
 * into GameConfig, sets a user and fakes free space. The test reads results through objects
 * registered with EventReporter, whose receiveDownloadProgress or showVerifyFailDialog methods
 * receive the service's events.
 */
package com.valtetor.cloud.game.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.SPUtils;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.TestFileServer;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import com.valtetor.cloud.game.ui.CloudGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lib.cloud.game.sdk.config.SpeedConfig;
import lib.cloud.game.sdk.transfer.DownloadManager;
import lib.cloud.game.sdk.utils.ProgressNotifier;
import lib.common.android.util.EventReporter;

@RunWith(RobolectricTestRunner.class)
@Config(application = MicroApp.class)
public class MCGDownloadServiceTest {

    /** Stands for the screen: it gets the download events the service posts. */
    public static class Screen {
        /**
         * Holds each progress value in the order it arrived; the last one must be 100.
         */
        public final List<Integer> progress = new ArrayList<>();

        public void receiveDownloadProgress(int value) {
            progress.add(value);
        }
    }

    @Before
    public void clearState() {
        // Clearing utilcode's shared preferences before each test keeps one test's download state
        // from carrying over to the next.
        SPUtils.getInstance().clear();
    }

    private static void configure(String url, byte[] apk) {
        JSONObject values = new JSONObject();
        values.put("downloadUrl", url);
        values.put("apkSize", apk.length);
        // The md5 of exactly the bytes served, so a complete download passes verification.
        values.put("md5", EncryptUtils.encryptMD5ToString(apk));
        GameConfig.getInstance().update(values);
        GameConfig.getInstance().setUserInfo("user");
        // Registers the same free space in blocks as the receiver test, so the download is not
        // refused for lack of space.
        ShadowStatFs.registerStats(MicroApp.getInstance().getFilesDir(), 100_000, 50_000, 50_000);
    }

    @Test
    public void downloadsTheFullGameAndReportsCompletion() throws Exception {
        byte[] apk = new byte[300_000];
        for (int i = 0; i < apk.length; i++) {
            // i * 31 cut to a byte gives a varying pattern, so a missing or misplaced chunk
            // changes the file; for example i = 9 gives 279, stored as 23.
            apk[i] = (byte) (i * 31);
        }
        try (TestFileServer server = new TestFileServer("game.apk", apk)) {
            configure(server.url("game.apk"), apk);
            Screen screen = new Screen();
            EventReporter.register(screen);
            MCGDownloadService service = Robolectric.buildService(MCGDownloadService.class).create().get();

            service.beginDownload(true);
            File file = new File(GameConfig.getInstance().getApkPath());
            // The finish marks the download complete and then posts its 100 to the main thread.
            for (int i = 0; i < 200 && !screen.progress.contains(100); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(MicroApp.getInstance().isDownloadComplete());
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            assertEquals(Integer.valueOf(100), screen.progress.get(screen.progress.size() - 1));
            EventReporter.unregister(screen);

            // A tap on the download notification brings the game screen back.
            NotificationManager nm = (NotificationManager) MicroApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            // Sending the notification's content intent does what a tap does; the next activity
            // started must be CloudGameActivity.
            shadowOf(nm).getNotification(ProgressNotifier.DOWNLOAD_ID).contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(CloudGameActivity.class.getName(),
                    shadowOf(MicroApp.getInstance()).getNextStartedActivity().getComponent().getClassName());
            service.onDestroy();
        }
    }

    @Test
    public void damagedDownloadIsReportedAsVerifyFailure() throws Exception {
        byte[] apk = "not the game".getBytes("UTF-8");
        try (TestFileServer server = new TestFileServer("bad.apk", apk)) {
            configure(server.url("bad.apk"), apk);
            JSONObject wrong = new JSONObject();
            // Replaces only the md5 with one that differs from the served bytes' md5, so
            // verification fails after the file arrives.
            wrong.put("md5", "00000000000000000000000000000000");
            GameConfig.getInstance().update(wrong);
            List<Integer> scenes = new ArrayList<>();
            Object screen = new Object() {
                public void showVerifyFailDialog(int scene) {
                    scenes.add(scene);
                }
            };
            EventReporter.register(screen);
            MCGDownloadService service = Robolectric.buildService(MCGDownloadService.class).create().get();
            // Scene 3 must come back unchanged in showVerifyFailDialog.
            service.setScene(3);

            service.beginDownload(true);
            for (int i = 0; i < 200 && scenes.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(1, scenes.size());
            assertEquals(Integer.valueOf(3), scenes.get(0));
            // The failed file is deleted, so nothing is left at the apk path.
            assertTrue(!new File(GameConfig.getInstance().getApkPath()).exists());
            EventReporter.unregister(screen);
            service.onDestroy();
        }
    }

    @Test
    public void speedLimitFollowsTheGameLatency() throws Exception {
        // The 4,000,000-byte file keeps the transfer running while the speed is adjusted.
        byte[] apk = new byte[4_000_000];
        try (TestFileServer server = new TestFileServer("slow.apk", apk)) {
            configure(server.url("slow.apk"), apk);
            MCGDownloadService service = Robolectric.buildService(MCGDownloadService.class).create().get();
            service.beginDownload(false);
            // Waits up to about 2 seconds for the transfer to start; nothing is read from the
            // looper here, so it is not idled.
            for (int i = 0; i < 100 && !DownloadManager.getInstance().isRunning(); i++) {
                Thread.sleep(20);
            }
            long start = service.speed;
            // A latency 100 above the speed threshold counts as lag.
            long lag = SpeedConfig.getInstance().getSpeedThreshold() + 100;

            // Three lagging samples must lower the speed below its starting value, and one smooth
            // sample of 10 must raise it again.
            service.adjustSpeed(lag);
            service.adjustSpeed(lag);
            service.adjustSpeed(lag);
            long lagging = service.speed;
            service.adjustSpeed(10);
            long smooth = service.speed;
            // Pausing stops the transfer before the service is destroyed and the server closes.
            service.pauseDownloadManager();
            service.onDestroy();

            assertTrue(lagging < start);
            assertTrue(smooth > lagging);
        }
    }
}
