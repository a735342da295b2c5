/*
 * Moves bytes between files, RandomAccessFile regions and zip archives, both to build archives
 * entry by entry and to unpack them to disk. Every method streams through the one static Buf.buf
 * array, so no two of these calls may run at the same time. Each append method opens one entry on
 * a caller-owned ZipArchiveOutputStream, writes its data, then flushes and closes that entry,
 * leaving the stream open for the next one. The copy methods move entry data between archives or
 * into a RandomAccessFile. The extract methods write entries or file regions to disk after
 * creating parent directories.
 */
package com.netease.unifix.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

import static com.netease.unifix.tools.Buf.buf;

public class ApkExtractor {

    /**
     * Writes the whole file at raf's current file pointer, so the caller must position raf first.
     * The loop stops at the first read that returns 0 or less.
     */
    public static void append(File file, RandomAccessFile raf) throws IOException {
        InputStream in = new FileInputStream(file);
        int len;
        while ((len = in.read(buf)) > 0) {
            raf.write(buf, 0, len);
        }
        in.close();
    }

    /**
     * Writes exactly size bytes from in as a DEFLATED entry, and the archive stream computes its
     * size and CRC. Reads ask for at most buf.length bytes, and any short read throws
     * IllegalStateException instead of retrying. The source must therefore return each requested
     * chunk in full.
     */
    public static void append(InputStream in, ZipArchiveOutputStream zaos, String name, long size) throws IOException {
        ZipEntry zipEntry = new ZipEntry(name);
        zipEntry.setMethod(ZipEntry.DEFLATED);
        ZipArchiveEntry zae = new ZipArchiveEntry(zipEntry);
        zaos.putArchiveEntry(zae);
        while (size > 0) {
            int toRead;
            if (size > buf.length) {
                toRead = buf.length;
            } else {
                // The cast cannot overflow because size is at most buf.length on this branch.
                toRead = (int) size;
            }
            int len = in.read(buf, 0, toRead);
            if (len != toRead) {
                throw new IllegalStateException(len + "!=" + toRead);
            }
            zaos.write(buf, 0, len);
            size -= len;
        }
        zaos.flush();
        zaos.closeArchiveEntry();
    }

    /**
     * 以不压缩、4字节对齐的方式写入条目，使用给定的大小和CRC。
     */
    public static void append(InputStream in, ZipArchiveOutputStream zaos, String name, long size, long crc) throws IOException {
        // Method, size and CRC are all set before putArchiveEntry so the entry header is written
        // with them. The given size and crc must describe exactly the bytes read below.
        ZipEntry zipEntry = new ZipEntry(name);
        zipEntry.setMethod(ZipEntry.STORED);
        ZipArchiveEntry zae = new ZipArchiveEntry(zipEntry);
        // Pads the header so the uncompressed data begins at an archive offset that is a multiple
        // of 4.
        zae.setAlignment(4);
        zae.setSize(size);
        zae.setCrc(crc);
        zaos.putArchiveEntry(zae);
        while (size > 0) {
            int toRead;
            if (size > buf.length) {
                toRead = buf.length;
            } else {
                toRead = (int) size;
            }
            int len = in.read(buf, 0, toRead);
            if (len != toRead) {
                throw new IllegalStateException(len + "!=" + toRead);
            }
            zaos.write(buf, 0, len);
            size -= len;
        }
        zaos.flush();
        zaos.closeArchiveEntry();
    }

    /**
     * Stores the file uncompressed and 4-byte aligned under name, taking its timestamp from the
     * file. The caller-given size and crc must match the file's bytes, which are copied until end
     * of file.
     */
    public static void append(ZipArchiveOutputStream zaos, File file, String name, long size, long crc) throws IOException {
        ZipArchiveEntry entry = new ZipArchiveEntry(file, name);
        entry.setAlignment(4);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(size);
        entry.setCrc(crc);
        zaos.putArchiveEntry(entry);
        InputStream is = new FileInputStream(file);
        int len;
        while ((len = is.read(buf)) >= 0) {
            zaos.write(buf, 0, len);
        }
        is.close();
        zaos.flush();
        zaos.closeArchiveEntry();
    }

