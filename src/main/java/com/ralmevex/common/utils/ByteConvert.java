package com.ralmevex.common.utils;

public class ByteConvert {

    /**
     * A copy with the high and low four bits of every byte swapped.
     */
    public static byte[] swapHighLow(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            result[i] = (byte) ((b << 4) | (b >>> 4));
        }
        return result;
    }
}
