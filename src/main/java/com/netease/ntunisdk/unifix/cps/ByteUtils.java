/*
 * Converts between Java primitives and little-endian byte sequences (low byte first) for the
 * fixed-width fields of the channel block and trailer. readLong pulls eight bytes from a
 * RandomAccessFile's current position, and the ToBytes methods build matching arrays for writing
 * back.
 */
package com.netease.ntunisdk.unifix.cps;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class ByteUtils
{
	/**
	 * Masking each byte with 0xff stops sign extension; for example, the bytes 0x01, 0x02, 0x00,
	 * 0x00 give 0x0201 = 513.
	 */
	static int toInt(byte b1, byte b2, byte b3, byte b4) {
        return (b1 & 0xff)
                | ((b2 & 0xff) << 8)
                | ((b3 & 0xff) << 16)
                | ((b4 & 0xff) << 24);
    }

	// the upper bytes are combined in long arithmetic, so the shifts by 24 and more keep their bits
	private static long toLong(byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7, byte b8) {
        return (b1 & 0xff)
                | ((b2 & 0xff) << 8)
                | ((b3 & 0xff) << 16)
                | ((b4 & 0xffL) << 24)
                | ((b5 & 0xffL) << 32)
                | ((b6 & 0xffL) << 40)
                | ((b7 & 0xffL) << 48)
                | ((b8 & 0xffL) << 56);
    }

	public static long readLong(RandomAccessFile raf) throws IOException
	{
		byte[] buf = new byte[8];
		// readFully throws EOFException if fewer than eight bytes remain, and it moves the file
		// pointer past the eight it reads.
		raf.readFully(buf);
		return toLong(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
	}

	/**
	 * The result is negative when b2's top bit is set; for example, 0x00, 0x80 gives -32768.
	 */
	static short toShort(byte b1, byte b2) {
        return (short) ((short) (b1 & 0xff)
                | ((short) (b2 & 0xff) << 8));
    }

	/**
	 * b must have room for two bytes at off, or arraycopy throws.
	 */
	static void writeShort(short s, byte[] b, int off) {
		byte[] shortBuffer = shortToBytes(s);
		System.arraycopy(shortBuffer, 0, b, off, 2);
	}

    static byte[] intToBytes(int val) {
        byte[] buf = new byte[4];
        buf[0] = (byte) (val & 0xff);
        // The >> shift keeps the sign, but the mask drops the extra bits; for example, -1 yields
        // four 0xFF bytes.
        buf[1] = (byte) (val >> 8 & 0xff);
        buf[2] = (byte) (val >> 16 & 0xff);
        buf[3] = (byte) (val >> 24 & 0xff);
        return buf;
    }

	static byte[] longToBytes(long val) {
        byte[] buf = new byte[8];
        buf[0] = (byte) (val & 0xff);
        buf[1] = (byte) (val >> 8 & 0xff);
        buf[2] = (byte) (val >> 16 & 0xff);
        buf[3] = (byte) (val >> 24 & 0xff);
        buf[4] = (byte) (val >> 32 & 0xff);
        buf[5] = (byte) (val >> 40 & 0xff);
        buf[6] = (byte) (val >> 48 & 0xff);
        buf[7] = (byte) (val >> 56 & 0xff);
        return buf;
    }

	private static byte[] shortToBytes(short val) {
		byte[] buf = new byte[2];
		buf[0] = (byte) (val & 0xff);
		buf[1] = (byte) (val >> 8 & 0xff);
		return buf;
	}
}
