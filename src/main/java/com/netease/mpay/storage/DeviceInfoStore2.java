/*
 * Keeps one device-info payload in the preferences of a LoginPreferenceCache. Saving writes a
 * version entry of 1 and stores the payload's bytes, run through encrypt and turned into hex,
 * under "urs_dev". Loading hands that hex string to ConfigLoader.loadFromPreference, which builds
 * the BytesPayload through the anonymous create.
 */
package com.netease.mpay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.Logger2;
import com.netease.mpay.config.model.BytesPayload;
import com.netease.mpay.config.model.ConfigLoader;
import com.netease.mpay.storage.base.PrefsStore;
import com.netease.mpay.storage.base.LoginPreferenceCache;
import com.netease.mpay.widget.WidgetUtils;

public class DeviceInfoStore2 extends LoginPreferenceCache {

    protected DeviceInfoStore2(Context context, String storeKey) {
        super(context, storeKey);
    }

    public BytesPayload loadDeviceInfo() {
        ConfigLoader<BytesPayload> configLoader = new ConfigLoader<BytesPayload>() {
            @Override
            public BytesPayload create(LoadParams param) {
                // create returns a fresh BytesPayload only when the loader passes params, and null
                // otherwise. loadDeviceInfo always supplies a LoadParams for this store key.
                if (null != param) {
                    return new BytesPayload();
                }
                return null;
            }
        };

        return configLoader.loadFromPreference(context, storeKey, getString("urs_dev"), new ConfigLoader.LoadParams(context, storeKey), true);
    }

    public void saveDeviceInfo(final BytesPayload payload) {
        Logger2.log("saveDeviceInfo", payload);
        applyEdit(new PrefsStore.EditorAction() {
            @Override
            public void edit(SharedPreferences.Editor edit) {
                edit.putInt("version", 1);
                edit.putString("urs_dev", WidgetUtils.bytesToHex(encrypt(payload.toBytes())));
            }
        });
    }
}
