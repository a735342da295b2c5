/*
 * Computes a file's MD5 as a 32-character lowercase hex string, reading in 8192-byte chunks. It
 * returns null when the file does not exist or when any exception occurs, which is printed rather
 * than thrown.
 */
package com.draletro.impl.util;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/*
  计算文件MD5值
*/
public final class FileHasher {
  public static String computeFileMd5(String path) {
    String fileMd5 = null;
    try {
      int len;
      byte[] buffer = new byte[8192];
      MessageDigest digest = MessageDigest.getInstance("MD5");
      File file = new File(path);
      if (file.exists()) {
        FileInputStream fileInputStream = new FileInputStream(file);
        while ((len = fileInputStream.read(buffer)) != -1) {
          digest.update(buffer, 0, len);
        }
        fileInputStream.close();
        final byte[] digestResult = digest.digest();
        // Signum 1 keeps the number non-negative, but toString(16) drops leading zeros, so padding
        // restores 32 digits; a digest starting with byte 0x0a yields 31 characters and gets one
        // '0'.
        BigInteger bi = new BigInteger(1, digestResult);
        fileMd5 = bi.toString(16);
        if (fileMd5.length() < 32) {
          int zeroCount = 32 - fileMd5.length();
          StringBuilder sb = new StringBuilder();
          for (int i = 0; i < zeroCount; i++) {
            sb.append('0');
          }
          fileMd5 = sb.toString() + fileMd5;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return fileMd5;
  }
}
