/*
 * Computes, once when the class first loads, the SDK storage root and its log folder from the
 * context held by AppContextHolder.
 */
package meltefen;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class CcDirectory {
    public static final String rootDir;
    public static final String logDir;

    static {
        String path;
        Context context = AppContextHolder.getContext();
        // With no context available yet, the root is an empty string, so this class must first
        // load after the context is set for the paths to point anywhere useful.
        if (context != null) {
            String externalStorageState = Environment.getExternalStorageState();
            Log.i("initCcDirectory", "init CC ExternalStorageState: " + externalStorageState);
            // Prefers the app-specific external folder when storage reports mounted;
            // getExternalFilesDir can still return null, so both that case and unmounted storage
            // fall back to the internal files folder.
            if ("mounted".equals(externalStorageState)) {
                File externalFilesDir = context.getExternalFilesDir("/CCRecordLiveSDK");
                if (externalFilesDir != null) {
                    path = externalFilesDir.getAbsolutePath();
                } else {
                    path = context.getFilesDir().getAbsolutePath();
                }
            } else {
                path = context.getFilesDir().getAbsolutePath();
            }
        } else {
            path = "";
        }
        Log.i("initCcDirectory", "init CC DIRECTORY: " + path);
        rootDir = path;
        String systemDir = Environment.getRootDirectory().getAbsolutePath() + "/CCRecordLiveSDK";
        String.format("%s/DCIM/Camera", Environment.getExternalStorageDirectory().getAbsolutePath());
        String.format("%s/DCIM/Video", Environment.getExternalStorageDirectory().getAbsolutePath());
        String.format("%s/DCIM/CC", Environment.getExternalStorageDirectory().getAbsolutePath());
        // Built from rootDir; for example, a root of /x/CCRecordLiveSDK gives
        // /x/CCRecordLiveSDK/log.
        logDir = rootDir + "/log";
        String audioDir = rootDir + "/audio";
        String fileDir = rootDir + "/file";
        String updateDir = rootDir + "/Update";
        String apkDir = rootDir + "/apks";
    }
}
