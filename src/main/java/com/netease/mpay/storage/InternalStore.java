package com.netease.mpay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.config.model.BaseRecord;
import com.netease.mpay.config.model.ConfigLoader;
import com.netease.mpay.config.model.GuideRecord;
import com.netease.mpay.config.model.StringConfig;
import com.netease.mpay.storage.base.ExtraPreferenceCache;
import com.netease.mpay.storage.base.PrefsStore;
import com.netease.mpay.widget.WidgetUtils;

/**
 * The guest records kept inside the app: the guest uuid and the save-picture guide record.
 */
public class InternalStore extends ExtraPreferenceCache {
    private static final String UUID = "guest_uuid";
    private static final String GUIDE = "guest_guide";

    public InternalStore(Context context, String storeKey) {
        super(context, storeKey);
    }

    public StringConfig getConfig() {
        return loader(UUID, new ConfigLoader<StringConfig>() {
            @Override
            public StringConfig create(LoadParams params) {
                return new StringConfig();
            }
        }, true);
    }

    public void saveConfig(StringConfig config) {
        save(UUID, config);
    }

    public GuideRecord getRecord() {
        return loader(GUIDE, new ConfigLoader<GuideRecord>() {
            @Override
            public GuideRecord create(LoadParams params) {
                return new GuideRecord();
            }
        }, false);
    }

    public void saveRecord(GuideRecord record) {
        save(GUIDE, record);
    }

    public void clearRecord() {
        remove(GUIDE);
    }

    public void clearCache() {
        remove(UUID);
    }

    private <T extends BaseRecord> T loader(String key, ConfigLoader<T> loader, boolean allowNull) {
        return loader.loadFromPreference(context, storeKey, getString(key), null, allowNull);
    }

    private void save(final String key, final BaseRecord record) {
        applyEdit(new PrefsStore.EditorAction() {
            @Override
            public void edit(SharedPreferences.Editor editor) {
                editor.putString(key, WidgetUtils.bytesToHex(encrypt(record.toBytes())));
            }
        });
    }

    private void remove(final String key) {
        applyEdit(new PrefsStore.EditorAction() {
            @Override
            public void edit(SharedPreferences.Editor editor) {
                editor.remove(key);
            }
        });
    }
}
