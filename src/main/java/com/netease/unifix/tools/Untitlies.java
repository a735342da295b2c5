/*
 * Groups and compares zip entry names whose base names differ only in digits, '.', '-' or '_'.
 * getKey reduces a name to parent path, stripped base name and extension; getGroups collects names
 * sharing a key, and similar applies the same test to a pair. Lookups scan the archive in entry
 * order. produceInfo builds comma-separated descriptors of method, size, CRC and name, and the
 * rest deletes files recursively or reads an entry as text lines.
 */
package com.netease.unifix.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import static com.netease.unifix.tools.Buf.buf;

public class Untitlies {

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. Failed deletes are ignored.
     */
    public static void clear(File file) {
        if (file == null) {
            return;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    clear(f);
                }
            }
        }

        file.delete();
    }

    /**
     * Maps each key to the names sharing it, in archive order, then keeps only keys with two or
     * more names. For example, res/a1.png and res/a2.png both reduce to res/a.png and form one
     * group.
     */
    public static HashMap<String, LinkedHashSet<String>> getGroups(ZipFile zipFile) {
        Enumeration<ZipArchiveEntry> entries;
        ZipArchiveEntry zae;
        String name;
        String key;
        HashMap<String, LinkedHashSet<String>> groups = new HashMap<>();
        entries = zipFile.getEntries();
        while (entries.hasMoreElements()) {
            zae = entries.nextElement();
            name = zae.getName();
            key = getKey(name);
            if (!groups.containsKey(key)) {
                LinkedHashSet<String> sameKeyNames = new LinkedHashSet<>();
                sameKeyNames.add(name);
                groups.put(key, sameKeyNames);
            } else {
                LinkedHashSet<String> sameKeyNames = groups.get(key);
                sameKeyNames.add(name);
            }
        }
        groups.entrySet().removeIf(item -> {
            return item.getValue().size() < 2;
        });
        return groups;
    }

    /**
     * Joins the parent path (backslashes made slashes), the pure name and the suffix. For example,
     * res/icon_2.png gives res/icon.png.
     */
    public static String getKey(String name) {
        String path = new File(name).getParent();
        String key;
        if (path != null) {
            path = path.replace("\\", "/");
        }
        String suffix = getNameSuffix(name);
        String pureName = getPureName(name);
        if (path == null || "".equals(path)) {
            key = pureName + suffix;
        } else {
            key = path + "/" + pureName + suffix;
        }
        return key;
    }


    /**
     * Returns the text from the last '.' on, or "" when there is no '.' or it is the first
     * character. It scans the whole path, so a '.' in a directory counts: dir.v2/file gives
     * .v2/file.
     */
    public static String getNameSuffix(String name) {
        String f = "";
        if (name != null && !"".equals(name) && name.contains(".")) {
            int index = name.lastIndexOf(".");
            if (index > 0) {
                f = name.substring(index);
            }
        }
        return f;
    }

    /**
     * Removes the extension only when the last '.' is past index 1, then strips every digit, '.',
     * '-' and '_'. For example, ic_launcher-2.png gives iclauncher, while a.b keeps its extension
     * and gives ab.
     */
    public static String getPureName(String name) {
        String f = new File(name).getName();
        int index = f.lastIndexOf(".");
        if (index > 1) {
            f = f.substring(0, index);
        }
        for (int i = 0; i < 10; i++) {
            f = f.replace(String.valueOf(i), "");
        }
        f = f.replace(".", "");
        f = f.replace("-", "");
        f = f.replace("_", "");
        return f;
    }

    /***
     * Returns the names of the nearest similar entries before and after the given name;
     * either element is null when no such entry exists.
     */
    public static String[] getSimilar(ZipFile zipFile, String name) {
        // Scans in archive order: a ends as the last similar name before name, and b as the first
        // one after it. If name is absent, a is the last similar entry overall and b stays null.
        Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
        String a = null;
        String b = null;
        boolean targetEncountered = false;
        while (entries.hasMoreElements()) {
            String entryName = entries.nextElement().getName();
            if (similar(entryName, name)) {
                boolean isSame = entryName.equals(name);
                if (!targetEncountered && !isSame) {
                    a = entryName;
                }
                if (b == null && targetEncountered && !isSame) {
                    b = entryName;
                }
                if (!targetEncountered) {
                    targetEncountered = isSame;
                }
            }
        }
        return new String[]{a, b};
    }

    /**
     * Formats method,size,crc,name,targetSize,targetCrc, with 0,0 for the last two when target is
     * null. For example, a DEFLATED (8) 10-byte entry gives 8,10,<crc>,name,0,0.
     */
    public static String produceInfo(ZipArchiveEntry current, ZipArchiveEntry target) {
        StringBuilder sb = new StringBuilder();
        sb.append(current.getMethod());
        sb.append(",");
        sb.append(current.getSize());
        sb.append(",");
        sb.append(current.getCrc());
        sb.append(",");
        sb.append(current.getName());
        if (target != null) {
            sb.append(",");
            sb.append(target.getSize());
            sb.append(",");
            sb.append(target.getCrc());
        } else {
            sb.append(",");
            sb.append(0);
            sb.append(",");
            sb.append(0);
        }
        return sb.toString();
    }

    /**
     * Joins the descriptor of each named entry with "|"; every name must exist in base.
     */
    public static String produceInfo(ZipFile base, Set<String> newTargetProduced) {
        StringBuilder sb = new StringBuilder();
        ZipArchiveEntry zae;
        for (String name : newTargetProduced) {
            zae = base.getEntry(name);
            if (sb.length() > 0) {
                sb.append("|");

            }
            sb.append(produceInfo(zae, null));
        }
        return sb.toString();
    }

    /**
     * Names are similar when their parents are equal or both absent, and both suffix and pure name
     * match. So a/x1.png and a/x2.png are similar, but b/x1.png is not similar to either.
     */
    public static boolean similar(String a, String b) {
        boolean isSimilar = true;
        String aParentPath = new File(a).getParent();
        String bParentPath = new File(b).getParent();
        isSimilar = (aParentPath == null && bParentPath == null) || (aParentPath != null && aParentPath.equals(bParentPath));
        isSimilar = isSimilar && getNameSuffix(a).equals(getNameSuffix(b)) && getPureName(a).equals(getPureName(b));
        return isSimilar;
    }


    /**
     * Loads the whole decompressed entry into memory and splits on \n. A \r from CRLF text stays
     * at each line end, and String.split drops trailing empty lines.
     */
    public static String[] toStrings(ZipFile zipFile, ZipArchiveEntry entry) throws IOException {
        int len;
        InputStream in = zipFile.getInputStream(entry);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            while ((len = in.read(buf)) > 0) {
                // Collects every chunk first, then decodes once with the platform charset, so a
                // multi-byte character that spans a 1 MiB boundary stays whole.
                bytes.write(buf, 0, len);
            }
        } finally {
            in.close();
        }
        return new String(bytes.toByteArray()).split("\\n");
    }
}
