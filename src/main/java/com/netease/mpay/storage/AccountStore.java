package com.netease.mpay.storage;

import android.content.Context;

import com.netease.mpay.storage.dao.AccountRepository;
import com.netease.mpay.widget.DeviceInfoCache;

/**
 * Everything one game keeps on the device, by group: its accounts, its settings, the device and
 * user info of the login store, the exit info, the image cache and the guest records.
 */
public class AccountStore {
    private final Context context;
    private final String storeKey;

    public AccountStore(Context context, String storeKey) {
        this.context = context;
        this.storeKey = storeKey;
    }

    public AccountRepository accounts() {
        return new AccountRepository(context, storeKey);
    }

    public FlagStore flags() {
        return new FlagStore(context, storeKey);
    }

    public ConfigStore getConfigStore() {
        return new ConfigStore(context, storeKey);
    }

    public LoginStore getLoginStore() {
        return new LoginStore(context, storeKey);
    }

    public ImageCache getImageCache() {
        return new ImageCache(context, storeKey);
    }

    public ExitInfoStore getExitInfoStore() {
        return new ExitInfoStore(context, storeKey);
    }

    public GuestManager getGuestManager() {
        return new GuestManager(context, storeKey);
    }

    /**
     * The settings store, under the names the channel-config and account-config readers use.
     */
    public ConfigStore channelConfigStore() {
        return getConfigStore();
    }

    public ConfigStore accountConfigStore() {
        return getConfigStore();
    }

    /**
     * The device's udid the login requests carry (its Android id).
     */
    public String getUdid(Context context) {
        return DeviceInfoCache.getAndroidId(context);
    }

    /**
     * This store, under the names the device-settings readers use.
     */
    public AccountStore getSettings() {
        return this;
    }

    public AccountStore getSession() {
        return this;
    }

    public NetTestStore getNetTestStore() {
        return new NetTestStore(storeKey);
    }

    public SessionStore getChannelSessions() {
        return new SessionStore(storeKey);
    }
}
