package com.netease.mpay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.config.model.AccountCenterConfig;
import com.netease.mpay.config.model.AccountConfig;
import com.netease.mpay.config.model.AccountConfigMap;
import com.netease.mpay.config.model.BaseRecord;
import com.netease.mpay.config.model.BytesPayload;
import com.netease.mpay.config.model.ConfigLoader;
import com.netease.mpay.config.model.FilterConfig;
import com.netease.mpay.config.model.FlagCounterPayload;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.config.model.PairConfig;
import com.netease.mpay.config.model.ToggleConfig;
import com.netease.mpay.config.model.UserCenterInfo;
import com.netease.mpay.storage.base.ExtraPreferenceCache;
import com.netease.mpay.storage.base.PrefsStore;
import com.netease.mpay.widget.WidgetUtils;

/**
 * A game's settings kept on the device, each encrypted under its own key: the login config of the
 * last config sync, the permission filter, the app channel pair and the flag counter.
 */
public class ConfigStore extends ExtraPreferenceCache {

    public ConfigStore(Context context, String storeKey) {
        super(context, storeKey);
    }

    /**
     * This device's URS device id, sent as "urs_udid", as UrsDeviceIdTask stored it; null before
     * it is fetched.
     */
    public String getExtInfo(Context context) {
        BytesPayload pair = new LoginStore(context, storeKey).getUserInfo();
        return pair == null ? null : pair.text;
    }

    public LoginConfig getLoginConfig() {
        return load("login", new ConfigLoader<LoginConfig>() {
            @Override
            public LoginConfig create(LoadParams params) {
                return new LoginConfig();
            }
        });
    }

    public void saveLoginConfig(LoginConfig config) {
        save("login", config);
    }

    public FilterConfig getFilterConfig() {
        return load("filter", new ConfigLoader<FilterConfig>() {
            @Override
            public FilterConfig create(LoadParams params) {
                return new FilterConfig();
            }
        });
    }

    public void saveFilterConfig(FilterConfig config) {
        save("filter", config);
    }

    /**
     * The app channel pair (channel, key) the requests name.
     */
    public PairConfig getConfig() {
        return load("channel", new ConfigLoader<PairConfig>() {
            @Override
            public PairConfig create(LoadParams params) {
                return new PairConfig();
            }
        });
    }

    public void saveConfig(PairConfig config) {
        save("channel", config);
    }

    public FlagCounterPayload getFlagCounter() {
        return load("flags", new ConfigLoader<FlagCounterPayload>() {
            @Override
            public FlagCounterPayload create(LoadParams params) {
                return new FlagCounterPayload();
            }
        });
    }

    public void saveFlagCounter(FlagCounterPayload payload) {
        save("flags", payload);
    }

    public AccountCenterConfig getAccountCenter() {
        return load("account_center", new ConfigLoader<AccountCenterConfig>() {
            @Override
            public AccountCenterConfig create(LoadParams params) {
                return new AccountCenterConfig();
            }
        });
    }

    public void saveAccountCenter(AccountCenterConfig config) {
        save("account_center", config);
    }

    /**
     * The login channels' mobile key configs, by locale.
     */
    public AccountConfigMap getConfigMap() {
        return load("channel_map", new ConfigLoader<AccountConfigMap>() {
            @Override
            public AccountConfigMap create(LoadParams params) {
                return new AccountConfigMap();
            }
        });
    }

    public void saveConfigMap(AccountConfigMap map) {
        save("channel_map", map);
    }

    public AccountConfig getConfig(String accountId) {
        return load("account_config." + accountId, new ConfigLoader<AccountConfig>() {
            @Override
            public AccountConfig create(LoadParams params) {
                return new AccountConfig();
            }
        });
    }

    public void saveConfig(String accountId, AccountConfig config) {
        save("account_config." + accountId, config);
    }

    /**
     * The user centre last loaded for the account, or null before it was loaded here.
     */
    public UserCenterInfo loadUserCenterInfo(String uid) {
        return new ConfigLoader<UserCenterInfo>() {
            @Override
            public UserCenterInfo create(LoadParams params) {
                return new UserCenterInfo();
            }
        }.loadFromPreference(context, storeKey, getString("user_center." + uid), null, true);
    }

    public void saveUserCenterInfo(String uid, UserCenterInfo info) {
        save("user_center." + uid, info);
    }

    /**
     * The account's user-centre toggles (an entry's "new" mark), empty before any were loaded.
     */
    public ToggleConfig loadToggles(String uid) {
        return load("toggles." + uid, new ConfigLoader<ToggleConfig>() {
            @Override
            public ToggleConfig create(LoadParams params) {
                return new ToggleConfig();
            }
        });
    }

    public void saveToggles(String uid, ToggleConfig toggles) {
        save("toggles." + uid, toggles);
    }

    private <T extends BaseRecord> T load(String key, ConfigLoader<T> loader) {
        return loader.loadFromPreference(context, storeKey, getString(key), null, false);
    }

    private void save(final String key, final BaseRecord record) {
        applyEdit(new PrefsStore.EditorAction() {
            @Override
            public void edit(SharedPreferences.Editor editor) {
                editor.putString(key, WidgetUtils.bytesToHex(encrypt(record.toBytes())));
            }
        });
    }
}
