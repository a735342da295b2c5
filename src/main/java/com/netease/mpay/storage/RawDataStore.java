/*
 * Stores one EncodedPairPayload under the "raw" preference entry, with a version entry of 1.
 * Unlike the device-info store, saving writes the payload's bytes as plain hex with no encrypt
 * step. Loading decodes that hex and passes the bytes to ConfigLoader.fromBytes with null params.
 */
package com.netease.mpay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.Logger2;
import com.netease.mpay.config.model.ConfigLoader;
import com.netease.mpay.config.model.EncodedPairPayload;
import com.netease.mpay.storage.base.LoginPreferenceCache;
import com.netease.mpay.storage.base.PrefsStore;
import com.netease.mpay.widget.WidgetUtils;

public class RawDataStore extends LoginPreferenceCache {

    protected RawDataStore(Context context, String storeKey) {
        super(context, storeKey);
    }

    protected EncodedPairPayload loadRawData() {
        ConfigLoader<EncodedPairPayload> configLoader = new ConfigLoader<EncodedPairPayload>() {
            @Override
            public EncodedPairPayload create(LoadParams param) {
                return new EncodedPairPayload();
            }
        };
        // fromBytes gets null LoadParams, but create ignores its argument, so the loader always
        // has a new EncodedPairPayload to fill.
        EncodedPairPayload pairPayload = configLoader.fromBytes(WidgetUtils.hexToBytes(getString("raw")), null, true);
        Logger2.log("load from file", pairPayload);
        return pairPayload;
    }

    protected void saveRawData(final EncodedPairPayload payload) {
        Logger2.log("saveRawData", payload);
        applyEdit(new PrefsStore.EditorAction() {
            @Override
            public void edit(SharedPreferences.Editor edit) {
                edit.putInt("version", 1);
                edit.putString("raw", WidgetUtils.bytesToHex(payload.toBytes()));
            }
        });
    }
}
