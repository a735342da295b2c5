// Stand-in for the Tencent Tinker hot-patch library (not served on Maven Central): takes a patch file, applies nothing.
package com.tencent.tinker.lib.tinker;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class TinkerInstaller {

    /**
     * Tinker merges the patch in a background service and loads it on the next start; this host
     * has no such service, so the patch is only checked for presence.
     */
    public static void onReceiveUpgradePatch(Context context, String patchLocation) {
        boolean exists = patchLocation != null && new File(patchLocation).isFile();
        Log.i("Tinker", "onReceiveUpgradePatch " + patchLocation + " exists=" + exists);
    }
}
