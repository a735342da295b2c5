/*
 * Reads and writes the encrypted Device record kept under "dev" in this store's preferences, which
 * LoginStore uses as the persistent layer beneath its memory cache.
 */
package com.netease.mpay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.Logger2;
import com.netease.mpay.config.model.ConfigLoader;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.storage.base.LoginPreferenceCache;
import com.netease.mpay.storage.base.PrefsStore;
import com.netease.mpay.widget.WidgetUtils;

public class DeviceInfoStore extends LoginPreferenceCache {

    /**
     * Protected, so instances come from this package, as LoginStore does, or from subclasses.
     */
    protected DeviceInfoStore(Context context, String storeKey) {
        super(context, storeKey);
    }

    public Device getDeviceInfo() {
        Device deviceConfig = new ConfigLoader<Device>() {
            @Override
            public Device create(LoadParams arg) {
                // The load call passes LoadParams holding the context and store key, so a Device
                // is built from them; without params the factory yields null.
                if(arg != null) {
                    return new Device(arg.context, arg.key);
                }
                return null;
            }
        }.loadFromPreference(context, storeKey, getString("dev"), new ConfigLoader.LoadParams(context, storeKey), true);
        if (deviceConfig != null) {
            // A loaded device is given this store's key, while a null result is passed back
            // unchanged.
            deviceConfig.storeKey = storeKey;
        }
        return deviceConfig;
    }

    public void saveDeviceInfo(final Device device) {
        Logger2.log("saveDeviceInfo",device);
        applyEdit(new PrefsStore.EditorAction() {
            @Override
            public void edit(SharedPreferences.Editor editor) {
                editor.putInt("version", 1);
                editor.putString("dev", WidgetUtils.bytesToHex(encrypt(device.toBytes())));
            }
        });
    }

}
