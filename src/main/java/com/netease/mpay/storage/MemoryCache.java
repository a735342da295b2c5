/*
 * Holds one process-wide cache for a single store key, mapping slot names to ConfigBase values
 * inside a soft reference. Values are copied on put and on cache hits, so changing an object a
 * caller holds does not change the cached copy. Right after a loader runs, though, the caller
 * receives the loader's own object. Instance methods synchronize on the instance, and getInstance
 * synchronizes on the class.
 */
package com.netease.mpay.storage;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.config.model.ConfigBase;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 按存储标识持有的内存缓存, 存入和取出时都复制数据.
 */
public class MemoryCache {
    private static MemoryCache instance;
    private String key;
    private SoftReference<HashMap<String, ConfigBase>> cache;

    class CacheRef<T extends Cloneable> {
        T value;

        CacheRef(T value) {
            this.value = value;
        }
    }

    interface Loader<T extends Cloneable> {
        /**
         * 一次性加载单条配置.
         *
         * @return 配置数据
         */
        T create();
    }

    private MemoryCache(String key) {
        this.key = key;
        this.cache = new SoftReference<HashMap<String, ConfigBase>>(new HashMap<String, ConfigBase>());
    }

    /**
     * 创建一个内存对象.
     *
     * @param key 对象的唯一标识符.
     * @return 内存对象.
     */
    static MemoryCache getInstance(String key) {
        synchronized (MemoryCache.class) {
            // Asking for a different non-empty key replaces the instance and drops its entries:
            // getInstance("A") then getInstance("B") gives a new empty cache, and a later
            // getInstance("") returns the "B" one.
            if (instance == null || !TextUtils.isEmpty(key) && !TextUtils.equals(key, instance.key)) {
                instance = new MemoryCache(key);
            }
            return instance;
        }
    }

    /**
     * 获取或者创建一个到数据的引用.
     *
     * @param key 数据的key
     * @param loader 数据加载端.
     *
     * @return 数据在内存中的引用.
     */
    synchronized <T extends ConfigBase> CacheRef<T> getOrCreate(String key, Loader<T> loader) {
        HashMap<String, ConfigBase> cacheMap = cache.get();
        if (cacheMap != null && cacheMap.containsKey(key)) {
            try {
                T value = (T) cacheMap.get(key);
                // A stored null is handled like a missing key and falls through to the loader.
                if (value != null) {
                    return new CacheRef<T>((T) value.copy());
                }
            } catch (ClassCastException e) {
                Logger2.log(e);
            }
        }
        T value = loader.create();
        put(key, value);
        return new CacheRef<T>(value);

    }

    /**
     * 更新一个key对应的缓存.
     *
     * @param key 唯一标识符
     * @param value 缓存的值.
     */
    synchronized void put(String key, ConfigBase value) {
        HashMap<String, ConfigBase> cacheMap = cache.get();
        // The map is rebuilt when the garbage collector has cleared the soft reference, and all
        // earlier entries are lost.
        if (cacheMap == null) {
            cacheMap = new HashMap<String, ConfigBase>();
            cache = new SoftReference<HashMap<String, ConfigBase>>(cacheMap);
        }
        cacheMap.put(key, value != null ? value.copy() : null);
    }

}
