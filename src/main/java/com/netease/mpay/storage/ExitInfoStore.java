/*
 * Keeps an ExitInfo under "exit" in preferences, with the shared MemoryCache slot "9" in front of
 * it. Reads come from the cache, loading the preference value on a miss, and the result is used
 * only when it belongs to the requested game product. Saves write the value into both the cache
 * and the preference file inside the same editor action.
 */
package com.netease.mpay.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.config.model.ConfigLoader;
import com.netease.mpay.config.model.ExitInfo;
import com.netease.mpay.storage.base.ExtraPreferenceCache;
import com.netease.mpay.storage.base.PrefsStore;
import com.netease.mpay.widget.WidgetUtils;

public class ExitInfoStore extends ExtraPreferenceCache {
    public ExitInfoStore(Context context, String storeKey) {
        super(context, storeKey);
    }

    public ExitInfo getExitInfo(String gameProductId) {
        MemoryCache.CacheRef<ExitInfo> ref = MemoryCache.getInstance(storeKey).getOrCreate("9",
                new MemoryCache.Loader<ExitInfo>() {
                    @Override
                    public ExitInfo create() {
                        return this.loadExitInfo();
                    }

                    private ExitInfo loadExitInfo() {
                        return new ConfigLoader<ExitInfo>() {
                            @Override
                            public ExitInfo create(LoadParams arg) {
                                return new ExitInfo();
                            }
                        }.loadFromPreference(context, storeKey, getString("exit"), null, false);
                    }
                });
        // A mismatch yields a new empty ExitInfo and leaves the cache alone: with "a" cached and
        // gameProductId "b", the caller gets an empty object and "a" stays cached. Two null keys
        // count as equal.
        return ref.value == null || !TextUtils.equals(ref.value.key, gameProductId) ? new ExitInfo() : ref.value;
    }

    public void saveExitInfo(final ExitInfo exitInfo) {
        Logger2.log("saveExitInfo", exitInfo);
        applyEdit(new PrefsStore.EditorAction() {
            @Override
            public void edit(SharedPreferences.Editor editor) {
                MemoryCache.getInstance(storeKey).put("9", exitInfo);
                editor.putInt("version", 1);
                editor.putString("exit", WidgetUtils.bytesToHex(encrypt(exitInfo.toBytes())));
            }
        });
    }
}
