/*
 * Checks that ScrambledCipherCache gives back the plain payload only with the key it was encrypted
 * under. It returns null for a wrong key, and also for inner bytes that were altered under a
 * still-valid outer AES layer.
 */
package com.netease.mpay.storage.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrambledCipherCacheTest {
    private final ScrambledCipherCache cache =
            new ScrambledCipherCache(RuntimeEnvironment.getApplication(), "accounts");

    @Test
    public void payloadComesBackOnlyWithItsKeyAndUntouched() {
        byte[] plain = "uid=42;token=abc".getBytes();
        byte[] stored = cache.encryptPayload(plain, "key-1");

        assertArrayEquals(plain, cache.decryptPayload(stored, "key-1"));
        assertNull(cache.decryptPayload(stored, "key-2"));
        byte[] tampered = cache.encryptPayload(plain, "key-1");
        byte[] inner = com.netease.mpay.widget.AesUtils.decrypt(tampered, "key-1");
        // One bit is flipped at index 16 of the decrypted inner bytes, and the bytes are then
        // re-encrypted with the right key, so only the cache's inner check can catch the change.
        inner[16] ^= 1;
        assertNull(cache.decryptPayload(com.netease.mpay.widget.AesUtils.encrypt(inner, "key-1"), "key-1"));
    }
}
