/*
 * Supplies the StoreBase payload hooks: the plaintext is split at a third of its length,
 * interleaved with 15, 17 and 16 random bytes and followed by its 16-byte MD5, and the result is
 * AES-encrypted. Decryption strips the same fixed offsets and keeps the plaintext only if the
 * digest matches. The public encrypt and decrypt run both with the inherited storeKey.
 */
package com.netease.mpay.storage.base;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.netease.mpay.config.Cipher2;
import com.netease.mpay.widget.AesUtils;
import com.netease.mpay.widget.WidgetUtils;

import java.util.Arrays;

public class ScrambledCipherCache extends StoreBase {

    public ScrambledCipherCache(Context context, String file) {
        super(context, file);
    }

    /**
     * True below Android 10, or on 10 and later when the app still runs with legacy external
     * storage.
     */
    public static boolean isLegacyExternalStorage() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || Environment.isExternalStorageLegacy();
    }

    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    @Override
    protected byte[] encryptPayload(byte[] bytes, String key) {
        byte[] md5 = WidgetUtils.md5(bytes);

        // The output is the plaintext plus 64 fixed bytes. For 10 plaintext bytes, length is 3:
        // rand fills 0 to 15, bytes[0,3) sits at 15, rand3 at 18, bytes[3,10) at 35, rand2 at 42
        // and the MD5 at 58, for 74 bytes in all.
        byte[] output = new byte[bytes.length + 15 + 16 + 17 + 16];
        byte[] rand = WidgetUtils.randomBytes(15);
        byte[] rand2 = WidgetUtils.randomBytes(16);
        byte[] rand3 = WidgetUtils.randomBytes(17);

        int length = bytes.length / 3;
        Cipher2.copyBytes(rand, 0, 15, output, 0);
        Cipher2.copyBytes(bytes, 0, length, output, 15);
        int offset = length + 15;
        Cipher2.copyBytes(rand3, 0, 17, output, offset);
        offset += 17;
        Cipher2.copyBytes(bytes, length, bytes.length, output, offset);
        offset += bytes.length - length;
        Cipher2.copyBytes(rand2, 0, 16, output, offset);
        offset += 16;
        Cipher2.copyBytes(md5, 0, 16, output, offset);

        return AesUtils.encrypt(output, key);
    }

    @Override
    protected byte[] decryptPayload(byte[] bytes, String key) {
        byte[] decrypted = AesUtils.decrypt(bytes, key);
        if (decrypted == null) {
            return null;
        }

        // Removing the 64 fixed bytes and recomputing pos as length / 3 reproduces the split made
        // when encrypting, so 74 bytes give back 10 bytes split at 3. A zero-length plaintext
        // leaves 0 here and comes back as null.
        int length = decrypted.length - 15/* rand */ - 17/* rand */ - 16/* rand */ - 16/* md5 */;
        if (length <= 0) {
            return null;
        }

        int pos = length / 3;
        byte[] plaintext = new byte[length];
        Cipher2.copyBytes(decrypted, 15, 15 + pos, plaintext, 0);
        Cipher2.copyBytes(decrypted, 15 + pos + 17, decrypted.length - 16 - 16, plaintext, pos);
        byte[] md5 = new byte[16];
        Cipher2.copyBytes(decrypted, decrypted.length - 16, decrypted.length, md5, 0);

        byte[] computedMd5 = WidgetUtils.md5(plaintext);
        // A digest mismatch yields null instead of the recovered bytes.
        return Arrays.equals(md5, computedMd5) ? plaintext : null;
    }

    /** Encrypts with the store key itself; the external stores override this with their own keys. */
    public byte[] encrypt(byte[] plainText) {
        return encryptPayload(plainText, storeKey);
    }

    public byte[] decrypt(byte[] cipherText) {
        return decryptPayload(cipherText, storeKey);
    }
}
