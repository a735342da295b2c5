package com.lanbeno.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipPrintTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private String zip(String name, String... entries) throws Exception {
        File f = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return f.getPath();
    }

    private static String entryHash(String hash) {
        return hash.substring(0, hash.indexOf('#'));
    }

    @Test
    public void signatureFilesDoNotChangeTheEntryHashButContentDoes() throws Exception {
        String a = ZipPrint.getApkHash(zip("a.apk", "classes.dex", "dex", "META-INF/CERT.SF", "one"), false);
        String b = ZipPrint.getApkHash(zip("b.apk", "classes.dex", "dex", "META-INF/CERT.SF", "two"), false);
        String c = ZipPrint.getApkHash(zip("c.apk", "classes.dex", "dex2", "META-INF/CERT.SF", "one"), false);
        assertEquals(entryHash(a), entryHash(b));
        assertNotEquals(a, b);
        assertNotEquals(entryHash(a), entryHash(c));
    }

    /** A channel comment longer than the 1 KB block read first from the end of a small apk. */
    @Test
    public void apkWithLongCommentIsHashed() throws Exception {
        File f = tmp.newFile("d.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write("dex".getBytes(StandardCharsets.UTF_8));
            out.setComment(new String(new char[1100]).replace('\0', 'c'));
        }
        String plain = ZipPrint.getApkHash(zip("e.apk", "classes.dex", "dex"), false);
        assertEquals(entryHash(plain), entryHash(ZipPrint.getApkHash(f.getPath(), false)));
    }
}
