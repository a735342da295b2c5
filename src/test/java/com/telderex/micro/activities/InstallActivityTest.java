/*
 * Starts the install screen with an APK path and checks which activity it opens next. When the
 * package manager allows package installs, the next activity is the system installer viewing the
 * file through a content Uri. When installs are not allowed, the next activity is the settings
 * screen for that permission.
 */
package com.telderex.micro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest {

    /**
     * Builds and resumes the activity with the apkPath extra, then returns the first activity it
     * started, or null if none.
     */
    private Intent start(String apkPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallActivity.class);
        intent.putExtra("apkPath", apkPath);
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class, intent).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void installOpensTheSystemInstallerWithAProviderUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "game.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // A small file on disk gives the activity a real path to share.
            out.write(new byte[]{'P', 'K'});
        }
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Intent install = start(apk.getAbsolutePath());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content Uri from a file provider, plus the read grant checked below, lets the
        // installer read a file in the app's private storage.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.netease.dtws.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void withoutInstallPermissionItAsksForTheSettingFirst() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        // The path need not exist, because the settings screen is requested before the file is
        // used.
        Intent next = start("/data/none.apk");
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next.getAction());
    }
}
