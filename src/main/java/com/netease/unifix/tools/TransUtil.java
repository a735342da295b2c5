/*
 * Decodes little-endian integers from 2, 4 or 8 bytes, the first byte least significant: each byte
 * is masked with 0xFF so its sign cannot spill into higher bits, shifted into place and ORed in,
 * and the array overloads read consecutive bytes from offset.
 */
package com.netease.unifix.tools;

public class TransUtil {

    public static int BUF_SIZE = 1024 * 1024;

    public TransUtil() {
    }

    /**
     * 将两个字节按小端序转换成short类型的数
     *
     * @param b1 低位字节
     * @param b2 高位字节
     * @return 转换后的short类型值
     */
    public static short byteArrayToShort(byte b1, byte b2) {
        // e.g. b1 0x34 and b2 0x12 give 0x1234; a b2 of 0x80 or more yields a negative short.
        return (short) ((b1 & 0xFF) | ((b2 & 0xFF) << 8));
    }

    public static short byteArrayToShort(byte[] buf, int offset) {
        return byteArrayToShort(buf[offset], buf[offset + 1]);
    }

    /**
     * 将四个字节按小端序转换成int类型的数
     *
     * @param b1 最低位字节
     * @param b2 第二个字节
     * @param b3 第三个字节
     * @param b4 最高位字节
     * @return 转换后的int类型值
     */
    public static int byteArrayToInt(byte b1, byte b2, byte b3, byte b4) {
        return (b1 & 0xFF) | ((b2 & 0xFF) << 8) | ((b3 & 0xFF) << 16) | ((b4 & 0xFF) << 24);
    }

    public static int byteArrayToInt(byte[] buf, int offset) {
        return byteArrayToInt(buf[offset], buf[offset + 1],
                buf[offset + 2], buf[offset + 3]);
    }

    /**
     * 将八个字节按小端序转换成long类型的数，b1为最低位字节，b8为最高位字节
     */
    public static long byteArrayToLong(byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7, byte b8) {
        // b4 through b8 are widened before shifting, since as an int 0x80 << 24 is negative and
        // would sign-extend to 0xFFFFFFFF80000000 instead of 0x80000000.
        return (b1 & 0xFF) | ((b2 & 0xFF) << 8) | ((b3 & 0xFF) << 16) | (((long) (b4 & 0xFF)) << 24)
                | (((long) (b5 & 0xFF)) << 32) | (((long) (b6 & 0xFF)) << 40) | (((long) (b7 & 0xFF)) << 48) | (((long) (b8 & 0xFF)) << 56);
    }

    public static long byteArrayToLong(byte[] buf, int offset) {
        return byteArrayToLong(buf[offset], buf[offset + 1], buf[offset + 2], buf[offset + 3], buf[offset + 4], buf[offset + 5], buf[offset + 6], buf[offset + 7]);
    }

}
