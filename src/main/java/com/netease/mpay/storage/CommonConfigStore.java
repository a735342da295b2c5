/*
 * Keeps one CommonConfig in the global preference file and in a static soft reference shared by
 * every instance of this class. Reads return the cached object while it is still reachable; on a
 * miss the old "common.config" entry is removed and the object is loaded from "common.config.v2"
 * and cached again. Saves replace the cached object and write the encrypted bytes as hex, together
 * with version 1.
 */
package com.netease.mpay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.config.model.CommonConfig;
import com.netease.mpay.config.model.ConfigLoader;
import com.netease.mpay.storage.base.PrefsStore;
import com.netease.mpay.widget.WidgetUtils;

import java.lang.ref.SoftReference;

public class CommonConfigStore extends PrefsStore {
    /**
     * The garbage collector may clear this under memory pressure, which sends the next read back
     * to the preference file.
     */
    private static SoftReference<CommonConfig> cachedConfig;

    public CommonConfigStore(Context context) {
        super(context, "_GLOBAL_", R.string.netease_mpay__global_shared_preference_file_key_prefix);
    }

    private void clearLegacyConfig() {
        applyEdit(new PrefsStore.EditorAction() {
            @Override
            public void edit(SharedPreferences.Editor editor) {
                editor.remove("common.config");
            }
        });
    }

    public CommonConfig getCommonConfig() {
        CommonConfig config = null;
        // The cached instance is returned as is, not copied, so a caller's changes to it show up
        // in later reads.
        if (cachedConfig != null) {
            config = cachedConfig.get();
        }
        if (config == null) {
            // Runs on every cache miss, not only the first one.
            clearLegacyConfig();
            config = new ConfigLoader<CommonConfig>() {
                @Override
                public CommonConfig create(LoadParams arg) {
                    return new CommonConfig();
                }
            }.loadFromPreference(context, storeKey, getString("common.config.v2"), null, false);
            cachedConfig = new SoftReference<CommonConfig>(config);
        }
        Logger2.log("getCommonConfig", config);
        return config;
    }

    public void saveCommonConfig(final CommonConfig config) {
        Logger2.log("saveCommonConfig", config);
        applyEdit(new PrefsStore.EditorAction() {
            @Override
            public void edit(SharedPreferences.Editor editor) {
                // The cache is set inside the editor action, so it changes only when that action
                // runs.
                cachedConfig = new SoftReference<CommonConfig>(config);
                editor.putInt("version", 1);
                editor.putString("common.config.v2", WidgetUtils.bytesToHex(encrypt(config.toBytes())));
            }
        });
    }

}
