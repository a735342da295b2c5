// Stand-in for Tinker's TinkerServiceInternals (hot-patch SDK, not on Maven Central): ends the patch service's process.
package c.k.a.d.i;

import android.app.ActivityManager;
import android.content.Context;

public final class a_2 {

    private a_2() {
    }

    /**
     * Kills the ":patch" process of this app, if one runs.
     */
    public static void e(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return;
        }
        String name = context.getPackageName() + ":patch";
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (name.equals(info.processName)) {
                android.os.Process.killProcess(info.pid);
            }
        }
    }
}
