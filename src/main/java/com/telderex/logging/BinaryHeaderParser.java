package com.telderex.logging;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BinaryHeaderParser {

    public static short headerMask = (short)(0x3FFF);

    /**
     * Sequence number of the last packet sent; BridgeMessenger writes it under the class lock.
     */
    public static short sequence;

    /**
     * Expects at least 12 bytes: two shorts and one long, all big-endian; shorter input throws
     * BufferUnderflowException or NegativeArraySizeException.
     */
    public static String[] parseHeader(byte[] buff) {
        ByteBuffer buffer = ByteBuffer.wrap(buff);
        buffer.order(ByteOrder.BIG_ENDIAN);
        // the leading short is skipped
        buffer.getShort();
        short typeNumber = buffer.getShort();
        long offset = buffer.getLong();
        StringBuilder header = new StringBuilder();
        // Type is printed in hex; a negative short sign-extends, e.g. 0x8001 becomes "ffff8001".
        header.append(Integer.toHexString(typeNumber)).append("-").append(Long.toHexString(offset));
        byte[] body = new byte[buff.length - 12];
        buffer.get(body);
        // Body bytes are decoded with the platform default charset.
        return new String[]{header.toString(), new String(body)};
    }
}
