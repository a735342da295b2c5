/*
 * Applies diffFile to srcFile with the HPatch library, writing dstFile and returning HPatch's
 * result code; cacheMemory, a shared mutable static defaulting to 2 MiB, sets its cache size.
 */
package com.netease.unifix.tools;

import com.github.sisong.HPatch;

import java.io.File;

public class DiffPatchExecutor {
    public static long cacheMemory = 1024 * 1024 * 2;
    public static int execPatch(String id, File srcFile, File diffFile, File dstFile) throws InterruptedException {
        return HPatch.patch(srcFile.getPath(), diffFile.getPath(), dstFile.getPath(), cacheMemory);
    }
}
