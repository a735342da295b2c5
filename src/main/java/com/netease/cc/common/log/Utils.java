/*
 * File helpers for the logging code: recreating a file at a path, deleting directory contents
 * through a filter, zipping a directory through the same kind of filter, and rendering stack
 * traces. getLogZip first truncates the target through getFileFromPath, then walks the tree with
 * zip. zip hands folders to zipDirectory and files to zipFile, and each returns whether anything
 * was written, so the top level can report an empty result.
 */
package com.netease.cc.common.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 工具类
 * <p>
 */
public class Utils {

    private static final String TAG = "CLog-Utils";

    /**
     * 根据文件路径返回文件，已存在的文件会被删除后重新创建
     * 
     * @return path为空时返回null
     */
    public static File getFileFromPath(String path) {
        if (path == null || path.isEmpty()) {
            android.util.Log.e("Error", "The path of file is Null.");
            return null;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        // With no parent (a bare name), nothing is created or deleted and the File is still
        // returned; otherwise missing parents are made and any old file is replaced by an empty
        // one, with only createNewFile failures logged.
        if (dir != null) {
            if (!(dir.exists())) {
                dir.mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                android.util.Log.e("Error", "createNewFile failed.", e);
            }
        }
        return file;
    }

    /**
     * 删除指定文件夹下被选中的文件
     * 
     * @param file 文件夹
     * @param selectable 文件筛选器，为null时删除所有文件
     * @throws IOException 文件不存在或不是可读的文件夹
     */
    public static void deleteContents(File file, Selectable<File> selectable) throws IOException {
        if (!file.exists()) {
            throw new IOException("file is not existed: " + file);
        }
        File[] files = file.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + file);
        }
        for (File child : files) {
            // A selected directory is recursed into with the same filter but is never removed
            // itself; only plain files are deleted, and their delete results are ignored.
            if (selectable == null || selectable.select(child)) {
                if (child.isDirectory()) {
                    deleteContents(child, selectable);
                } else {
                    child.delete();
                }
            }
        }
    }

    /**
     * 删除指定文件夹下的所有文件
     * 
     * @param file 文件夹
     */
    public static void deleteContents(File file) throws IOException {
        deleteContents(file, null);
    }

    /**
     * 删除指定文件
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * 把指定目录下的文件打包到指定路径
     * 
     * @param path 目录
     * @param zipPath 压缩包路径
     * @return 是否打包成功
     */
    static boolean getLogZip(String path, String zipPath, Selectable<File> selectable)
            throws IOException {
        // Creates or truncates the zip file; this returns null only for a null or empty path.
        if (getFileFromPath(zipPath) == null) {
            return false;
        }
        // 要被压缩的文件夹
        File folderToZip = new File(path);
        // 压缩包的输出流
        FileOutputStream fos = new FileOutputStream(zipPath);
        ZipOutputStream zos = new ZipOutputStream(fos);
        // 是否有文件写入压缩包
        boolean isSuccess;
        try {
            // Starting with an empty prefix makes the root folder's name the first path level:
            // a.log inside folder logs is stored as logs + File.separator + a.log.
            isSuccess = zip(folderToZip, "", zos, selectable);
            // If nothing was written only the file handle is closed, and the empty zip file is
            // still left on disk.
            if (isSuccess) {
                zos.finish();
                zos.close();
            }
        } finally {
            fos.close();
        }
        return isSuccess;
    }

    /**
     * 把指定路径下的文件写入OutputStream输出流
     */
    private static boolean zip(File fileToZip, String fileName, ZipOutputStream zos,
            Selectable<File> selectable) {
        // selectable is called without a null check, so callers must pass a filter; it is asked
        // about the root folder too, and rejecting the root makes the whole archive report false.
        if (!fileToZip.exists() || !selectable.select(fileToZip)) {
            return false;
        }
        if (fileToZip.isDirectory()) {
            return zipDirectory(fileToZip, fileName, zos, selectable);
        } else {
            return zipFile(fileToZip, fileName, zos);
        }
    }

    /**
     * 把文件夹写入OutputStream输出流
     */
    private static boolean zipDirectory(File folder, String fileName, ZipOutputStream zos,
            Selectable<File> selectable) {
        if (!folder.exists()) {
            return false;
        }
        File[] fileList = folder.listFiles();
        boolean writed = false;
        if (fileList == null) {
            return false;
        }
        for (int i = 0; i < fileList.length; i++) {
            // Every child is tried even after a failure, and the folder counts as written if at
            // least one descendant was.
            boolean isSuccess = zip(fileList[i], fileName + folder.getName() + File.separator, zos,
                    selectable);
            if (isSuccess) {
                writed = true;
            }
        }
        return writed;
    }

    /**
     * 把文件写入OutputStream输出流
     */
    private static boolean zipFile(File file, String fileName, ZipOutputStream zos) {
        // 压缩文件
        boolean success;
        try {
            // The entry name is the accumulated folder prefix plus the file's own name.
            ZipEntry ze = new ZipEntry(fileName + file.getName());
            FileInputStream fis = new FileInputStream(file);
            try {
                zos.putNextEntry(ze);
                write(fis, zos);
            } finally {
                // If writing fails, the entry is left open, and the method returns false.
                fis.close();
            }
            // closeEntry runs only after a full copy; any IOException from opening, putting or
            // copying is caught, printed and reported as false.
            zos.closeEntry();
            success = true;
        } catch (IOException e) {
            System.out.println(e.toString());
            success = false;
        }
        return success;
    }

    /**
     * 把InputStream输入流中的数据写入OutputStream输出流
     */
    private static void write(InputStream is, OutputStream os) throws IOException {
        // Copies in 100,000-byte chunks until read returns -1, writing only the bytes actually
        // read each time.
        byte[] block = new byte[100000];
        int length;
        while ((length = is.read(block)) != -1) {
            os.write(block, 0, length);
        }
    }

    /**
     * 打印stack trace
     *
     * @param tr 异常
     * @return 打印结果
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        // 异常链中含有UnknownHostException时不输出堆栈
        Throwable t = tr;
        // Walks the whole cause chain, and an UnknownHostException anywhere in it yields an empty
        // string, as a null argument does.
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        // Otherwise the full printStackTrace text, causes included, is captured into a string.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
