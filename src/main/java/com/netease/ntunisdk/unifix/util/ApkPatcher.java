/*
 * Loads the native apkpatch library once, at class initialisation, then forwards each patch call
 * to ApkPatch.patch with a 10 MiB (10485760-byte) memory cap and one thread.
 */
package com.netease.ntunisdk.unifix.util;

import com.github.sisong.ApkPatch;

public final class ApkPatcher {

    static {
        System.loadLibrary("apkpatch");
    }

    public static  int applyPatch(String base_file_path, String new_file_path, String patch_path, String dest_patch_path){
        final long MAX_MEMORY_BYTES = 10485760L;
        final int  THREAD_NUM = 1;
        return ApkPatch.patch(base_file_path,new_file_path,patch_path,MAX_MEMORY_BYTES,dest_patch_path,THREAD_NUM);
    }

}
