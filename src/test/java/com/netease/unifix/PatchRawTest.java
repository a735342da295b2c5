/*
 * Checks that PatchRaw.patch refuses a diff archive whose only entry is "not-meta". Both inputs
 * are one-entry zips, and the call must return the DiffFileError ordinal. It must also leave no
 * entry starting with "tmp" in the output's directory.
 */
package com.netease.unifix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PatchRawTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File zip(String name, String entry) throws Exception {
        File f = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("classes".getBytes("UTF-8"));
            out.closeEntry();
        }
        return f;
    }

    @Test
    public void diffOfAnotherModeIsRefusedAndTheWorkDirRemoved() throws Exception {
        File old = zip("old.apk", "classes.dex");
        File diff = zip("update.diff", "not-meta");
        File out = new File(tmp.getRoot(), "new/new.apk");
        out.getParentFile().mkdirs();
        int code = PatchRaw.patch(old.getPath(), diff.getPath(), out.getPath(), null);
        assertEquals(Constants.Code.DiffFileError.ordinal(), code);
        // list returns null when the directory cannot be read, so the assert accepts null as well
        // as an empty array.
        String[] left = out.getParentFile().list((dir, n) -> n.startsWith("tmp"));
        assertFalse(left != null && left.length > 0);
    }
}
