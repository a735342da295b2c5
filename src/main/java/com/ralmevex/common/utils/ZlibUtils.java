package com.ralmevex.common.utils;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/*
 zlib压缩解压算法
 */
public class ZlibUtils {
    private static final String TAG = "ZlibUtils";

    /**
     * Shared between zip and unZip: unZip sizes its output from the length the last zip read.
     */
    static int resLen = 100 * 1024 * 1024;

    /**
     * 对byte[]进行压缩
     */
    public static byte[] compressfile(byte[] tmp, int level, int len) throws RuntimeException {
        // Output capacity is len plus zlib's worst case overhead, so data that does not shrink
        // still fits, and compression stops once that many bytes are written.
        len += (len >> 12) + (len >> 14) + (len >> 25) + 13;
        byte[] res = new byte[len];

        ZStream zstream = new ZStream();

        //deflateInit初始化
        int err = zstream.deflateInit(level);
        CHECK_ERR(zstream, err, "deflateInit");

        zstream.next_in = tmp;
        zstream.next_in_index = 0;
        zstream.next_out = res;
        zstream.next_out_index = 0;

        while (zstream.total_in != tmp.length && zstream.total_out < len) {
            // One byte in and one byte out per call, so each deflate step moves at most a single
            // byte.
            zstream.avail_out = 1;
            zstream.avail_in = 1;

            //deflate压缩
            err = zstream.deflate(JZlib.Z_NO_FLUSH);
            CHECK_ERR(zstream, err, "deflate");
        }
        LogUtil.d(TAG, "压缩前--" + zstream.total_in + "字节");

        // Z_FINISH drains the pending output until the stream end marker; any other non-OK result
        // throws.
        while (true) {
            zstream.avail_out = 1;

            err = zstream.deflate(JZlib.Z_FINISH);
            if (err == JZlib.Z_STREAM_END) {
                break;
            }

            CHECK_ERR(zstream, err, "deflate");
        }
        LogUtil.d(TAG, "压缩后--" + zstream.total_out + "字节");
        //deflateEnd结束
        err = zstream.deflateEnd();
        CHECK_ERR(zstream, err, "deflateEnd");

        // Trims the buffer to the bytes actually produced.
        len = (int) zstream.total_out;

        byte[] rs = new byte[len];
        System.arraycopy(res, 0, rs, 0, len);

        return rs;
    }

    /**
     * 对byte[]进行解压
     */
    public static byte[] uncompressfile(byte[] tmp, int len) throws RuntimeException {
        byte[] res = new byte[len];

        ZStream zstream = new ZStream();

        //inflateInit初始化
        int err = zstream.inflateInit();
        CHECK_ERR(zstream, err, "inflateInit");

        zstream.next_in = tmp;
        zstream.next_in_index = 0;
        zstream.next_out = res;
        zstream.next_out_index = 0;

        // Output stops at len bytes; input is read up to its own length.
        while (zstream.total_out < len && zstream.total_in < tmp.length) {
            zstream.avail_out = 1;
            zstream.avail_in = 1;

            //inflate解压
            err = zstream.inflate(JZlib.Z_NO_FLUSH);
            // Stream end is the normal finish and not an error.
            if (err == JZlib.Z_STREAM_END) {
                break;
            }

            CHECK_ERR(zstream, err, "inflate");
        }
        LogUtil.d(TAG, "解压缩前--" + zstream.total_in + "字节");
        LogUtil.d(TAG, "解压缩后--" + zstream.total_out + "字节");

        //inflateEnd结束
        err = zstream.inflateEnd();
        CHECK_ERR(zstream, err, "inflateEnd");

        len = (int) zstream.total_out;

        byte[] rs = new byte[len];
        System.arraycopy(res, 0, rs, 0, len);

        return rs;
    }

    /**
     * Any result other than Z_OK throws an unchecked exception after logging the zlib message.
     */
    static void CHECK_ERR(ZStream z, int err, String msg) throws RuntimeException {
        if (err != JZlib.Z_OK) {
            if (z.msg != null) LogUtil.d(TAG, z.msg + " ");
            LogUtil.d(TAG, msg + " error: " + err);
            throw new RuntimeException("ZLIB Error");
        }
    }

    /**
     * 对File进行zlib压缩
     *
     * @param inputFile       待压缩文件
     * @param outputFile      压缩后的文件
     * @param zlibCompressLel 压缩级别
     */
    static void zip(File inputFile, File outputFile, int zlibCompressLel) {
        if (!inputFile.exists()) {
            return;
        }
        // mkdir creates only one level; a missing grandparent leaves the directory absent and
        // opening the output fails.
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdir();
        }
        try {
            FileInputStream fis = new FileInputStream(inputFile);
            FileOutputStream fos = new FileOutputStream(outputFile);

            // available() is taken as the whole file size and is stored for a later unZip.
            resLen = fis.available();
            byte[] files = new byte[resLen];
            fis.read(files);

            byte[] buffers = compressfile(files, zlibCompressLel, resLen);

            fos.write(buffers, 0, buffers.length);
            fis.close();
            fos.close();
            LogUtil.d(TAG, "压缩完毕！" + inputFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对File进行zlib解压缩
     *
     * @param inputFile  待解压缩文件
     * @param outputFile 解压后的文件
     */
    static void unZip(File inputFile, File outputFile) {
        if (!inputFile.exists()) {
            return;
        }
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdir();
        }
        try {
            FileInputStream fis = new FileInputStream(inputFile);
            FileOutputStream fos = new FileOutputStream(outputFile);

            // The input is read by its own length; the output uses the length from the last zip,
            // or the 100 MB default if zip has not run since the class loaded.
            byte[] files = new byte[(int) inputFile.length()];
            fis.read(files);

            byte[] buffers = uncompressfile(files, resLen);
            fos.write(buffers, 0, buffers.length);

            fis.close();
            fos.close();
            LogUtil.d(TAG, "解压完毕！" + inputFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
