package com.netease.mpay.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.storage.base.PrefsStore;
import com.netease.mpay.widget.WidgetUtils;

/**
 * Keys of the external stores. getKey() is the key kept in the store's preferences, else the
 * install's random key kept under "_GLOBAL_" (made on first use), so the products of one install
 * share the files they write; load(...).key is the key every install derives from the store key
 * alone, for files other installs must read too.
 */
public class KeyStore extends PrefsStore {
    public String key;

    public KeyStore(Context context, String storeKey) {
        super(context, storeKey, R.string.netease_mpay__login_shared_preference_file_key_prefix);
    }

    public static KeyStore load(Context context, String storeKey) {
        KeyStore store = new KeyStore(context, storeKey);
        store.key = WidgetUtils.bytesToHex(WidgetUtils.md5(String.valueOf(storeKey).getBytes()));
        return store;
    }

    public String getKey() {
        String stored = getString("store.key");
        if (!TextUtils.isEmpty(stored)) {
            return stored;
        }
        if (!"_GLOBAL_".equals(storeKey)) {
            return new KeyStore(context, "_GLOBAL_").getKey();
        }
        final String created = WidgetUtils.bytesToHex(WidgetUtils.randomBytes(16));
        applyEdit(new PrefsStore.EditorAction() {
            @Override
            public void edit(SharedPreferences.Editor editor) {
                editor.putString("store.key", created);
            }
        });
        return created;
    }
}