    /**
     * The entry's method is never set, so the archive stream's default method applies. The comment
     * is attached only when non-null.
     */
    public static void append(ZipArchiveOutputStream zaos, File file, String name, String comment) throws IOException {
        ZipArchiveEntry patchEntry = new ZipArchiveEntry(file, name);
        if (comment != null) {
            patchEntry.setComment(comment);
        }
        zaos.putArchiveEntry(patchEntry);
        InputStream is = new FileInputStream(file);
        int len;
        while ((len = is.read(buf)) >= 0) {
            zaos.write(buf, 0, len);
        }
        is.close();
        zaos.flush();
        zaos.closeArchiveEntry();
    }

    /**
     * Java-serializes obj into a DEFLATED entry. The ObjectOutputStream is not closed because
     * closing it would also close zaos and end the archive.
     */
    public static void append(ZipArchiveOutputStream zaos, Object obj, String name) throws IOException {
        ZipEntry zipEntry = new ZipEntry(name);
        zipEntry.setMethod(ZipEntry.DEFLATED);
        ZipArchiveEntry zae = new ZipArchiveEntry(zipEntry);
        zaos.putArchiveEntry(zae);
        ObjectOutputStream oos = new ObjectOutputStream(zaos);
        oos.writeObject(obj);
        zaos.flush();
        zaos.closeArchiveEntry();
    }

    /**
     * Encodes the string as UTF-8 into a DEFLATED entry; an empty string gives an empty entry.
     */
    public static void append(ZipArchiveOutputStream zaos, String content, String name) throws IOException {
        ZipEntry zipEntry = new ZipEntry(name);
        zipEntry.setMethod(ZipEntry.DEFLATED);
        ZipArchiveEntry zae = new ZipArchiveEntry(zipEntry);
        zaos.putArchiveEntry(zae);
        zaos.write(content.getBytes("UTF-8"));
        zaos.flush();
        zaos.closeArchiveEntry();
    }

    /**
     * Copies zipSize bytes from raf's current position into outputFile, replacing its contents. It
     * leaves the raf pointer zipSize bytes further on. A short read throws, so zipSize must not
     * exceed the bytes left after the current position.
     */
    public static void copy(RandomAccessFile zipFile, long zipSize, File outputFile) throws IOException {
        OutputStream out = new FileOutputStream(outputFile);
        long remain = zipSize;
        while (remain > 0) {
            int toRead = 0;
            if (remain > buf.length) {
                toRead = buf.length;
            } else {
                toRead = (int) remain;
            }
            int len = zipFile.read(buf, 0, toRead);
            if (len != toRead) {
                throw new IllegalStateException(len + "!=" + toRead);
            }
            out.write(buf, 0, len);
            remain -= len;
        }
        out.close();
    }

    /**
     * Decompresses the entry and writes zipSize bytes at patchFile's current position. Each pass
     * asks for min(remain, buf.length) bytes and writes only what came back, so partial reads from
     * the inflater just take more passes.
     */
    public static void copy(ZipFile zipFile, ZipEntry zipEntry, long zipSize, RandomAccessFile patchFile) throws IOException {
        InputStream in = zipFile.getInputStream(zipEntry);
        long remain = zipSize;
        while (remain > 0) {
            int len = in.read(buf, 0, (int) Math.min(remain, buf.length));
            patchFile.write(buf, 0, len);
            remain -= len;
        }
        in.close();
    }

    /**
     * Copies the named entry by cloning its ZipArchiveEntry, so name, method, size and CRC carry
     * over. Data is inflated on read and compressed again on write, and STORED entries keep 4-byte
     * alignment. The name must exist in zipFile.
     */
    public static void copy(org.apache.commons.compress.archivers.zip.ZipFile zipFile, String name, ZipArchiveOutputStream zaos) throws IOException {
        ZipArchiveEntry entry = zipFile.getEntry(name);
        ZipArchiveEntry target = new ZipArchiveEntry(entry);
        if (entry.getMethod() == ZipEntry.STORED) {
            target.setAlignment(4);
        }
        zaos.putArchiveEntry(target);
        InputStream in = zipFile.getInputStream(entry);
        int len;
        while ((len = in.read(buf)) >= 0) {
            zaos.write(buf, 0, len);
        }
        in.close();
        zaos.flush();
        zaos.closeArchiveEntry();
    }

