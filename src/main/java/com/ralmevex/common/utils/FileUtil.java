/*
 * Collects static helpers for an Android app's file work: MD5 hashes of strings, byte arrays,
 * files and whole directory trees, recursive deletion, zip extraction, whole-file reads and
 * writes, copying, size formatting and MIME lookup. All hashing goes through getFileMessageDigest
 * and toHexString. A directory's hash is the sum of its files' digests, taken as unsigned
 * BigIntegers and padded to at least 32 hex characters. Most methods report failure through a
 * return value (null, empty string, -1, -2 or false) and print the stack trace rather than
 * throwing. unZipFolder instead lets I/O errors propagate after closing its streams. The class
 * holds no mutable state, only constants and the log tag.
 */
package com.ralmevex.common.utils;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
    private static final String TAG = "FileUtil";

    public static final String PATH_GAME = "game";
    public static final String PATH_GAME_PACKAGE = "package";
    public static final String PATH_GAME_ZIP = "zip";

    /**
     * Returns the middle 16 characters of the 32-character lowercase hex MD5 of the bytes.
     * substring(8, 24) keeps hex positions 8 to 23. It returns null only if the MD5 algorithm is
     * unavailable.
     */
    public static String getText16MD5(byte[] data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(data);
            String md5Str = toHexString(digest).toLowerCase();

            // The 16 bytes of an MD5 digest always become exactly 32 hex chars here, so the
            // indices are always in range.
            return md5Str.substring(8, 24);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The string is encoded with the platform default charset before hashing, so the same text can
     * hash differently where that default differs. A null argument fails with a
     * NullPointerException; it does not return null.
     */
    public static String getTextMD5(String data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(data.getBytes());
            String md5Str = toHexString(digest).toLowerCase();

            return md5Str;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Derives the 16-character form from the full hash. The length check turns the null from a
     * missing MD5 algorithm into a null result instead of an exception.
     */
    public static String getTextMD5_16(String data) {
        String md5Text = getTextMD5(data);
        if (null != md5Text && md5Text.length() > 30) {
            return md5Text.substring(8, 24);
        }

        return null;
    }

    /**
     * Returns "" for an empty path or a path that does not exist. A regular file gets its plain
     * 32-char MD5. A directory gets the aggregate hash built by getDirectionMD5.
     */
    public static String getFileMD5(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            LogUtil.w(TAG, "the file path is empty");
            return "";
        }

        File file = new File(filePath);
        if (file.exists()) {
            if (file.isFile()) {
                return getPureFileMD5(file);
            } else {
                return getDirectionMD5(file);
            }
        } else {
            return "";
        }
    }

    /**
     * Same dispatch as the String overload, starting from a File; a null File yields "".
     */
    public static String getFileMD5(File file) {
        if (file == null) {
            return "";
        }

        if (file.exists()) {
            if (file.isFile()) {
                return getPureFileMD5(file);
            } else {
                return getDirectionMD5(file);
            }
        } else {
            return "";
        }
    }

    /**
     * Turns the summed digest into hex and left-pads it with zeros to 32 characters. For example,
     * "abc" (3 chars) gets 29 zeros in front. A sum above 128 bits yields more than 32 characters
     * and is returned unpadded. An empty tree sums to zero and yields 32 zeros.
     */
    private static String getDirectionMD5(File file) {
        BigInteger bi = getDirectionMD5WithBigInteger(file);

        String hexStr = bi.toString(16);
        int nLen = hexStr.length();

        // MD5 value is 32 hex chars, which is 16 bytes
        if (nLen < 32) {
            int nDiff = 32 - nLen;
            StringBuilder stringBuilder = new StringBuilder();
            for (; nDiff > 0; nDiff--)
                stringBuilder.append(0);

            hexStr = stringBuilder.append(hexStr).toString();
        }

        return hexStr;
    }

    /**
     *
     * @param file
     * @return Return BigInteger Object of file
     */
    private static BigInteger getDirectionMD5WithBigInteger(File file) {
        // Recursively sums the unsigned value of every regular file's MD5 below the directory.
        // Addition is order-independent, so the order listFiles returns does not affect the
        // result.
        if (file == null)
            return BigInteger.ZERO;

        File[] files = file.listFiles();
        // listFiles returns null for a non-directory or an I/O error. That case, like an empty
        // directory, adds zero to any enclosing sum.
        if ((files == null) || files.length == 0) {
            LogUtil.w(TAG, "the game files is null!");
            return BigInteger.ZERO;
        }

        BigInteger bi = BigInteger.ZERO;
        for (File f : files) {
            if (f.isFile()) {
                bi = bi.add(getFileMD5WithBigInteger(f));
            } else {
                bi = bi.add(getDirectionMD5WithBigInteger(f));
            }
        }

        return bi;
    }

    /**
     * A file whose digest could not be computed contributes zero rather than failing the whole
     * directory hash.
     */
    private static BigInteger getFileMD5WithBigInteger(File file) {
        BigInteger bi = BigInteger.ZERO;
        byte[]     buffer = getFileMessageDigest(file);
        if (buffer != null) {
            // Signum 1 makes the digest bytes an unsigned magnitude, so a leading byte of 0x80 or
            // more cannot make the value negative.
            bi = new BigInteger(1, buffer);
        }

        return bi;
    }

    private static String getPureFileMD5(File file) {
        if (file == null)
            return "";

        byte[] buffer = getFileMessageDigest(file);
        if (buffer == null)
            return "";

        // Yields 32 lowercase hex characters for a 16-byte MD5 digest.
        return toHexString(buffer);
    }

    /**
     * Writes each byte as two lowercase hex digits.
     */
    private static String toHexString(byte[] md5Bytes) {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xFF stops sign extension: byte -1 becomes 255, giving "ff" instead of
            // "ffffffff".
            String s = Integer.toHexString((0x000000FF & md5Bytes[i]));
            // Single-digit values get a leading zero so each byte takes two characters; byte 10
            // gives "a", padded to "0a".
            if (s.length() == 1) {
                s = "0" + s;
            }
            result.append(s);
        }

        return result.toString();
    }

    /**
     * @param file
     * @return File's MD5 digest bytes
     */
    private static byte[] getFileMessageDigest(File file) {
        // Returns null for a missing file, a directory, or any exception while reading; callers
        // treat null as "no digest".
        if (file == null || !file.exists() || !file.isFile())
            return null;

        byte[] digest = null;
        BufferedInputStream in = null;


        try {
            // Streams the file in 4 KB chunks, so memory use does not grow with file size.
            byte[] buffer = new byte[4096];
            int len;
            MessageDigest messageDigest= MessageDigest.getInstance("MD5");
            in = new BufferedInputStream(new FileInputStream(file));
            while ((len = in.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
            digest = messageDigest.digest();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the stream is closed even when read throws.
            closeSafely(in);
        }

        return digest;
    }

    /**
     * Deletes a directory tree, or a single file, given its path string; an empty path does
     * nothing.
     */
    public static void deleteDirection(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }

        File dir = new File(dirPath);
        deleteDirWithFile(dir);
    }

    /**
     * Depth-first removal: children are deleted before the directory itself, because File.delete
     * fails on a non-empty directory. Deletion failures are ignored, so some entries may remain
     * afterward.
     */
    public static void deleteDirWithFile(File dir) {
        if (dir == null || !dir.exists())
            return;

        if (dir.isDirectory()) {
            File[] files = dir.listFiles();

            if (null != files) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    } else if (file.isDirectory()) {
                        deleteDirWithFile(file); // 递规的方式删除文件夹
                    }
                }
            }
        }

        // delete this directory
        dir.delete();
    }

    /**
     * Treats an empty path or an already missing file as success; false comes only from a failed
     * delete.
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return true;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }

        return file.delete();
    }

    /**
     * Extracts the zip file into the destination directory.
     *
     * @throws Exception
     */
    public static String unZipFolder(String zipFilePath, String destFilePath) throws Exception {
        // The destination must already exist; the method does not create it and throws a
        // RuntimeException when it is missing.
        File destFile = new File(destFilePath);
        if (!destFile.exists() && !destFile.isDirectory()) {
            throw new RuntimeException("the out path " + destFilePath + " doesn't existed or isn't directory");
        }

        ZipInputStream zipInputStream = null;
        try {
            // The 16 KB buffer is reused for every entry.
            byte[] buffer = new byte[1024 * 16];
            zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)));

            while (true) {
                // Each getNextEntry call moves the stream to the next entry's data; null means the
                // archive is exhausted.
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                if (null == zipEntry) {
                    break;
                }

                String strEntry = zipEntry.getName();
                File entryFile = new File(destFile, strEntry);

                // skip entries that would land outside the destination directory
                if (!entryFile.getCanonicalPath().startsWith(destFile.getCanonicalPath() + File.separator)) {
                    LogUtil.w(TAG, "unZipFolder skip entry outside the out path: " + strEntry);
                    continue;
                }

                if (zipEntry.isDirectory()) {
                    // mkdirs returns false when the folder already exists too, so this debug log
                    // does not necessarily mean a failure.
                    if (!entryFile.mkdirs()) {
                        LogUtil.d(TAG, "unZipFolder create folder failed!");
                    }
                    continue;
                }

                OutputStream outputStream = null;
                try {
                    // Missing parent folders are created here, so a file entry that comes before
                    // its directory entry still extracts.
                    File parentFile = entryFile.getParentFile();
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    // Any existing file at the entry path is overwritten.
                    outputStream = new BufferedOutputStream(new FileOutputStream(entryFile), 32 * 1024);

                    int nCount;
                    // read returns -1 at the end of the current entry, not the end of the archive,
                    // so the loop copies exactly one entry.
                    while ((nCount = zipInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, nCount);
                    }
                    outputStream.flush();
                } finally {
                    // Each entry's output stream is closed before the next entry starts, even if
                    // writing throws.
                    closeSafely(outputStream);
                }
            }
        } finally {
            closeSafely(zipInputStream);
        }

        // Returns the absolute destination path.
        return destFile.getAbsolutePath();
    }

    /**
     * 通过path获取文件的mime类型，例如a.mp4，返回video/mp4
     * @param path
     * @return
     */
    public static String getMimeType(String path) {
        // The extension is read from a URL-style string, so characters that are not valid in a URL
        // may yield an empty extension. An unknown extension makes the lookup return null.
        String extension_name = MimeTypeMap.getFileExtensionFromUrl(path);

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension_name);
    }

    /**
     * 安全关闭IO流
     * @param closeable
     */
    public static void closeSafely(Closeable closeable) {
        // A null argument is ignored. Close errors are printed, not rethrown, so this can sit in
        // finally blocks without hiding the original exception.
        if (null != closeable) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从文本文件到byte[]
     **/
    public static byte[] readByteFormFile(String fileDir, String fileName) {
        byte[] result = null;
        FileInputStream fin = null;

        try {
            // The two arguments are concatenated with no separator, so fileDir must already end
            // with one; for example, "dir/" plus "a.txt" reads "dir/a.txt".
            fin = new FileInputStream(fileDir + fileName);
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            byte[] buff = new byte[1024]; //buff用于存放循环读取的临时数据
            int rc;
            while ((rc = fin.read(buff)) != -1) {
                swapStream.write(buff, 0, rc);
            }
            swapStream.close();
            result = swapStream.toByteArray(); //result为转换之后的结果
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null if the file could not be opened or read.
        return result;
    }

    /**
     * Reads the whole file into memory and decodes it as UTF-8. It returns null if reading fails.
     * A partly failed read also returns null, since in_b is assigned only after the loop finishes.
     */
    public static String readTextFromFile(File file) {
        String result = null;
        FileInputStream fin = null;
        byte[] in_b = null;

        try {
            fin = new FileInputStream(file);
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            byte[] buff = new byte[1024]; //buff用于存放循环读取的临时数据
            int rc = 0;

            while ((rc = fin.read(buff)) != -1) {
                swapStream.write(buff, 0, rc);
            }

            swapStream.close();
            in_b = swapStream.toByteArray(); //in_b为转换之后的结果
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            if (in_b != null) {
                // Both branches decode as UTF-8; the version check chooses between the Charset
                // constant and the charset-name overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    result = new String(in_b, StandardCharsets.UTF_8);
                } else {
                    result = new String(in_b, "UTF-8");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns a File for the empty path instead of passing an empty or null name to the
     * constructor.
     */
    public static File getSafeFileObj(String fileName) {
        if (TextUtils.isEmpty(fileName))
            return new File("");

        return new File(fileName);
    }

    /**
     * Returns 0 on success and -1 on any IOException. An existing destination is overwritten.
     */
    public static int copy(File src, File dest) {
        FileInputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);

            byte[] buf = new byte[1024];
            int len;
            // The loop ends when read returns -1; the > 0 test covers that.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Both streams are closed in finally, whether or not the copy succeeded.
            FileUtil.closeSafely(in);
            FileUtil.closeSafely(out);
        }
        return 0;
    }

    /**
     * Returns the size in bytes from the file channel. It returns -1 when the path is missing or
     * not a regular file, and -2 when opening or sizing throws an IOException. The elapsed time in
     * milliseconds is logged at debug level.
     */
    public static long getFileLength(String path) {
        long nTime = System.currentTimeMillis();
        FileChannel fc = null;
        long result = -1;
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                fc = new FileInputStream(file).getChannel();
                result = fc.size();
            }
        } catch (IOException e) {
            result = -2;
        } finally {
            if (null != fc) {
                try {
                    // Closing the channel obtained from the FileInputStream also closes that
                    // stream.
                    fc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.d(TAG, "getFileLength take times: " + (System.currentTimeMillis() - nTime));

        return result;
    }

    /**
     * Overwrites the file with the text in the platform default charset. It returns false on any
     * exception, including a null data argument.
     */
    public static boolean writeFile(File file, String data) {
        boolean result = true;
        FileWriter fw = null;
        try {
            fw = new FileWriter(file);
            fw.write(data, 0, data.length());
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (null != fw) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Byte-array variant: overwrites the file with the array and returns false on any exception.
     */
    public static boolean writeFile(File file, byte[] data) {
        boolean result = true;
        FileOutputStream fw = null;
        try {
            fw = new FileOutputStream(file);
            fw.write(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (null != fw) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Returns a fresh MD5 instance for incremental hashing, or null if MD5 is unavailable.
     */
    public static MessageDigest getMessageDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Finishes the given digest and returns its hex form, or "" for null. MessageDigest.digest
     * also resets the instance, so a second call hashes empty input.
     */
    public static String digest(MessageDigest sha1) {
        if (sha1 != null) {
            return toHexString(sha1.digest());
        }

        return "";
    }

    /**
     * Swallows every Throwable from close, but an object that is not Closeable raises
     * IllegalArgumentException.
     */
    public static void closeQuietly(final Object obj) {
        if (obj == null) return;

        if (obj instanceof Closeable) {
            try {
                ((Closeable) obj).close();
            } catch (final Throwable e) {

            }
        } else {
            throw new IllegalArgumentException("obj: " + obj + " cannot be closed.");
        }
    }

    /**
     * Binary units, one decimal place. For example, 1536 gives 1.5KB, 1048576 gives 1.0MB and
     * 5368709120 gives 5.0GB. Sizes under 1 KB still show in KB (512 gives 0.5KB). Sizes of 1 TB
     * or more fall through every branch and return "".
     */
    public static String getFormatStr(long fileSize) {
        String result = "";
        DecimalFormat fnum = new DecimalFormat("##0.0");
        if (fileSize < 1048576) {
            result = fnum.format(fileSize / 1024f) + "KB";
        } else if (fileSize < 1073741824) {
            result = fnum.format(fileSize / 1024f / 1024f) + "MB";
        } else if (fileSize < 1099511627776l) {
            result = fnum.format(fileSize / 1024f / 1024f / 1024f) + "GB";
        }

        return result;
    }

    /**
     * A null path makes the File constructor throw; the catch turns that into false.
     */
    public static boolean fileIsExists(String sFile) {
        try {
            File f = new File(sFile);
            if (!f.exists()) {
                return false;
            }
        } catch(Exception e) {
            return false;
        }
        return true;
    }
}
