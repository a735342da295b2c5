/*
 * Stores an AccountConfigMap under "country_zone_store" in this store's preferences, with no
 * in-memory cache, so each read loads and decodes the stored value again. The factory supplies an
 * empty AccountConfigMap for the loader to fill.
 */
package com.netease.mpay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.Logger2;
import com.netease.mpay.config.model.AccountConfigMap;
import com.netease.mpay.config.model.ConfigLoader;
import com.netease.mpay.storage.base.ExtraPreferenceCache;
import com.netease.mpay.storage.base.PrefsStore;
import com.netease.mpay.widget.WidgetUtils;

public class CountryZoneStore extends ExtraPreferenceCache {

    public CountryZoneStore(Context context, String storeKey) {
        super(context, storeKey);
    }

    public AccountConfigMap getCountryZone() {
        return new ConfigLoader<AccountConfigMap>() {
            @Override
            public AccountConfigMap create(LoadParams arg) {
                return new AccountConfigMap();
            }
        }.loadFromPreference(context, storeKey, getString("country_zone_store"), null, true);
    }

    public void saveCountryZone(final AccountConfigMap accountConfigMap) {
        // A null map is ignored and the stored value stays as it was.
        if (accountConfigMap == null) {
            return;
        }
        Logger2.log("save CountryZoneStore", accountConfigMap);
        applyEdit(new PrefsStore.EditorAction() {
            @Override
            public void edit(SharedPreferences.Editor editor) {
                editor.putInt("version", 1);
                // Written alongside version 1 as hex text of the encrypted serialized bytes.
                editor.putString("country_zone_store", WidgetUtils.bytesToHex(encrypt(accountConfigMap.toBytes())));
            }
        });
    }

}
