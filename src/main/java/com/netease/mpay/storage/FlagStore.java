package com.netease.mpay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.config.model.ConfigLoader;
import com.netease.mpay.config.model.FlagEntry;
import com.netease.mpay.storage.base.ExtraPreferenceCache;
import com.netease.mpay.storage.base.PrefsStore;
import com.netease.mpay.widget.WidgetUtils;

/**
 * Each account's user-centre notice flag, kept encrypted under its user id.
 */
public class FlagStore extends ExtraPreferenceCache {

    public FlagStore(Context context, String storeKey) {
        super(context, storeKey);
    }

    /**
     * The account's flag; a new one (no notice) when none was saved.
     */
    public FlagEntry getEntry(String uid) {
        return new ConfigLoader<FlagEntry>() {
            @Override
            public FlagEntry create(LoadParams params) {
                return new FlagEntry();
            }
        }.loadFromPreference(context, storeKey, getString("flag." + uid), null, false);
    }

    public void saveEntry(final String uid, final FlagEntry entry) {
        applyEdit(new PrefsStore.EditorAction() {
            @Override
            public void edit(SharedPreferences.Editor editor) {
                editor.putString("flag." + uid, WidgetUtils.bytesToHex(encrypt(entry.toBytes())));
            }
        });
    }
}
