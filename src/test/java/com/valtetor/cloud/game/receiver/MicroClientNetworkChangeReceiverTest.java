/*
 * Checks that a connectivity broadcast starts the game download only once a cid is set. It
 * configures GameConfig with a local server's 2,000,000-byte file and an empty md5, fakes free
 * space with ShadowStatFs and creates MCGDownloadService. It then sends the same
 * CONNECTIVITY_ACTION broadcast twice, first with an empty cid and then with cid-1.
 */
package com.valtetor.cloud.game.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.TestFileServer;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import com.valtetor.cloud.game.service.MCGDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import lib.cloud.game.sdk.transfer.DownloadManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = MicroApp.class)
public class MicroClientNetworkChangeReceiverTest {

    /**
     * A download counts as started if it is still running or has already completed, because a fast
     * local transfer can end before the check.
     */
    private static boolean started() {
        return DownloadManager.getInstance().isRunning() || MicroApp.getInstance().isDownloadComplete();
    }

    @Test
    public void networkBackDuringPlayResumesTheDownload() throws Exception {
        SPUtils.getInstance().clear();
        byte[] apk = new byte[2_000_000];
        try (TestFileServer server = new TestFileServer("net.apk", apk)) {
            JSONObject values = new JSONObject();
            values.put("downloadUrl", server.url("net.apk"));
            values.put("apkSize", apk.length);
            values.put("md5", "");
            GameConfig.getInstance().update(values);
            GameConfig.getInstance().setUserInfo("user");
            // Registers stats for the files folder, in blocks: 100,000 in total, 50,000 free and
            // 50,000 available, so the download is not refused for lack of space.
            ShadowStatFs.registerStats(MicroApp.getInstance().getFilesDir(), 100_000, 50_000, 50_000);
            MCGDownloadService service = Robolectric.buildService(MCGDownloadService.class).create().get();
            Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

            // With an empty cid the broadcast must not start a download.
            MicroApp.getInstance().setCid("");
            MicroApp.getInstance().sendBroadcast(change);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(started());

            MicroApp.getInstance().setCid("cid-1");
            MicroApp.getInstance().sendBroadcast(change);
            shadowOf(Looper.getMainLooper()).idle();
            // Without a speed limit the download may already be over.
            assertTrue(started());
            // Pausing the download and destroying the service stop the transfer before the try
            // block closes the server.
            DownloadManager.getInstance().pause();
            service.onDestroy();
        }
    }
}