    /**
     * Re-adds the entry under newName, always DEFLATED whatever its original method. Apart from
     * the optional comment, no metadata of the source entry is carried over.
     */
    public static void copy(org.apache.commons.compress.archivers.zip.ZipFile zipFile, String oldName, ZipArchiveOutputStream zaos, String newName, String comment) throws IOException {
        ZipArchiveEntry entry = zipFile.getEntry(oldName);
        ZipEntry patchZipEntry = new ZipEntry(newName);
        patchZipEntry.setMethod(ZipEntry.DEFLATED);
        ZipArchiveEntry patchEntry = new ZipArchiveEntry(patchZipEntry);
        if (comment != null) {
            patchEntry.setComment(comment);
        }
        zaos.putArchiveEntry(patchEntry);
        InputStream is = zipFile.getInputStream(entry);
        int len;
        while ((len = is.read(buf)) >= 0) {
            zaos.write(buf, 0, len);
        }
        is.close();
        zaos.flush();
        zaos.closeArchiveEntry();
    }

    /**
     * Same bounded copy as the java.util.zip variant above, but it reads from a Commons Compress
     * archive.
     */
    public static void copy(org.apache.commons.compress.archivers.zip.ZipFile zipFile, ZipArchiveEntry zipEntry, long zipSize, RandomAccessFile patchFile) throws IOException {
        InputStream in = zipFile.getInputStream(zipEntry);
        long remain = zipSize;
        while (remain > 0) {
            int len = in.read(buf, 0, (int) Math.min(remain, buf.length));
            patchFile.write(buf, 0, len);
            remain -= len;
        }
        in.close();
    }

    /**
     * method true writes the entry STORED and 4-byte aligned, and false writes it DEFLATED. Only
     * targetName and this method come into the new entry; the source entry supplies just the data.
     */
    public static void copy(org.apache.commons.compress.archivers.zip.ZipFile zipFile, ZipArchiveEntry sourceZip, ZipArchiveOutputStream zaos, String targetName, boolean method) throws IOException {
        ZipEntry source = new ZipEntry(targetName);
        source.setMethod(method ? ZipEntry.STORED : ZipEntry.DEFLATED);
        ZipArchiveEntry target = new ZipArchiveEntry(source);
        if (method) {
            target.setAlignment(4);
        }
        zaos.putArchiveEntry(target);
        InputStream in = zipFile.getInputStream(sourceZip);
        int len;
        while ((len = in.read(buf)) >= 0) {
            zaos.write(buf, 0, len);
        }
        in.close();
        zaos.flush();
        zaos.closeArchiveEntry();
    }

    /**
     * Writes size bytes from raf's current position as one entry, STORED when stored is true and
     * DEFLATED otherwise. No alignment is set here, and short reads throw as in the other
     * size-bounded loops.
     */
    public static void copyToDiff(RandomAccessFile in, long size, String name, ZipArchiveOutputStream zaos, boolean stored) throws IOException {
        ZipEntry zipEntry = new ZipEntry(name);
        zipEntry.setMethod(stored ? ZipEntry.STORED : ZipEntry.DEFLATED);
        ZipArchiveEntry zae = new ZipArchiveEntry(zipEntry);
        zaos.putArchiveEntry(zae);
        while (size > 0) {
            int toRead;
            if (size > buf.length) {
                toRead = buf.length;
            } else {
                toRead = (int) size;
            }
            int len = in.read(buf, 0, toRead);
            if (len != toRead) {
                throw new IllegalStateException(len + "!=" + toRead);
            }
            zaos.write(buf, 0, len);
            size -= len;
        }
        zaos.flush();
        zaos.closeArchiveEntry();
    }

