/*
 * Holds the context and store key shared by every store, and wraps AesUtils encryption and
 * decryption with a string key.
 */
package com.netease.mpay.storage.base;

import android.content.Context;

import com.netease.mpay.widget.AesUtils;

public class StoreBase {
    protected Context context;
    protected String storeKey;

    protected StoreBase(Context context, String storeKey) {
        this.storeKey = storeKey;
        // Holding the application context avoids keeping a shorter-lived context alive; the given
        // context is used when that is null.
        this.context = context.getApplicationContext();
        if (null == this.context) {
            this.context = context;
        }
    }

    protected byte[] encryptPayload(byte[] bytes, String key) {
        return AesUtils.encrypt(bytes, key);
    }

    protected byte[] decryptPayload(byte[] bytes, String key) {
        return AesUtils.decrypt(bytes, key);
    }
}
