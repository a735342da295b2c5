/*
 * Reads the last trailerLength bytes of a file into a buffer and exposes the little-endian int at
 * offset 0x10 as length. setChannel replaces the buffer with a fixed 150-byte layout carrying a
 * channel name. write copies length back into offset 0x10 before writing the buffer at the current
 * position.
 */
package com.netease.ntunisdk.unifix.cps;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * 0x10 - 0x13 0x000000**，**为后面这一块的長度
 */
public final class CpsChannelTrailer
{

  public int length;
  byte[] buffer;

  private static final int lenthDigitDummy = 0x75;
  private static final String alternativeName = "NETEASE";

  public CpsChannelTrailer(RandomAccessFile raf, int trailerLength) throws IOException
  {
    try
    {
      // trailerLength must be at least 0x14 for the length read below; any failure, including a
      // bad index, is rethrown as IOException.
      raf.seek(raf.length() - trailerLength);
      buffer = new byte[trailerLength];
      raf.readFully(buffer);
      length = ByteUtils.toInt(buffer[0x10], buffer[0x11], buffer[0x12], buffer[0x13]);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new IOException("Cannot read channel trailer", e);
    }

  }

  private void updateLength()
  {
    System.arraycopy(ByteUtils.intToBytes(length), 0, buffer, 0x10, 4);
  }

  final void write(RandomAccessFile raf) throws IOException
  {
    updateLength();
    raf.write(buffer);
  }

  final void setChannel(String channelName) throws UnsupportedEncodingException
  {
    // The layout is: 20 copied bytes, the shorts 128 and 126, the name zero-filled from 24 to 141,
    // a short at 141, then "NETEASE" at 143–149. The old buffer needs at least 20 bytes, and the
    // name must be at most 0x75 (117) UTF-8 bytes.
    byte[] newBuffer = new byte[150];

    System.arraycopy(buffer, 0x00, newBuffer, 0x00, 20);

    // length fields
    ByteUtils.writeShort((short) 128, newBuffer, 20);
    ByteUtils.writeShort((short) 126, newBuffer, 22);

    byte[] channelBytes = channelName.getBytes("UTF-8");

    // channel
    System.arraycopy(channelBytes, 0, newBuffer, 24, channelBytes.length);
    // For example, a 5-byte name leaves offsets 29 to 140 zeroed, and 112 is stored at 141.
    for (int i = 24 + channelBytes.length; i != 24 + lenthDigitDummy; i++)
    {
      newBuffer[i] = 0x00;
    }



    // lengthDigitDummy
    ByteUtils.writeShort((short) (lenthDigitDummy - channelBytes.length), newBuffer,
        24 + lenthDigitDummy);

    // alternative name
    System.arraycopy(alternativeName.getBytes("UTF-8"), 0, newBuffer, 24 + lenthDigitDummy + 2,
        alternativeName.length());

    buffer = newBuffer;
  }
}