    /**
     * Concatenates the decompressed contents of the named entries into dest, in the set's
     * iteration order. It returns their Untitlies.produceInfo descriptors joined by "|". For
     * example, entries a and b give "m,s,c,a,0,0|m,s,c,b,0,0". Every name must exist in the
     * archive.
     */
    public static String extract(org.apache.commons.compress.archivers.zip.ZipFile patchFile, Set<String> names, File dest) throws IOException {
        mkdir(dest.getParentFile());
        FileOutputStream fos = new FileOutputStream(dest);
        ZipArchiveEntry entry;
        InputStream is;
        int len;
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            entry = patchFile.getEntry(name);
            is = patchFile.getInputStream(entry);
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            is.close();
            if (sb.length() > 0) {
                sb.append("|");
            }
            sb.append(Untitlies.produceInfo(entry, null));
        }
        fos.flush();
        fos.close();
        return sb.toString();
    }

    /**
     * Copies up to size bytes starting at raf_offset into dest. Because of the do-while, a size of
     * 0 still makes one zero-length read before stopping.
     */
    public static void extract(RandomAccessFile raf, long raf_offset, long size, File dest) throws IOException {
        mkdir(dest.getParentFile());
        raf.seek(raf_offset);
        FileOutputStream fos = new FileOutputStream(dest);
        long extract = size;
        do {
            long sliceSize = extract > buf.length ? buf.length : extract;
            // Only the bytes actually read are written, and copying stops at end of file.
            int len = raf.read(buf, 0, (int) sliceSize);
            if (len < 0) {
                break;
            }
            fos.write(buf, 0, len);
            extract -= len;
        } while (extract > 0);
        fos.flush();
        fos.close();
    }

    /**
     * Decompresses one entry to dest, creating missing parent directories and replacing any
     * existing file.
     */
    public static void extract(ZipFile source, ZipEntry sourceZip, File dest) throws IOException {
        mkdir(dest.getParentFile());
        InputStream is = source.getInputStream(sourceZip);
        FileOutputStream fos = new FileOutputStream(dest);
        int len;
        while ((len = is.read(buf)) > 0) {
            fos.write(buf, 0, len);
        }
        fos.flush();
        fos.close();
        is.close();
    }

    public static void extract(org.apache.commons.compress.archivers.zip.ZipFile source, File dest) throws IOException {
        extract(source, dest, false);
    }

    /**
     * Unpacks every entry under dest. When raw is true, entry bytes are written as stored in the
     * archive, without decompressing.
     */
    public static void extract(org.apache.commons.compress.archivers.zip.ZipFile source, File dest, boolean raw) throws IOException {
        Enumeration<ZipArchiveEntry> entries = source.getEntries();
        while (entries.hasMoreElements()) {
            ZipArchiveEntry zae = entries.nextElement();
            String name = zae.getName();
            File file = new File(name);
            File file1 = new File(dest, file.getPath());
            // Runs before anything is created for the entry. A name such as ../x that resolves
            // outside dest throws IOException and ends the loop, while entries already written
            // stay on disk.
            checkInside(dest, file1, name);
            if (zae.isDirectory()) {
                mkdir(file1);
                continue;
            }
            extract(source, zae, file1, raw);
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. Path.startsWith matches whole
     * name elements, so /out2 does not count as inside /out.
     */
    private static void checkInside(File dest, File target, String name) throws IOException {
        File base = new File(dest, ".").getCanonicalFile();
        if (!target.getCanonicalFile().toPath().startsWith(base.toPath())) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
    }

    public static void extract(org.apache.commons.compress.archivers.zip.ZipFile source, ZipArchiveEntry sourceZip, File dest) throws IOException {
        extract(source, sourceZip, dest, false);
    }

    public static void extract(org.apache.commons.compress.archivers.zip.ZipFile source, ZipArchiveEntry sourceZip, File dest, boolean raw) throws IOException {
        mkdir(dest.getParentFile());
        // The raw stream gives the entry's compressed bytes unchanged; the other stream inflates
        // them.
        InputStream is = raw ? source.getRawInputStream(sourceZip) : source.getInputStream(sourceZip);
        FileOutputStream fos = new FileOutputStream(dest);
        int len;
        while ((len = is.read(buf)) > 0) {
            fos.write(buf, 0, len);
        }
        fos.flush();
        fos.close();
        is.close();
    }

    /**
     * Concatenates the files into dest in the set's iteration order, replacing any existing dest.
     */
    public static void merge(Set<File> sources, File dest) throws IOException {
        mkdir(dest.getParentFile());
        FileOutputStream fos = new FileOutputStream(dest);
        for (File file : sources) {
            InputStream is = new FileInputStream(file);
            int len;
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            is.close();
        }
        fos.flush();
        fos.close();
    }

    /**
     * Creates dir and any missing ancestors, parents first. A null or empty path, as for a
     * relative file with no parent, is ignored. mkdir's result is not checked, so an existing
     * directory passes silently.
     */
    private static void mkdir(File dir) {
        if (dir == null || "".equals(dir.getPath())) {
            return;
        }
        File parent = dir.getParentFile();
        if (parent != null && !parent.exists()) {
            mkdir(parent);
        }
        dir.mkdir();
    }
}
