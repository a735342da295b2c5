/*
 * Rebuilds an APK by combining an old APK with a patch archive whose entries say how each output
 * entry is made. Both public methods walk the patch archive in order and write one output zip: a
 * "kp" entry lists old entries copied unchanged, ".a" entries are stored under an old entry name,
 * and ".m" entries are diffs that an external executable applies to the matching old entry once
 * its size and CRC check out. patchp also handles ".w" entries, where one diff covers several old
 * entries joined together. Each call works in its own timestamped directory beside the output,
 * reusing fixed temporary file names one entry at a time, and deletes that directory at the end.
 */
package com.netease.unifix;

import com.netease.unifix.tools.ApkExtractor;
import com.netease.unifix.tools.DiffPatchExecutor;
import com.netease.unifix.tools.Untitlies;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;

public class Patch {

    /**
     * Maps a zip entry name to a file under base, throwing IOException if the canonical result
     * lands outside base; for example "../x" or "a/../../x" is rejected, and so is an empty name
     * or ".", since that resolves to base itself.
     */
    private static File resolveEntryFile(File base, String name) throws IOException {
        File file = new File(base, name);
        // The trailing separator stops a sibling such as "diffX" from passing the prefix test
        // against "diff".
        String basePath = base.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("invalid entry name: " + name);
        }
        return file;
    }

    /**
     * Null-safe close that prints, rather than throws, any IOException, so the finally blocks can
     * close every resource even after one close fails.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds patchApkPath from the old APK and the patch archive at newApkPath, running the
     * executable at patchExecPath for diff entries; a null cpuName keeps native libraries of every
     * ABI.
     */
    public static void patch(String oldApkPath, String newApkPath, String patchApkPath, String patchExecPath, String cpuName) {
        File patchApk = new File(patchApkPath);
        // If the output path has no parent, the work directory is made relative to the current
        // directory instead.
        File workDir = new File(patchApk.getParentFile(), "tmp" + System.currentTimeMillis());
        workDir.mkdir();
        File diffDir = new File(workDir, "diff");
        diffDir.mkdir();
        ZipFile oldZipFile = null;
        ZipFile newZipFile = null;
        ZipArchiveOutputStream out = null;
        try {
            oldZipFile = new ZipFile(oldApkPath);
            newZipFile = new ZipFile(newApkPath);
            // Every name is checked before anything is extracted, so one bad entry name stops the
            // run before any file is written.
            for (Enumeration<ZipArchiveEntry> checked = newZipFile.getEntries(); checked.hasMoreElements(); ) {
                resolveEntryFile(diffDir, checked.nextElement().getName());
            }
            // The whole patch archive is unpacked into diffDir up front; the ".a" and ".m"
            // branches below read their files from there by entry name.
            ApkExtractor.extract(newZipFile, diffDir);
            out = new ZipArchiveOutputStream(patchApk);
            String soPath = null;
            if (cpuName != null) {
                // For example cpuName "arm64-v8a" gives "lib/arm64-v8a/", so an old name
                // "lib/armeabi-v7a/libx.so" is skipped while "lib/arm64-v8a/libx.so" and
                // "assets/x" are kept.
                soPath = "lib/" + cpuName + "/";
            }
            for (Enumeration<ZipArchiveEntry> entries = newZipFile.getEntries(); entries.hasMoreElements(); ) {
                ZipArchiveEntry entry = entries.nextElement();
                String name = entry.getName();
                // The "kp" entry holds names of old APK entries to copy as they are; no comment is
                // parsed for it.
                if (name.equals("kp")) {
                    String[] keepasis = Untitlies.toStrings(newZipFile, entry);
                    if (keepasis.length > 0) {
                        for (String k : keepasis) {
                            ApkExtractor.copy(oldZipFile, k, out);
                        }
                    }
                    continue;
                }
                // entry comment: flag,offset,length,oldName,oldSize,oldCrc
                String[] mapping = entry.getComment().split(",");
                // For example the comment "0,128,4096,classes.dex,123,456" gives process true,
                // offset 128, length 4096, output name "classes.dex", expected old size 123 and
                // CRC 456; entries with other suffixes still have their comment parsed but write
                // nothing.
                boolean process = mapping[0].equals("0");
                String relativeOffset = mapping[1];
                String length = mapping[2];
                String oldApkEntryName = mapping[3];
                String oldEntrySize = mapping[4];
                String oldEntryCrc = mapping[5];
                // skip native libraries of other ABIs
                if (soPath != null && oldApkEntryName.startsWith("lib/") && !oldApkEntryName.startsWith(soPath)) {
                    System.out.println("exclude: " + oldApkEntryName);
                    continue;
                }
                // An ".a" entry already holds the final content and is written under the old entry
                // name, not its own name.
                if (name.endsWith(".a")) {
                    File newDiffFile = resolveEntryFile(diffDir, name);
                    if (process) {
                        // Flag "0" passes the offset and length to the append; any other flag
                        // passes null instead.
                        ApkExtractor.append(out, newDiffFile, oldApkEntryName, Long.parseLong(relativeOffset), Long.parseLong(length));
                    } else {
                        ApkExtractor.append(out, newDiffFile, oldApkEntryName, null);
                    }
                }
                else if (name.endsWith(".m")) {
                    File newDiffFile = resolveEntryFile(diffDir, name);
                    ZipArchiveEntry oldEntry = oldZipFile.getEntry(oldApkEntryName);
                    // The old entry must match the size and CRC recorded in the comment, so a diff
                    // is never applied to a different base file.
                    if (Long.parseLong(oldEntrySize) != oldEntry.getSize() || Long.parseLong(oldEntryCrc) != oldEntry.getCrc()) {
                        throw new IllegalStateException("the old entry [" + oldApkEntryName + "] error.");
                    } else {
                        // These fixed names are shared by every ".m" entry, so any file left from
                        // the previous entry is removed before reuse.
                        File oldApkEntryFile = new File(workDir, "oldTmpFile");
                        if (oldApkEntryFile.exists()) {
                            oldApkEntryFile.delete();
                        }
                        ApkExtractor.extract(oldZipFile, oldEntry, oldApkEntryFile);
                        File newApkEntryFile = new File(workDir, "newTmpFile");
                        if (newApkEntryFile.exists()) {
                            newApkEntryFile.delete();
                        }
                        try {
                            // Produces newTmpFile from the old entry's bytes and the diff.
                            DiffPatchExecutor.execPatch(patchExecPath, oldApkEntryFile, newDiffFile, newApkEntryFile);
                        } catch (InterruptedException e1) {
                            // The interrupt flag is restored before the exception is wrapped, so a
                            // caller can still see that the thread was interrupted.
                            Thread.currentThread().interrupt();
                            throw new IllegalStateException(e1);
                        }
                        if (process) {
                            ApkExtractor.append(out, newApkEntryFile, oldApkEntryName, Long.parseLong(relativeOffset),
                                    Long.parseLong(length));
                        } else {
                            ApkExtractor.append(out, newApkEntryFile, oldApkEntryName, null);
                        }
                        // The diff file is removed once its output has been appended; ".a" files
                        // stay in diffDir until the final cleanup.
                        newDiffFile.delete();
                    }
                }
            }
            // finish writes the zip central directory; without it the output would not be a
            // readable archive.
            out.finish();
            out.close();
            newZipFile.close();
            oldZipFile.close();
        } catch (Throwable e) {
            // Any failure, including a mismatched old entry, is caught and printed here, and the
            // method returns normally either way.
            e.printStackTrace();
        } finally {
            // These run after a failure as well; closing resources already closed above goes
            // through the same quiet path.
            closeQuietly(out);
            closeQuietly(newZipFile);
            closeQuietly(oldZipFile);
            Untitlies.clear(diffDir);
            Untitlies.clear(workDir);
        }
    }

    /**
     * Same inputs and output as patch, but it extracts each entry only when needed and also
     * handles grouped ".w" diffs with their ".i" info entries.
     */
    public static void patchp(String oldApkPath, String newApkPath, String patchApkPath, String patchExecPath, String cpuName) {
        File patchApk = new File(patchApkPath);
        File workDir = new File(patchApk.getParentFile(), "tmp" + System.currentTimeMillis());
        workDir.mkdir();
        File diffDir = new File(workDir, "diff");
        diffDir.mkdir();
        ZipFile oldZipFile = null;
        ZipFile newZipFile = null;
        ZipArchiveOutputStream out = null;
        try {
            oldZipFile = new ZipFile(oldApkPath);
            newZipFile = new ZipFile(newApkPath);
            // Unlike patch, nothing is unpacked in bulk and entry names are not pre-checked, since
            // each entry is extracted to a fixed file name in workDir.
            out = new ZipArchiveOutputStream(patchApk);
            String soPath = null;
            if (cpuName != null) {
                soPath = "lib/" + cpuName + "/";
            }
            for (Enumeration<ZipArchiveEntry> entries = newZipFile.getEntries(); entries.hasMoreElements(); ) {
                ZipArchiveEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.equals("kp")) {
                    String[] keepasis = Untitlies.toStrings(newZipFile, entry);
                    if (keepasis.length > 0) {
                        for (String k : keepasis) {
                            ApkExtractor.copy(oldZipFile, k, out);
                        }
                    }
                } else if (name.endsWith(".i")) {
                    // An ".i" entry is only read through its ".w" partner below, so it is skipped
                    // here.
                    continue;
                } else if (name.endsWith(".w")) {
                    // The info entry has the ".w" name with ".i" in place of ".w"; its first
                    // string lists the old records and its second the new records.
                    ZipArchiveEntry infoEntry = newZipFile.getEntry(name.replace(".w", ".i"));
                    String[] content = Untitlies.toStrings(newZipFile, infoEntry);
                    // Records are separated by "|" and their fields by ",", with the entry name as
                    // the fourth field.
                    String[] oldMapping = content[0].split("\\|");
                    String[] newMapping = content[1].split("\\|");
                    File diff = new File(workDir, "oldDiffFile");
                    if (diff.exists()) {
                        diff.delete();
                    }
                    ApkExtractor.extract(newZipFile, entry, diff);
                    File oldMappingFile = new File(workDir, "oldTmpFile");
                    if (oldMappingFile.exists()) {
                        oldMappingFile.delete();
                    }
                    // The insertion-ordered set keeps first-seen order and drops repeated old
                    // names, so each old entry is extracted once.
                    Set<String> oldNames = new LinkedHashSet<String>();
                    for (String old : oldMapping) {
                        String[] pp = old.split(",");
                        oldNames.add(pp[3]);
                    }
                    // The named old entries are written into one file, which becomes the diff's
                    // base; the returned string has one "|"-separated item per entry.
                    String oldMD5s = ApkExtractor.extract(oldZipFile, oldNames, oldMappingFile);
                    String[] olds = oldMD5s.split("\\|");
                    // Each returned item must equal the old record at the same index, so both the
                    // content and the order of the old entries must match before patching.
                    for (int i = 0; i != olds.length; i++) {
                        if (!olds[i].equals(oldMapping[i])) {
                            throw new IllegalStateException("the old entry [" + olds[i] + "] & [" + oldMapping[i] + "] not identical.");
                        }
                    }
                    File newMappingFile = new File(workDir, "newTmpFile");
                    if (newMappingFile.exists()) {
                        newMappingFile.delete();
                    }
                    try {
                        DiffPatchExecutor.execPatch(patchExecPath, oldMappingFile, diff, newMappingFile);
                    } catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                        throw new IllegalStateException(e1);
                    }
                    // The joined old file and the diff are no longer needed once the new file
                    // exists.
                    oldMappingFile.delete();
                    diff.delete();

                    // One stream is shared by all new records, so each append reads on from where
                    // the previous one stopped, and the record order must follow the layout of the
                    // patched file.
                    InputStream in = new FileInputStream(newMappingFile);
                    try {
                    for (String newM : newMapping) {
                        String[] pp = newM.split(",");
                        // Flag "0" passes both the offset and the length; any other flag passes
                        // only the offset.
                        boolean copy = pp[0].equals("0");
                        String offset = pp[1];
                        String dlen = pp[2];
                        String mappingName = pp[3];
                        if (copy) {
                            ApkExtractor.append(in, out, mappingName, Long.parseLong(offset), Long.parseLong(dlen));
                        } else {
                            ApkExtractor.append(in, out, mappingName, Long.parseLong(offset));
                        }
                    }
                    } finally {
                        in.close();
                    }
                    newMappingFile.delete();
                } else {
                    // entry comment: flag,offset,length,oldName,oldSize,oldCrc
                    String[] mapping = entry.getComment().split(",");
                    boolean process = mapping[0].equals("0");
                    String relativeOffset = mapping[1];
                    String length = mapping[2];
                    String oldApkEntryName = mapping[3];
                    String oldEntrySize = mapping[4];
                    String oldEntryCrc = mapping[5];
                    // skip native libraries of other ABIs
                    if (soPath != null && oldApkEntryName.startsWith("lib/") && !oldApkEntryName.startsWith(soPath)) {
                        System.out.println("exclude: " + oldApkEntryName);
                        continue;
                    }
                    if (name.endsWith(".a")) {
                        // The ".a" entry is copied straight from the patch archive under the old
                        // entry name, with the process flag passed through.
                        ApkExtractor.copy(newZipFile, entry, out, oldApkEntryName, process);
                    }
                    else if (name.endsWith(".m")) {
                        // The diff is extracted to "oldDiffFile" for this entry alone, a name the
                        // ".w" branch also uses.
                        File newDiffFile = new File(workDir, "oldDiffFile");
                        if (newDiffFile.exists()) {
                            newDiffFile.delete();
                        }
                        ApkExtractor.extract(newZipFile, entry, newDiffFile);
                        ZipArchiveEntry oldEntry = oldZipFile.getEntry(oldApkEntryName);

                        // The same size and CRC check as in patch guards the diff base.
                        if (Long.parseLong(oldEntrySize) != oldEntry.getSize() || Long.parseLong(oldEntryCrc) != oldEntry.getCrc()) {
                            throw new IllegalStateException("the old entry [" + oldApkEntryName + "] error.");
                        } else {
                            File oldApkEntryFile = new File(workDir, "oldTmpFile");
                            if (oldApkEntryFile.exists()) {
                                oldApkEntryFile.delete();
                            }
                            ApkExtractor.extract(oldZipFile, oldEntry, oldApkEntryFile);
                            File newApkEntryFile = new File(workDir, "newTmpFile");
                            if (newApkEntryFile.exists()) {
                                newApkEntryFile.delete();
                            }
                            try {
                                DiffPatchExecutor.execPatch(patchExecPath, oldApkEntryFile, newDiffFile, newApkEntryFile);
                            } catch (InterruptedException e1) {
                                Thread.currentThread().interrupt();
                                throw new IllegalStateException(e1);
                            }
                            if (process) {
                                ApkExtractor.append(out, newApkEntryFile, oldApkEntryName, Long.parseLong(relativeOffset),
                                        Long.parseLong(length));
                            } else {
                                ApkExtractor.append(out, newApkEntryFile, oldApkEntryName, null);
                            }
                        }
                    }
                }
            }
            // The central directory must be written before close, or the output zip cannot be
            // read.
            out.finish();
            out.close();
            newZipFile.close();
            oldZipFile.close();
        } catch (Throwable e) {
            // Failures are only printed; patchp gives its caller no return value or exception to
            // signal them.
            e.printStackTrace();
        } finally {
            closeQuietly(out);
            closeQuietly(newZipFile);
            closeQuietly(oldZipFile);
            Untitlies.clear(diffDir);
            Untitlies.clear(workDir);
        }
    }
}
