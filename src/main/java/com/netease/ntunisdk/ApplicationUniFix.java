/*
 * Reports "channel_unifix" as its channel and, once the base context is attached together with the
 * Application, registers an activity lifecycle listener on it. Private helpers inspect the
 * install. One reads the native library directory from an info file in the UniFix directory and
 * caches it. Two others use that path, one to check for the lag and crash handler libraries and
 * one to test whether the folder name mentions x86. The rest read the is_unifix flag from the APK
 * config and check the device's ABIs.
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.base.SdkApplication;
import com.netease.ntunisdk.unifix.listener.ActivityLifecycleListener;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.VerifyInfoUtils;

import java.io.File;
import java.util.Arrays;

public class ApplicationUniFix extends SdkApplication {

    private static final String TAG = "ApplicationUniFix";
    private static final String CHANNEL = "channel_unifix";

    private static final String LAG_HUNTER_SO = "liblagHunter.so";
    private static final String ANDROID_HANDLER_SO = "libAndroidCrashHandler.so";

    public ApplicationUniFix(Context base) {
        super(base);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void handleOnApplicationAttachBaseContext(Context context) {
        super.handleOnApplicationAttachBaseContext(context);
    }

    /**
     * This overload does the registration and does not call super, whereas the single-argument
     * overload above only delegates.
     */
    @Override
    public void handleOnApplicationAttachBaseContext(Context context, Application application) {
        Log.i(TAG, "handleOnApplicationAttachBaseContext: ");
        ActivityLifecycleListener.registerActivityLifecycleListener(application);
    }

    /**
     * Cached result of getNativeLibraryPath; it stays null while the info file is missing or
     * empty, so the file is read again on the next call.
     */
    private String nativeLibPath;

    private String getNativeLibraryPath(Context context) {
        if (nativeLibPath == null) {
            String info = VerifyInfoUtils.readFileText(UniFixUtils.getDir(context) + File.separator + "unifixApplication.info");
            if (!TextUtils.isEmpty(info)) {
                nativeLibPath = VerifyInfoUtils.getAttributeString("unifix_native_library_dir", info, "");
            }
        }
        Log.i(TAG, "getNativeLibraryPath: " + nativeLibPath);
        return nativeLibPath;
    }

    private boolean isHasMustSo(Context context) {
        String dir = getNativeLibraryPath(context);
        Log.i(TAG, "isHasMustSo dir : " + dir);
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File libDir = new File(dir);
        boolean hasLagHunter = false;
        boolean hasCrashHandler = false;
        if (libDir.isDirectory()) {
            File[] libs = libDir.listFiles();
            // Both libraries must be regular files directly inside the directory; other entries
            // are ignored, and a path that is not a directory returns false.
            for (File lib : libs) {
                if (lib.isFile() && lib.getName().equals(LAG_HUNTER_SO)) {
                    hasLagHunter = true;
                } else if (lib.isFile() && lib.getName().equals(ANDROID_HANDLER_SO)) {
                    hasCrashHandler = true;
                }
            }
            return hasLagHunter && hasCrashHandler;
        }

        return false;
    }

    private boolean isUnifix(Context context) {
        String uniFixConfigInfoStr = VerifyInfoUtils.getApkConfigInfo(context);
        int isUnifix = 0;
        if (!TextUtils.isEmpty(uniFixConfigInfoStr)) {
            isUnifix = VerifyInfoUtils.getIntAttribute("is_unifix", uniFixConfigInfoStr, 0);
        }
        Log.i(TAG, "isUnifix uniFixConfigInfoStr | isUnifix : " + uniFixConfigInfoStr + " | " + isUnifix);
        // Only the value 1 counts; a missing config or attribute falls back to 0 and so to false.
        return isUnifix == 1;
    }

    private boolean isX86Equipment() {
        String[] SUPPORTED_ABIS = Build.SUPPORTED_ABIS;
        Log.i(TAG, "isX86Equipment abis = " + Arrays.toString(SUPPORTED_ABIS));
        for (String abi : SUPPORTED_ABIS) {
            // Substring match, so both "x86" and "x86_64" count.
            if (abi.contains("x86")) {
                return true;
            }
        }
        return false;
    }

    private boolean isApkNoX86So(Context context) {
        String path = getNativeLibraryPath(context);
        if (TextUtils.isEmpty(path)) {
            // 拿不到lib路径，默认未双架构
            return true;
        }
        // Takes the last path segment: "/data/app/pkg/lib/x86_64" gives "x86_64", which contains
        // "x86", so the result is false; a segment of "arm64" gives true.
        String lastDir = path.substring(path.lastIndexOf(File.separator) + 1);
        return !lastDir.contains("x86");
    }

}
