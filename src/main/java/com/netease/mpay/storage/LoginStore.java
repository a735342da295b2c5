/*
 * Combines two persisted records for one store key: the Device from DeviceInfoStore and a
 * BytesPayload user record from DeviceInfoStore2, each with its own MemoryCache slot, "3" for the
 * device and "14" for the user record. Reads go through the cache, which hands out copies on hits.
 * When a device that is not yet migrated is loaded with a non-empty token, the token moves into
 * the user record if that record has no text. Saving a device also passes its device id to the
 * stats tracker and the payment confirmation API.
 */
package com.netease.mpay.storage;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.config.model.BytesPayload;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.storage.base.StoreBase;
import com.netease.mpay.widget.StatsTracker;
import com.netease.payconfirm.ConfirmApi;

public class LoginStore extends StoreBase {
    private DeviceInfoStore deviceStore;
    private DeviceInfoStore2 userStore;

    public LoginStore(Context context, String storeKey) {
        super(context, storeKey);
        deviceStore = new DeviceInfoStore(this.context, this.storeKey);
        userStore = new DeviceInfoStore2(this.context, this.storeKey);
    }

    /**
     * 获取设备信息
     *
     * @return 设备信息
     */
    public Device getDeviceInfo() {
        MemoryCache.CacheRef<Device> cacheRef = MemoryCache.getInstance(storeKey)
                .getOrCreate("3", new MemoryCache.Loader<Device>() {

                    @Override
                    public Device create() {
                        return this.loadDevice();
                    }

                    private Device loadDevice() {
                        /*
                            1. 获取旧存储数据.
                            2. 如果不存在, 则为第一次, 创建一个.
                            3. 如果已迁移, 或旧设备中没有token, 则跳过.
                            4. 如果旧设备中有token, 且新设备中没有token或者token为空, 则迁移.
                         */
                        Device device = deviceStore.getDeviceInfo();
                        // No stored device means first use, so a new Device is created here; it is
                        // cached but not written to preferences.
                        if (device == null) {
                            device = new Device(context, storeKey);
                        } else if (!device.migrated && !TextUtils.isEmpty(device.token)) {
                            BytesPayload userInfo = userStore.loadDeviceInfo();
                            // If the user record already has text, the device is not marked
                            // migrated, so this check runs again on each cache miss.
                            if (userInfo == null || TextUtils.isEmpty(userInfo.text)) {
                                userInfo = new BytesPayload();
                                userInfo.text = device.token;
                                userInfo.data = device.tokenData;
                                // The user record is saved before the device is marked migrated
                                // and written, so a completed migration is not repeated on later
                                // loads.
                                saveUserInfo(userInfo);
                                device.migrated = true;
                                saveDeviceInfo(device);
                            }
                        }

                        return device;
                    }
                });

        return cacheRef.value;
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(BytesPayload userInfo) {
        MemoryCache.getInstance(storeKey).put("14", userInfo);
        userStore.saveDeviceInfo(userInfo);
    }

    /**
     * 保存设备信息
     */
    public void saveDeviceInfo(Device deviceInfo) {
        MemoryCache.getInstance(storeKey).put("3", deviceInfo);
        deviceStore.saveDeviceInfo(deviceInfo);

        StatsTracker.getInstance().setAppUniqueId(deviceInfo.deviceId);
        ConfirmApi.getInstance().updateDeviceId(deviceInfo.deviceId);
    }

    public BytesPayload getUserInfo() {
        MemoryCache.CacheRef<BytesPayload> userInfo = MemoryCache.getInstance(storeKey).getOrCreate("14", new MemoryCache.Loader<BytesPayload>() {
            @Override
            public BytesPayload create() {
                return this.loadUserInfo();
            }

            private BytesPayload loadUserInfo() {
                BytesPayload userInfo = userStore.loadDeviceInfo();
                // An empty payload is used when nothing is stored, so the loader never returns
                // null.
                return userInfo == null ? new BytesPayload() : userInfo;
            }
        });
        return userInfo.value;
    }

    /**
     * 清除用户帐号信息.
     */
    public void clearAccount() {
        {
            // This block writes through deviceStore directly instead of saveDeviceInfo, so the
            // cleared device id is not passed to StatsTracker or ConfirmApi.
            Device deviceInfo = getDeviceInfo();
            deviceInfo.deviceId = null;
            deviceInfo.token = null;
            deviceInfo.tokenData = null;
            MemoryCache.getInstance(storeKey).put("3", deviceInfo);
            deviceStore.saveDeviceInfo(deviceInfo);
        }
        {
            BytesPayload userInfo = getUserInfo();
            userInfo.text = null;
            userInfo.data = null;
            MemoryCache.getInstance(storeKey).put("14", userInfo);
            userStore.saveDeviceInfo(userInfo);
        }
    }
}
