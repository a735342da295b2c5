// Stand-in for the Tencent Tinker hot-patch library: stages a received patch in the patch folder; merges and loads nothing.
package com.tencent.tinker.lib.tinker;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TinkerInstaller {

    /**
     * Tinker merges the patch in a background service and loads it on the next start; this host
     * has no such service, so the patch is only copied to the patch folder (data dir/tinker).
     */
    public static void onReceiveUpgradePatch(Context context, String patchLocation) {
        File patch = patchLocation == null ? null : new File(patchLocation);
        if (patch == null || !patch.isFile()) {
            Log.w("Tinker", "onReceiveUpgradePatch: no patch file at " + patchLocation);
            return;
        }
        File dir = new File(context.getApplicationInfo().dataDir, "tinker");
        dir.mkdirs();
        try (InputStream in = new FileInputStream(patch);
             OutputStream out = new FileOutputStream(new File(dir, "patch.apk"))) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            Log.i("Tinker", "onReceiveUpgradePatch: staged " + patchLocation);
        } catch (IOException e) {
            Log.w("Tinker", "onReceiveUpgradePatch: " + e);
        }
    }
}
