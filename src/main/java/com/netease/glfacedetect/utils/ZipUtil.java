package com.netease.glfacedetect.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件总工具类
 * <p>
 * 提供 zip（压缩） 和 unZip（解压缩） 方法二个主要方法
 * 可以对文件和文件夹进行级联压缩（递归）
 */
public class ZipUtil
{
    /**
     * 压缩文件或者文件夹，可以对文件和文件夹进行级联压缩（递归）
     *
     * @param sourcePath 源文件或文件夹的路径
     * @param targetPath
     * @throws Exception
     */
    public static void zip(String sourcePath, String targetPath) throws Exception
    {
        // The target file is created or overwritten before any source is read.
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetPath)));
        // The stream is closed even if zipFiles throws.
        try
        {
            zipFiles(sourcePath, out);
            out.finish();
        }
        finally
        {
            // 这里一定要关闭，否则缓冲中的内容不会完整写入
            out.close();
        }
    }


    public static void zip(Collection<String> list, String targetPath) throws Exception
    {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetPath)));
        // Each path becomes top-level entries named by its file name, so two sources with the same
        // name produce duplicate entry names.
        for (String f : list)
        {
            zipFiles(f, out);
        }
        out.finish();
        // 这里一定要关闭，否则缓冲中的内容不会完整写入
        out.close();
    }


    /**
     * @param path        - 源文件或文件夹
     * @param zipOut      - 压缩文件的输出流
     * @throws Exception
     */
    private static void zipFiles(String path, ZipOutputStream zipOut) throws Exception
    {
        zipFiles(path, null, zipOut);
    }


    /**
     * @param path        - 源文件或文件夹
     * @param prefix      - 条目名前缀，源路径本身为null
     * @param zipOut      - 压缩文件的输出流
     * @throws Exception
     */
    private static void zipFiles(String path, String prefix, ZipOutputStream zipOut) throws Exception
    {
        // 第一步 对path路径进行判断 是 文件/文件夹

        if (zipOut == null)
        {
            return;
        }

        File f = new File(path);
        // Entry names are relative to the source folder, so files in subfolders keep their folder
        // path.
        if (f.isFile())
        {
            // 当前这个file是文件
            ZipEntry entry = new ZipEntry((prefix == null ? "" : prefix) + f.getName());
            // 读取要被压缩的文件
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(f));
            // The entry must be opened before any bytes are written to zipOut.
            zipOut.putNextEntry(entry);

            byte[] b = new byte[4096];
            int data;
            while ((data = in.read(b)) != -1)
            {
                zipOut.write(b, 0, data);
            }
            zipOut.closeEntry();
            // If reading throws, this input stream is left open.
            in.close();
        }
        else
        {
            // 当前是 文件夹，全部压缩进去
            String[] files = f.list();

            // 第二步 空文件夹单独写入一个以分隔符结尾的条目
            if (files.length <= 0)
            {
                // An empty folder is written as an entry ending in the separator, so it survives
                // unzip as a directory. The name is relative to the source folder.
                zipOut.putNextEntry(new ZipEntry((prefix == null ? "" : prefix) + f.getName() + "/"));
                zipOut.closeEntry();
            }

            // Recursion visits every child path, and a missing path reaches this branch as well.
            for (int i = 0; i < files.length; i++)
            {
                zipFiles(path + File.separator + files[i], prefix == null ? "" : prefix + f.getName() + "/", zipOut);
            }
        }
    }


    /**
     * 解压缩文件到目录targetDir
     *
     * @param zipPath   源压缩文件
     * @param targetDir 本地目录
     * @throws Exception
     */
    public static void unZip(String zipPath, String targetDir) throws Exception
    {
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
        try
        {
            ZipEntry entry = null;
            // 获取对应压缩包的文件内的条目
            while ((entry = in.getNextEntry()) != null)
            {
                String filename = entry.getName();
                // 利用isDirectory()判断对应条目 是 文件/文件夹
                if (entry.isDirectory())
                {
                    // Removes the trailing '/' that marks a directory entry, e.g. "a/b/" becomes
                    // "a/b".
                    filename = filename.substring(0, filename.length() - 1);
                    File file = new File(targetDir + File.separator + filename);
                    // 跳过会落到目标目录之外的条目
                    if (!isInsideDir(targetDir, file))
                    {
                        continue;
                    }
                    // 创建多级目录
                    file.mkdirs();
                    continue;
                }
                File targetFile = new File(targetDir + File.separator + filename);
                // 跳过会落到目标目录之外的条目
                if (!isInsideDir(targetDir, targetFile))
                {
                    continue;
                }
                // Parent folders are created for entries that have no separate directory entry
                // before them.
                if (!targetFile.getParentFile().exists())
                { // 相对路径可能多级，可能需要创建父目录.
                    targetFile.getParentFile().mkdirs();
                }
                targetFile.createNewFile();
                // 将压缩文件内容写入到这个文件中
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile));
                try
                {
                    int len;
                    byte[] buf = new byte[1024];
                    // in.read stops at the end of the current entry, not at the end of the archive.
                    while ((len = in.read(buf)) != -1)
                    {
                        out.write(buf, 0, len);
                        out.flush();
                    }
                }
                finally
                {
                    // The output stream is closed even if a write throws.
                    out.close();
                }
            }
        }
        finally
        {
            // 将zip输入流关闭掉
            in.close();
        }
    }


    /**
     * 判断文件规范化后的路径是否位于目录dir之内
     */
    private static boolean isInsideDir(String dir, File file) throws Exception
    {
        // Canonical paths resolve ".." and symlinks before the comparison.
        String base = new File(dir).getCanonicalPath();
        String path = file.getCanonicalPath();
        // Appending the separator stops a sibling such as "/data/outX" from matching the base
        // "/data/out".
        return path.equals(base) || path.startsWith(base + File.separator);
    }
}
