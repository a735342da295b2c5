/*
 * Restores a stored record: loadFromPreference reads encrypted preference bytes through Cipher2,
 * fromBytes decodes them into a String map, and the subclass's create builds the record, which
 * then fills itself from that map.
 */
package com.netease.mpay.config.model;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.config.Cipher2;
import com.netease.mpay.widget.WidgetUtils;

import java.util.HashMap;

public abstract class ConfigLoader<T extends BaseRecord> {

    /**
     * Carries the context and key that are passed both to create and to the record's load.
     */
    public static class LoadParams {
        public Context context;
        public String key;

        public LoadParams(Context context, String key) {
            this.context = context;
            this.key = key;
        }
    }

    abstract public T create(LoadParams params);


    // 数据为空或解析失败时，allowNull 为 true 返回 null，否则返回新建的空实例
    public T fromBytes(byte[] data, LoadParams params, boolean allowNull) {
        HashMap<String, String> map = null;
        try {
            if (data != null && data.length > 0) {
                // A decoded object that is not a HashMap throws ClassCastException here, which is
                // caught and logged below.
                map = Cipher2.castMap((HashMap) Cipher2.decode(data), String.class, String.class);
            }
            // An empty map counts as missing data, so no record is loaded from it.
            if (map != null && map.size() > 0) {
                T instance = create(params);
                instance.load(map, params);
                return instance;
            }
        } catch (ClassCastException e) {
            Logger2.logException(e);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        }
        // Also reached after a caught exception.
        return !allowNull ? create(params) : null;
    }

    public T loadFromPreference(Context context, String name, String key, LoadParams params, boolean allowNull) {
        // The key arrives as hex text and is turned into bytes before the read.
        T loaded = fromBytes(Cipher2.readPreference(WidgetUtils.hexToBytes(key), context, name), params, allowNull);
        Logger2.logWithArgs("load from preference", new Object[]{loaded});
        return loaded;
    }
}
