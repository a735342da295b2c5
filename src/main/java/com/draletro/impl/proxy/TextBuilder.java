/*
 * Zip extraction for the plugin package. unzip walks the entries once and creates folders for
 * directory entries and parent folders for file entries. It streams each file out in 8 KB chunks
 * and collects the absolute paths of the files it wrote.
 */
package com.draletro.impl.proxy;

import com.draletro.impl.util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks the plugin package.
 */
public final class TextBuilder {

    /**
     * Extracts every file of the zip under dstPath, keeping its path. Returns the absolute paths
     * written, or null when the zip can't be read.
     */
    public static ArrayList<String> unzip(String zipPath, String dstPath) {
        // Only file entries are listed. Directory entries create folders but add no path, so an
        // archive holding only directories gives an empty list rather than null.
        ArrayList<String> files = new ArrayList<>();
        File dstDir = new File(dstPath);
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dstDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Needed because a zip can hold a file entry without a separate entry for its
                // folder.
                out.getParentFile().mkdirs();
                // FileOutputStream truncates an existing file, so unpacking again into the same
                // dstPath overwrites the earlier copies.
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                }
                files.add(out.getAbsolutePath());
            }
        } catch (IOException e) {
            Logger2.logError("TextBuilder", "unzip failed: " + e.getMessage());
            return null;
        }
        return files;
    }
}
