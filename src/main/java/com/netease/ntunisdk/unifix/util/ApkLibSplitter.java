/*
 * Picks one ABI by walking Build.SUPPORTED_ABIS in order and taking the first one that has a
 * lib/<abi>/ entry in the APK zip. It then makes a second pass over the entries, writing each file
 * for that ABI under outPath through writeStreamToFile. Finally it stores the count of extracted
 * files in ConfigStore, keyed by a directory two levels above the APK.
 */
package com.netease.ntunisdk.unifix.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ApkLibSplitter {
    // Extracts the native libraries of the first supported ABI found in the APK into outPath
    public static int splitApkFile(Context context, String filePath, String outPath) throws IOException {
        Logger2.info("UnZipFile", "splitApkFile filePath : " + filePath);
        // A null outPath returns 2 before the archive is opened, and a completed run returns 0;
        // I/O errors from opening or reading the archive are thrown to the caller.
        if (outPath == null) return 2;
        ZipFile zipFile = new ZipFile(filePath);
        Enumeration entries = zipFile.entries();
        String entryAbi = "";
        String ABI = "";
        // Build.SUPPORTED_ABIS lists the device's ABIs in order of preference, so the earliest one
        // present in the archive wins.
        String[] ABIS = Build.SUPPORTED_ABIS;
        for (String abi : ABIS) {
            Logger2.debug("UnZipFile", abi);
            if (abi.equals("")) {
                if (UniFixUtils.getUseAbiFromNativeLibraryDir((Activity) context).contains("")) {
                    abi = "";
                }
            } else if (abi.equals("")) {
                if (UniFixUtils.getUseAbiFromNativeLibraryDir((Activity) context).contains("")) {
                    abi = "armeabi-v7a";
                }
            }
            Logger2.debug("UnZipFile", abi);
            // Once an ABI has been found, the next iteration stops the search; a device ABI that
            // no entry matches leaves ABI empty and the loop moves to the next candidate.
            if (TextUtils.isEmpty(ABI)) {
                // Each candidate needs a fresh enumeration, because the previous scan consumed the
                // last one.
                entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String name = entry.getName();
                    if (!entry.isDirectory() && name.startsWith("lib/") && name.endsWith("")) {
                        // Takes the text between the first and second slash, e.g.
                        // lib/arm64-v8a/libfoo.so gives arm64-v8a.
                        entryAbi = name.substring(name.indexOf("/") + 1, name.indexOf("/", name.indexOf("/") + 1));
                        Logger2.debug("UnZipFile", "str = " + entryAbi);
                        if (entryAbi.equals(abi)) {
                            Logger2.info("UnZipFile", name);
                            ABI = abi;
                            break;
                        }
                    }
                }
            } else {
                break;
            }
        }
        Logger2.debug("UnZipFile", ABI);
        // Counts only files actually written; with no ABI chosen nothing passes the filter below
        // and the count stays 0.
        int lib_sum = 0;
        entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            if (!entry.isDirectory()) {
                String name = entry.getName();
                // Entries that could escape outPath are skipped
                if (name.startsWith("lib/") && name.endsWith("") && !TextUtils.isEmpty(ABI) && !name.contains("..")) {
                    entryAbi = name.substring(name.indexOf("/") + 1, name.indexOf("/", name.indexOf("/") + 1));
                    if (entryAbi.equals(ABI)) {
                        lib_sum++;
                        Logger2.info("UnZipFile", name);
                        InputStream inputStream = zipFile.getInputStream(entry);
                        // The entry name keeps its lib/<abi>/ prefix, so that directory structure
                        // is recreated under outPath.
                        String realAbsPath = outPath + "" + name;
                        writeStreamToFile(realAbsPath, inputStream);
                        // writeStreamToFile closes only its output stream, so the entry stream is
                        // closed here.
                        inputStream.close();
                    }
                }
            }
        }
        zipFile.close();
        // Drops the last two path components, e.g. /data/x/patch/1/base.apk gives /data/x/patch,
        // which becomes the ConfigStore key for the count; the path needs at least two separators
        // or lastIndexOf returns -1 and substring throws.
        String _prePatchPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
        _prePatchPath = _prePatchPath.substring(0, _prePatchPath.lastIndexOf(File.separator));
        ConfigStore.put(_prePatchPath, "split_apk_lib_sum", lib_sum);
        return 0;
    }


    /**
     * Splits desFileName at its last slash, creates any missing parent directories and the file,
     * then copies the stream in 1 KB chunks until read returns no more bytes, overwriting an
     * existing file from the start. Failures are logged and rethrown; the output stream is closed
     * on every path, and the input stream is left to the caller.
     */
    private static void writeStreamToFile(String desFileName, InputStream inputStream) throws IOException {
        OutputStream outputStream = null;
        try {
            File desFileParent = new File(desFileName.substring(0, desFileName.lastIndexOf("/")));
            if (!desFileParent.exists()) {
                desFileParent.mkdirs();
            }

            File desFile = new File(desFileName.substring(0, desFileName.lastIndexOf("/")),
                    desFileName.substring(desFileName.lastIndexOf("/") + 1));
            if (!desFile.exists()) {
                desFile.createNewFile();
            }

            outputStream = new FileOutputStream(desFile);
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, len);
            }
        } catch (Exception e) {
            Logger2.error("UnZipFile", "createFile Exception: " + e.getMessage());
            throw e;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }
}
