// Stand-in for the RC4 stream cipher inside the live TCP library (libcsimpletcp), shared by the client stand-in and the live server stand-in.
package com.netease.cc.server;

/**
 * RC4 keystream: once keyed, every byte that passes is XORed with the next key byte, so the two
 * ends of a link stay in step as long as each direction has its own instance.
 */
public final class Rc4Stream {
    private final int[] s = new int[256];
    private int i;
    private int j;

    public Rc4Stream(byte[] key, int length) {
        for (int k = 0; k < 256; k++) {
            s[k] = k;
        }
        for (int k = 0, m = 0; k < 256; k++) {
            m = (m + s[k] + (key[k % length] & 0xFF)) & 0xFF;
            swap(k, m);
        }
    }

    private void swap(int a, int b) {
        int t = s[a];
        s[a] = s[b];
        s[b] = t;
    }

    public void apply(byte[] data, int offset, int length) {
        for (int k = offset; k < offset + length; k++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            swap(i, j);
            data[k] ^= (byte) s[(s[i] + s[j]) & 0xFF];
        }
    }
}
