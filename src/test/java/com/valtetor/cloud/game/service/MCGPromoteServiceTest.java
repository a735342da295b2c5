/*
 * Binds MCGPromoteService with a type-1 promotion whose main URL is on a local server. The test
 * checks that the file is downloaded, that SPUtils marks it done under its local path, and that an
 * installer view intent is started. The FileProvider cache is cleared first, because each
 * Robolectric test has its own files folder.
 */
package com.valtetor.cloud.game.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.TestFileServer;
import com.valtetor.cloud.game.manager.PromotionManager;
import com.valtetor.cloud.game.mvp.model.entity.PromotionMaterial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = MicroApp.class)
public class MCGPromoteServiceTest {

    @Test
    public void bindingWithAPromotionDownloadsItAndOpensTheInstaller() throws Exception {
        byte[] app = new byte[50_000];
        // One non-zero byte lets the byte comparison tell the downloaded file from an empty buffer
        // of the same size.
        app[7] = 42;
        TestFileServer.forgetFileProviderRoots();
        try (TestFileServer server = new TestFileServer("promo.apk", app)) {
            PromotionMaterial promotion = new PromotionMaterial();
            promotion.setPromotionType("1");
            promotion.setPromotionPkgName("com.example.promoted");
            promotion.setContentMainUrl(server.url("promo.apk"));
            Intent bind = new Intent(MicroApp.getInstance(), MCGPromoteService.class);
            bind.putExtra("extra_download_url", promotion);

            MCGPromoteService service = Robolectric.buildService(MCGPromoteService.class, bind).create().get();
            // onBind is called by hand with the same intent, since building the service with
            // create() does not bind it.
            service.onBind(bind);
            String path = PromotionManager.getInstance().getLocalPath(promotion.getContentMainUrl());
            // Waits up to about 10 seconds while PromotionManager reports the URL as downloading,
            // then idles the looper so work posted to the main thread runs.
            for (int i = 0; i < 200 && PromotionManager.getInstance().isDownloading(promotion.getContentMainUrl()); i++) {
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();

            assertArrayEquals(app, Files.readAllBytes(new File(path).toPath()));
            // The local path, used as the preference key, set to true marks the download as
            // finished.
            assertTrue(SPUtils.getInstance().getBoolean(path, false));
            Intent install = shadowOf(MicroApp.getInstance()).getNextStartedActivity();
            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The started intent is a view of the file with the APK MIME type, which is how the
            // installer is opened.
            assertEquals("application/vnd.android.package-archive", install.getType());
        }
    }
}
