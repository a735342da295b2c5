// Stand-in for ApkDiffPatch's JNI patcher (native libapkpatch): rebuilds the new APK from the old one with a diff in the HPatch stand-in format.
package com.github.sisong;

import java.io.File;

public class ApkPatch {
    public static int patch(String oldApkPath, String diffPath, String outNewApkPath, long maxUncompressMemory, String tempPath, int threadNum) {
        if (tempPath != null) {
            new File(tempPath).mkdirs();
        }
        return HPatch.patch(oldApkPath, diffPath, outNewApkPath, maxUncompressMemory);
    }
}
