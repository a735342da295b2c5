/*
 * Delegates patching to ApkProcessor, built from the given paths and CPU name, returning its
 * result.
 */
package com.netease.unifix;

public class PatchRaw {

    public static int patch(String oldApkPath, String newApkDiff, String newApkPath, String cpu) {
        return ApkProcessor.newPatchInstance(oldApkPath, newApkPath, newApkDiff, cpu).patch();
    }
    
}
