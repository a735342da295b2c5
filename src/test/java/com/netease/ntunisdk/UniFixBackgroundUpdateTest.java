/*
 * Tests the updater's last stage, which starts when matchApk is handed a rebuilt APK. setUp resets
 * the singleton and its shared property table, then inits it with a callback that appends every
 * state code in arrival order. It then seeds the APK file name and a config string with version
 * code 8. Each test writes the APK through rebuiltApk, so the stored MD5 always matches, and then
 * idles the main looper until UPDATE_FINISHED arrives. tearDown waits for the report threads
 * before quitting, so nothing from one test runs on into the next.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.UniFixBase;
import com.netease.ntunisdk.unifix.util.ConfigStore;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.VerifyInfoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rebuilt APK's last steps: MD5 match, lib split, background dex optimisation, config write. */
@RunWith(RobolectricTestRunner.class)
public class UniFixBackgroundUpdateTest {
    /**
     * The callback appends while the test thread reads, so a copy-on-write list is used; indexOf
     * then gives the order in which codes arrived.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private Activity game;

    @Before
    public void setUp() {
        // Quitting before init means each test starts from a stopped updater, even if an earlier
        // test left one running.
        UniFixBase.getInstance().quit();
        // quit() drops the shared props for good; this process starts the updater again
        ReflectionHelpers.setStaticField(ShareFunc.class, "propDict", new Hashtable<String, String>());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UniFixBase.getInstance().init(game, false, null, null, (code, notes) -> states.add(code));
        // This name must equal the file rebuiltApk moves into the new-APK directory, and the
        // version code 8 is the value the success test reads back from the written config.
        ShareFunc.setPropStr("new_apk_name", "dtws_8.apk");
        ShareFunc.setPropStr("config_info_str", "{\"new_apk_version_code\":8}");
    }

    @After
    public void tearDown() throws Exception {
        Waits.updaterReportsSent();
        UniFixBase.getInstance().quit();
    }

    @Test
    public void afterTheSplitTheDexIsOptimisedAndTheApkConfigWritten() throws Exception {
        File apk = rebuiltApk(true);
        // rebuiltApk stored the file's real hash as new_apk_md5, so the hash check passes and only
        // the split decides the outcome.
        UniFixBase.mUniFixHandlerThread.matchApk(ShareFunc.getPropStr("new_apk_md5"), apk.getPath());

        File config = new File(UniFixUtils.getDir(game), "unifixApkConfig.info");
        // The config is written off the test thread, so it is read only after the finish code
        // arrives.
        Waits.until(() -> states.contains(ShareCallbackCode.UPDATE_FINISHED));
        assertEquals(8, VerifyInfoUtils.getIntAttribute("new_apk_version_code", ConfigStore.readFile(config.getPath()), 0));
        assertTrue(states.indexOf(ShareCallbackCode.UPDATE_SUCCESS_APK) < states.indexOf(ShareCallbackCode.UPDATE_FINISHED));
        assertTrue(new File(game.getFilesDir(), "optimize_dex").isDirectory());
    }

    @Test
    public void aFailedSplitKeepsTheOldConfigAndMarksARetry() throws Exception {
        File apk = rebuiltApk(false);
        UniFixBase.mUniFixHandlerThread.matchApk(ShareFunc.getPropStr("new_apk_md5"), apk.getPath());

        Waits.until(() -> states.contains(ShareCallbackCode.UPDATE_FINISHED));
        String dir = UniFixUtils.getDir(game);
        // A failed split writes no new config, sends no APK success code and sets IS_RETRY_PATCH
        // to 1 in unifixOther.info.
        assertFalse(new File(dir, "unifixApkConfig.info").exists());
        assertFalse(states.contains(ShareCallbackCode.UPDATE_SUCCESS_APK));
        assertEquals(1, VerifyInfoUtils.getIntAttribute("IS_RETRY_PATCH",
                VerifyInfoUtils.readFileText(dir + File.separator + "unifixOther.info"), 0));
    }

    /** Writes the patched APK where the updater expects it; a non-zip one fails the split. */
    private File rebuiltApk(boolean zip) throws Exception {
        File tmp = new File(game.getCacheDir(), "rebuilt.apk");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            if (zip) {
                ZipOutputStream apk = new ZipOutputStream(out);
                apk.putNextEntry(new ZipEntry("classes.dex"));
                apk.write("dex\n035\0".getBytes("UTF-8"));
                apk.close();
            } else {
                // Plain text cannot be opened as a zip archive, so the split of this APK fails.
                out.write("not an archive".getBytes("UTF-8"));
            }
        }
        // The hash is taken before the move; renameTo keeps the bytes, so it still matches the
        // file at its new path.
        ShareFunc.setPropStr("new_apk_md5", ConfigStore.getFileHash(tmp.getPath()));
        File apk = new File(UniFixUtils.getNewApkDir(game), "dtws_8.apk");
        apk.getParentFile().mkdirs();
        // renameTo reports failure by returning false, so the assert stops the test here instead
        // of letting matchApk look for a file that is not there.
        assertTrue(tmp.renameTo(apk));
        return apk;
    }
}
